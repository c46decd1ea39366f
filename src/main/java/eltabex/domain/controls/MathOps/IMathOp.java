/*
 * Interface for math-op controls whose outputs all come from one IMeasureOutInfo, which supplies
 * the value pin, the alarm pin and the full pin list.
 */
package eltabex.domain.controls.MathOps;

import java.util.List;

import eltabex.domain.controls.IControl;
import eltabex.domain.devices.measurers.IMeasureOutInfo;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;

/**
 * Represents a generic math op.
 */
public interface IMathOp extends IControl, ILatchable {
	// IMathOp interface
	public IMeasureOutInfo getMeasureInfo();

	/** The Alarm pin is latching */
	@Override
	default public boolean latches(ILogicOutPin pin) { return getMeasureInfo().latches(); }

	/**
	 * latches ignores its pin argument and returns the measure info's single flag.
	 */
	default public IDoubleOutPin getDoubleOut() { return getMeasureInfo().getPin(); }
	default public ILogicOutPin getLogicOut() { return getMeasureInfo().getAlarmPin(); }

	@Override
	/** All output pins */
	default public List<? extends IOutPin> getOutputPins() { return getMeasureInfo().getPins(); }

}
