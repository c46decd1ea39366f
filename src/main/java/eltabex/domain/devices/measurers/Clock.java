package eltabex.domain.devices.measurers;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;

/**
 * A device that measures the simulation time (FDS DEVC QUANTITY='TIME'); it has no place, and its
 * quantity is fixed.
 */
public class Clock extends AMeasuringDevc {
	private static final long serialVersionUID = 1L;

	public Clock(String name) {
		super(name, Quantity.TIME.create());
	}

	/** The quantity cannot change; this only asserts that it is the time. */
	@Override
	public void setQuantity(IQuantity msr) {
		assert msr.get() == Quantity.TIME;
	}

	@Override
	public IGeomNode getGeom() {
		// The clock has no place: empty geometry, and nothing is drawn.
		return GeomNodeUtil.EMPTY_NODE;
	}

	@Override
	public void setGeom(IGeomNode geom) {
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return DisplayGeom.EMPTY;
	}

	@Override
	public IDevice getRestoreObject() {
		// Only the name goes in. Imprint copies everything else, except the quantity, which stays
		// the time.
		return IImprintable.imprintOn(new Clock(getName()), this);
	}
}
