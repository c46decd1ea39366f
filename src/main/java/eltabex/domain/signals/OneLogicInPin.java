package eltabex.domain.signals;

/** Input pin that takes one on/off signal (a control's input, a device's freeze input). */
public class OneLogicInPin extends AInPin {
	private static final long serialVersionUID = 1L;

	public OneLogicInPin(ISignalSink sink) {
		super(sink);
	}

	/**
	 * Only ILogicOutPin outputs connect, so a value output cannot drive this input.
	 */
	@Override
	public boolean isCompatible(IOutPin out) {
		return out instanceof ILogicOutPin;
	}
}
