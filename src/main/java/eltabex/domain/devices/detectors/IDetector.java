package eltabex.domain.devices.detectors;

import java.util.List;

import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.devices.ISourceDevice;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.OneLogicInPin;

/**
 * A device that trips an alarm (FDS DEVC with a setpoint): it puts out the alarm and the value it
 * trips on, and takes an input that freezes it.
 */
public interface IDetector extends ISourceDevice, ISinkDevice {
	OneLogicInPin getFreezePin();

	ILogicOutPin getAlarmPin();

	/** @return the pin of the value the alarm trips on */
	IDoubleOutPin getQuantityPin();

	/** @return how the alarm trips ({@link eltabex.domain.devices.TripFlags} bits) */
	int getTripFlags();

	void setTripFlags(int tripFlags);

	/** The alarm, then the value. */
	@Override
	default List<? extends IOutPin> getOutputPins() {
		// The order matters to anything that indexes the outputs: index 0 is the alarm and index 1
		// is the value.
		return List.of(getAlarmPin(), getQuantityPin());
	}

	@Override
	default IInPin getInputPin() {
		// The freeze pin is the only input.
		return getFreezePin();
	}
}
