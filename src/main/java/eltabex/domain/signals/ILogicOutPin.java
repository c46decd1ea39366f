package eltabex.domain.signals;

/** An output pin whose signal is on or off. */
public interface ILogicOutPin extends IOutPin {
	/** @return true when the signal stays on once it has turned on */
	boolean latches();
}
