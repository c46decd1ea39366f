package eltabex.domain.devices;

import eltabex.domain.ACustomPropsObject;

/** Base of the device models: named objects with the user's parameters for their PROP record. */
public abstract class ADeviceModel extends ACustomPropsObject implements IDeviceModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The name is passed on; the base keeps the PROP parameters.
	 */
	protected ADeviceModel(String name) {
		super(name);
	}
}
