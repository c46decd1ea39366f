package eltabex.domain.controls;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's controls category: the control networks the user defined, each in a {@link ControlBridge}. */
public class ControlMgr extends Composite<ControlBridge> {
	private static final long serialVersionUID = 1L;

	/**
	 * Builds the empty controls category, whose members are of type ControlBridge.
	 */
	public ControlMgr() {
		super(Intl.intl("Controls"), ControlBridge.class);
	}
}
