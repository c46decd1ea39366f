package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSink;

/** A device that takes a signal on its input pin (to activate it, or to freeze its output). */
public interface ISinkDevice extends IDevice, ISignalSink {
}
