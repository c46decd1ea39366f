package eltabex.domain.devices.simctrl;

import eltabex.domain.devices.IDevice;

/** A device that acts on the simulation itself (FDS CTRL KILL, RESTART) when its input turns on. */
public interface ISimCtrlDevice extends IDevice {
}
