package eltabex.domain.signals;

/** Input pin that takes up to a given number of on/off signals. */
public class MultiLogicInPin extends AInPin {
	private static final long serialVersionUID = 1L;

	public MultiLogicInPin(ISignalSink sink, int maxConns) {
		super(sink, maxConns);
	}

	/**
	 * Only ILogicOutPin outputs can connect, however many connections the pin allows.
	 */
	@Override
	public boolean isCompatible(IOutPin out) {
		return out instanceof ILogicOutPin;
	}
}
