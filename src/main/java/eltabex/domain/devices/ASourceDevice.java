package eltabex.domain.devices;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;

/**
 * Base of the measuring devices: their output pins are those of their enabled measurements (the
 * value, and the alarm when one is set), in the order of the measurements; their input pin is the
 * pin that freezes the output.
 */
public abstract class ASourceDevice extends ADevice implements ISourceDevice, ISinkDevice, IMeasurer {
	private static final long serialVersionUID = 1L;

	protected ASourceDevice(String name) {
		super(name);
	}

	@Override
	public List<? extends IOutPin> getOutputPins() {
		// A new list is built on each call, so the caller may change it.
		List<IOutPin> pins = new ArrayList<>();
		// Pins come measurement by measurement, so a pin's index shifts when an earlier
		// measurement gains or loses its alarm.
		for (int m = 0; m < getNumMeasurements(); m++)
			pins.addAll(getMsrInfo(m).getPins());
		return pins;
	}

	@Override
	public IInPin getInputPin() {
		return getFreezePin();
	}
}
