/*
 * A logic output pin that asks its source whether it latches; its equality, like the integer
 * pin's, requires the class as well as the base state.
 */
package eltabex.domain.signals;

import eltabex.Intl;

public class LogicOutPin extends AOutPin implements ILogicOutPin {
	static final long serialVersionUID = 1L;

	public LogicOutPin(ISignalSource parent) {
		this(parent, Intl.intl("OUT"));
	}
	
	public LogicOutPin(ISignalSource parent, String name) {
		super(parent, name);
	}
	
	@Override
	public LogicOutPin clone(ISignalSource newSource) {
		// Narrows the base clone's result to this class, so callers need no cast.
		return (LogicOutPin)super.clone(newSource);
	}
	
	@Override
	public void restoreFrom(IOutPin refObject) {
		//no custom stuff (only super stuff)
	}
	
	@Override
	public boolean latches() {
		// A source that is not latchable cannot latch any of its pins, so such a pin reports
		// false.
		if(getAttachedSource() instanceof ILatchable) {
			return ((ILatchable)getAttachedSource()).latches(this);
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LogicOutPin && super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode() + 7562493;
	}
}
