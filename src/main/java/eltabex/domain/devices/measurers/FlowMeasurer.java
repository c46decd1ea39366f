package eltabex.domain.devices.measurers;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.geometry.objs.AABoxGeom;

/**
 * A device that measures the flow of gas through a flat box, a plane of the domain (FDS DEVC
 * QUANTITY='VOLUME FLOW' or 'MASS FLOW', XB).
 */
public class FlowMeasurer extends AABoxMeasurer {
	private static final long serialVersionUID = 1L;

	/** @param msr {@link Quantity#VOLUME_FLOW} or {@link Quantity#MASS_FLOW} */
	public FlowMeasurer(String name, Quantity msr, AABoxGeom plane) {
		super(name, msr, plane);
		// Java requires the super call to come first, so the check runs after it. With assertions
		// disabled, any quantity gets through.
		assert msr == Quantity.VOLUME_FLOW || msr == Quantity.MASS_FLOW;
	}

	@Override
	public IDevice getRestoreObject() {
		// get() unwraps the quantity so the constructor's check sees the Quantity kind itself.
		return IImprintable.imprintOn(new FlowMeasurer(getName(), getQuantity().get(), getBox()), this);
	}
}
