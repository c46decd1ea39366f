/*
 * Beam measurer whose quantity is fixed to path obscuration. It adds only a type check in equals
 * and a restore template to the base beam measurer.
 */
package eltabex.domain.devices.measurers;

import org.jscience.physics.units.SI;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitLineSeg3D;

public class PathObscurationMeasurer extends ABeamMeasurer {
	static final long serialVersionUID = 1L;

	public PathObscurationMeasurer(String name, UnitLineSeg3D beam) {
		super(name, Quantity.PATH_OBSCURATION.create(), beam);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PathObscurationMeasurer
				&& super.equals(obj);
	}

	@Override
	public void setQuantity(IQuantity m) {
		// The quantity cannot change: the argument is only checked by an assertion and is
		// otherwise ignored.
		assert m.get() == Quantity.PATH_OBSCURATION;
	}

	@Override
	public IDevice getRestoreObject() {
		// The template starts from a 1 m segment rising up the z axis from the origin.
		return IImprintable.imprintOn(new PathObscurationMeasurer(getName(),
				new UnitLineSeg3D(0, 0, 0, 0, 0, 1, SI.METER)), this);
	}
}
