package eltabex.domain.signals;

import java.util.List;

import eltabex.domain.IPyroObject;

/**
 * A model object that puts out signals (a device or a control): input pins of sinks connect to
 * its output pins.
 */
public interface ISignalSource extends IPyroObject {
	/** @return the output pins, in a fixed order (the first is the main output) */
	List<? extends IOutPin> getOutputPins();
}
