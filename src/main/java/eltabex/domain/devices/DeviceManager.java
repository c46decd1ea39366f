/*
 * A Composite whose members are IDevice objects, under the translated title Devices.
 */
package eltabex.domain.devices;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's category of devices. */
public class DeviceManager extends Composite<IDevice> {
	private static final long serialVersionUID = 1L;

	public DeviceManager() {
		super(Intl.intl("Devices"), IDevice.class);
	}
}
