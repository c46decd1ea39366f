/*
 * Point measurer on a solid that reports material solid density at a depth into the solid. The
 * constructor asserts that the quantity is solid density, and getQuantityFilter builds a filter
 * from that single quantity. Depth is compared in equals and copied during imprint, as in the
 * other depth-carrying measurers.
 */
package eltabex.domain.devices.measurers;

import java.util.function.Predicate;

import org.jscience.physics.units.SI;

import eltabex.domain.IImprintable;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Filters;

public class SolidDensityMeasurer extends SolidPointMeasurer {
	static final long serialVersionUID = 1L;
	private UnitDouble d_depth;

	public SolidDensityMeasurer(String name, ObjectQuantity<Material> measurement, AttachedPointLoc loc) {
		// Depth defaults to zero meters.
		this(name, measurement, new UnitDouble(0, SI.METER), loc);
	}

	public SolidDensityMeasurer(String name, ObjectQuantity<Material> measurement, UnitDouble depth, AttachedPointLoc loc) {
		super(name, measurement, loc);
		this.d_depth = depth;
		// The check runs after the super call; with assertions disabled, a different quantity is
		// accepted.
		assert measurement.get() == Quantity.MATL_SOLID_DENSITY;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SolidDensityMeasurer
				&& super.equals(obj)
				&& d_depth.equals(((SolidDensityMeasurer) obj).d_depth);
	}

	public static Predicate<Quantity> getQuantityFilter() {
		return Filters.accept(Quantity.MATL_SOLID_DENSITY);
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
		// The template needs a solid-density quantity to satisfy the constructor's assertion, and
		// that quantity is built on a material, so a fresh one named m1 is used together with a
		// default location.
		Material m1 = new Material("m1");
		return IImprintable.imprintOn(new SolidDensityMeasurer(getName(), Quantity.MATL_SOLID_DENSITY.create(m1), new AttachedPointLoc()), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		SolidDensityMeasurer sdDev = (SolidDensityMeasurer) refObject;
		// setDepth raises its own event, and changedEvt is raised again before updates resume.
		setDepth(sdDev.getDepth());
		changedEvt();
		resumeUpdates();
	}
}
