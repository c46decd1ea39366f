/*
 * Point measurer on a solid that reports inside-wall temperature at a depth into the wall. The
 * depth is a unit value that is compared in equals, set through a change event, and copied from
 * the reference device during imprint.
 */
package eltabex.domain.devices.measurers;

import org.jscience.physics.units.SI;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

public class InnerTempMeasurer extends SolidPointMeasurer {
	static final long serialVersionUID = 1L;
	private UnitDouble d_depth;

	public InnerTempMeasurer(String name, AttachedPointLoc loc) {
		// Depth defaults to zero meters.
		this(name, new UnitDouble(0, SI.METER), loc);
	}

	public InnerTempMeasurer(String name, UnitDouble depth, AttachedPointLoc loc) {
		super(name, Quantity.INSIDE_WALL_TEMPERATURE.create(), loc);
		d_depth = depth;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof InnerTempMeasurer
				&& super.equals(obj)
				&& d_depth.equals(((InnerTempMeasurer) obj).d_depth);
	}

	public UnitDouble getDepth() {
		return d_depth;
	}

	public void setDepth(UnitDouble depth) {
		this.d_depth = depth;
		changedEvt();
	}

	@Override
	public IDevice getRestoreObject() {
		return IImprintable.imprintOn(new InnerTempMeasurer(getName(), null), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		// The cast throws ClassCastException for a reference of any other type, after the base
		// imprint has already run.
		InnerTempMeasurer itDev = (InnerTempMeasurer) refObject;
		setDepth(itDev.getDepth());
		changedEvt();
		resumeUpdates();
	}
}
