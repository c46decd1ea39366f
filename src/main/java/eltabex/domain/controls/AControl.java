package eltabex.domain.controls;

import java.util.Collection;
import java.util.List;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;

/**
 * Base of the controls. A control's input pin is a member of it, so that the model's dependencies
 * find the pin's connections. Equality is that of a named object; subclasses add their settings
 * and input pin, and give themselves, when cloned, copies of their pins.
 */
public abstract class AControl extends NamedPyroObject implements IControl {
	private static final long serialVersionUID = 1L;

	/** A control named by {@link #getDefaultName()}. */
	protected AControl() {
		// Runs in the constructor, before any subclass field is set, so getDefaultName must not
		// read one.
		setName(getDefaultName());
	}

	protected AControl(String name) {
		super(name);
	}

	/** @return the name of a new control of this kind */
	protected abstract String getDefaultName();

	/** True when something is connected to the input. */
	@Override
	public boolean isComplete() {
		return !getInputPin().getConnections().isEmpty();
	}

	@Override
	public Collection<? extends IPyroObject> getMembers() {
		// The pin is a member only when it is itself a model object; otherwise the control has no
		// members.
		return getInputPin() instanceof IPyroObject pin ? List.of(pin) : List.of();
	}
}
