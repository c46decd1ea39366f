package eltabex.domain.devices.measurers;

import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.signals.SignalsUtil;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * A device that measures: one or more measurements, each with its output ({@link MeasureOutInfo}),
 * read as they are or relative to their starting value (FDS RELATIVE), and an input that freezes
 * them.
 */
public interface IMeasurer extends ILatchable, ISignalSink {
	int getNumMeasurements();

	/** @return what measurement {@code index} measures */
	IQuantity getQuantity(int index);

	MeasureOutInfo getMsrInfo(int index);

	boolean isRelative();

	void setIsRelative(boolean relative);

	/** @return the pin that freezes the measurements while its input is on */
	OneLogicInPin getFreezePin();

	/**
	 * Before {@code measurer} takes the settings of {@code ref}, disconnects, undoably, what is
	 * connected to the pins it would stop offering: those of the measurements {@code ref} has
	 * turned off, and the alarm pins of the alarms {@code ref} has removed.
	 */
	static void taskImprintDisconnectIfAlarmWillDisable(UndoSession undo, IMeasurer measurer, IMeasurer ref) {
		// Each pin is gathered once, by identity, in the order of the measurements.
		Set<IOutPin> disabled = new LinkedIdentityHashSet<>();
		for (int m = 0; m < measurer.getNumMeasurements(); m++) {
			// Both are read at the same index, so ref must have at least as many measurements as
			// measurer.
			MeasureOutInfo info = measurer.getMsrInfo(m), refInfo = ref.getMsrInfo(m);
			// An output that ref turns off loses all its pins, the alarm included. Only when it
			// stays on is a lone removed alarm checked.
			if (info.isEnabled() && !refInfo.isEnabled())
				disabled.addAll(info.getPins());
			else if (info.testAlarmWillDisable(refInfo.getAlarmInfo()))
				disabled.add(info.getAlarmPin());
		}
		// Pins are disconnected only for a measurer whose domain is a PyroMod; otherwise the
		// gathered set is dropped.
		if (measurer.getDomain() instanceof PyroMod domain)
			SignalsUtil.taskDisconnectDisabledPins(undo, domain, measurer, disabled);
	}
}
