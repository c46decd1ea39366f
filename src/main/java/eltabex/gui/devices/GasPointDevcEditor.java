package eltabex.gui.devices;

import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;

/** The editor of a device measuring a quantity of the gas at a point; made with a new one in {@link Mode#CREATE}. */
public class GasPointDevcEditor extends DevcEditor {
	private static final long serialVersionUID = 1L;

	/** @param name the name of the new device: numbered when another object has it */
	public GasPointDevcEditor(PyroMod mod, String title, String name, IQuantity quantity, Mode mode) {
		// The device is always a new one at a free point with no orientation given.
		super(mod, named(mod, new GasPointMeasurer(name, quantity, new FreePointLoc())), mode, title);
	}

	private static GasPointMeasurer named(PyroMod mod, GasPointMeasurer device) {
		// If another object has the name, it is numbered to be unique.
		device.setName(mod.getNames().generateValidNames(List.of(device), false).get(0));
		return device;
	}
}
