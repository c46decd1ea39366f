/*
 * Point measurer on a solid that reports the pressure coefficient and keeps a characteristic
 * velocity as a unit value. The velocity is compared in equals and is copied from the reference
 * during imprint, after the base state.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.Quantity;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

public class PressureCoeffMeasurer extends SolidPointMeasurer {
	static final long serialVersionUID = 1L;
	private UnitDouble d_charVel;

	public PressureCoeffMeasurer(String name, AttachedPointLoc loc) {
		// Default characteristic velocity is 1 m/s.
		this(name, SIUS.newud(1, UnitSystem.VELOCITY), loc);
	}

	public PressureCoeffMeasurer(String name, UnitDouble characteristicVelocity, AttachedPointLoc loc) {
		super(name, Quantity.PRESSURE_COEFFICIENT.create(), loc);
		this.d_charVel = characteristicVelocity;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PressureCoeffMeasurer
				&& super.equals(obj)
				&& d_charVel.equals(((PressureCoeffMeasurer) obj).d_charVel);
	}

	public void setCharacteristicVel(UnitDouble vel) {
		d_charVel = vel;
		// Raises changedEvt on every call, even when the value is unchanged.
		changedEvt();
	}

	public UnitDouble getCharacteristicVel() {
		return d_charVel;
	}

	@Override
	public IDevice getRestoreObject() {
		// The template's velocity starts as null; imprint then sets the reference's velocity on
		// it.
		return IImprintable.imprintOn(new PressureCoeffMeasurer(getName(), null), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		// The cast throws for any other device type, after super.imprint has already run.
		PressureCoeffMeasurer pcDev = (PressureCoeffMeasurer) refObject;
		setCharacteristicVel(pcDev.getCharacteristicVel());
		changedEvt();
		resumeUpdates();
	}
}
