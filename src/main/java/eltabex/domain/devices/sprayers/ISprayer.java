package eltabex.domain.devices.sprayers;

import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.devices.ISourceDevice;

/** A device that sprays at a point as its spray model says, and signals when it sprays. */
public interface ISprayer extends IFreePointDevice, ISourceDevice {
	/**
	 * It says what is sprayed and how much flows.
	 */
	SprayModel getSprayModel();
}
