package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSource;

/** A device that puts out signals (measurements, alarms) that controls and other devices take. */
public interface ISourceDevice extends IDevice, ISignalSource {
}
