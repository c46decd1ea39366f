package eltabex.domain.devices.measurers;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

/**
 * A device that measures the fractional effective dose of the gas breathed at a point (FDS DEVC
 * QUANTITY='FED'); its quantity is fixed.
 */
public class FEDMeasurer extends GasPointMeasurer {
	private static final long serialVersionUID = 1L;

	public FEDMeasurer(String name, FreePointLoc loc) {
		// The FED quantity is set once here. setQuantity only asserts, so an imprint keeps it.
		super(name, Quantity.FED.create(), loc);
	}

	/** The quantity cannot change; this only asserts that it is FED. */
	@Override
	public void setQuantity(IQuantity msr) {
		assert msr.get() == Quantity.FED;
	}

	@Override
	public IDevice getRestoreObject() {
		// A new measurer at the same place. Imprint copies the rest.
		return IImprintable.imprintOn(new FEDMeasurer(getName(), getLocation()), this);
	}
}
