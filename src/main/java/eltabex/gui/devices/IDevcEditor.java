package eltabex.gui.devices;

import eltabex.PyroMod;
import eltabex.domain.devices.IDevice;

/**
 * The editor a device opens: it shows the device and saves the edits, or adds the new device to
 * the model, as one undoable step.
 */
public interface IDevcEditor {
	/** Whether the device is new (added on saving) or one of the model's. */
	enum Mode {
		/**
		 * In CREATE the device is added to the model on saving; in EDIT it is already in the
		 * model.
		 */
		CREATE, EDIT
	}

	/**
	 * Shows the editor and waits until it is closed; when it is accepted, saves as {@link #save()}.
	 *
	 * @return 1 when it was accepted
	 */
	int doModal();

	/**
	 * Saves the values entered, as one undoable step; in {@link Mode#CREATE} adds the device to the
	 * model and chooses it.
	 *
	 * @return the device saved
	 */
	IDevice save();

	/** @return the editor of the device: in {@link Mode#CREATE} one not yet in the model */
	static IDevcEditor forDevice(PyroMod mod, IDevice device, Mode mode) {
		// The dialog's title is the device's name.
		return new DevcEditor(mod, device, mode, device.getName());
	}
}
