package eltabex.domain.devices.measurers;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;

/**
 * One output of a device or control: its value pin, and an alarm pin that exists while an alarm
 * is set. An output that is not enabled offers no pins.
 */
public interface IMeasureOutInfo {
	/** Sets the alarm; null removes it, and with it the alarm pin. */
	void setAlarmInfo(AlarmInfo ai);

	/** @return the alarm, null when none is set */
	AlarmInfo getAlarmInfo();

	IDoubleOutPin getPin();

	ILogicOutPin getAlarmPin();

	boolean isEnabled();

	/** @return whether the alarm stays on once tripped; false without an alarm */
	default boolean latches() {
		// The alarm is checked before its flags are read, since there are no flags without one.
		return getAlarmInfo() != null && TripFlags.latch(getAlarmInfo().tripFlags);
	}

	/** @return the pins offered: none when not enabled, else the value and, with an alarm, the alarm */
	default List<? extends IOutPin> getPins() {
		// Capacity 2: the value pin and the alarm pin are all it can hold.
		List<IOutPin> pins = new ArrayList<>(2);
		if (isEnabled()) {
			pins.add(getPin());
			if (getAlarmInfo() != null)
				pins.add(getAlarmPin());
		}
		return pins;
	}

	/** @return whether setting the alarm {@code ai} would take away the alarm pin now offered */
	default boolean testAlarmWillDisable(AlarmInfo ai) {
		// Only a removal counts. Swapping one alarm for another keeps the pin, and an output that
		// is not enabled has no pin to lose.
		return isEnabled() && getAlarmInfo() != null && ai == null;
	}
}
