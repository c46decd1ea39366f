package eltabex.domain.signals;

/**
 * A source that decides, per logic output pin, whether the pin latches: once it turns on it
 * stays on (FDS's LATCH).
 */
public interface ILatchable extends ISignalSource {
	/**
	 * Asked per pin, so one source can have some pins that latch and others that don't.
	 */
	boolean latches(ILogicOutPin pin);
}
