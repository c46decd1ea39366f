package eltabex.domain.controls;

import eltabex.domain.INamed;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

/**
 * A control (FDS CTRL): a named node of a control network that takes signals on its input pin
 * and puts out the result on its output pins.
 */
public interface IControl extends ISignalSink, ISignalSource, INamed {
	/** True when the control only passes its input on, so the FDS writer leaves it out. */
	boolean isWire();

	/** True when the control has the inputs it needs to work. */
	boolean isComplete();
}
