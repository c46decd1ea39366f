/*
 * A point detector that trips on inside wall temperature and stores a failure temperature, set
 * through the constructor or the setter with a change event. That temperature joins the inherited
 * point-detector state in restore, imprint and equals.
 */
package eltabex.domain.devices.detectors;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/**
 * A cable that fails when its inside heats to the failure temperature (FDS DEVC QUANTITY='INSIDE
 * WALL TEMPERATURE' with that SETPOINT).
 */
public class CableFailDetector extends APointDetector {
	private static final long serialVersionUID = 1L;

	private UnitDouble d_failureTemp;

	public CableFailDetector(String name, UnitDouble failureTemp, FreePointLoc loc) {
		super(name, loc);
		d_failureTemp = failureTemp;
	}

	@Override
	protected IQuantity getQuantity() {
		// A new quantity object is made on each call. The superclass constructor also calls this
		// before d_failureTemp is assigned, so it must not read that field.
		return Quantity.INSIDE_WALL_TEMPERATURE.create();
	}

	public UnitDouble getFailureTemp() {
		return d_failureTemp;
	}

	public void setFailureTemp(UnitDouble failureTemp) {
		d_failureTemp = failureTemp;
		changedEvt();
	}

	@Override
	public IDevice getRestoreObject() {
		// The constructor needs the failure temperature, so the current one is passed in, and
		// imprinting brings over the location, flags and freeze pin.
		return IImprintable.imprintOn(new CableFailDetector(getName(), d_failureTemp, getLocation()), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		setFailureTemp(((CableFailDetector) refObject).d_failureTemp);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// d_failureTemp must be non-null on this object for the comparison to run.
		return super.equals(obj) && d_failureTemp.equals(((CableFailDetector) obj).d_failureTemp);
	}
}
