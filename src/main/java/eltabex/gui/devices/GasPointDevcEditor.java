package eltabex.gui.devices;

import eltabex.PyroMod;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;

/** The editor of a device measuring a quantity of the gas at a point; made with a new one in {@link Mode#CREATE}. */
public class GasPointDevcEditor extends DevcEditor {
	private static final long serialVersionUID = 1L;

	/** @param name the name of the new device */
	public GasPointDevcEditor(PyroMod mod, String title, String name, IQuantity quantity, Mode mode) {
		super(mod, new GasPointMeasurer(name, quantity, new FreePointLoc()), mode, title);
	}
}
