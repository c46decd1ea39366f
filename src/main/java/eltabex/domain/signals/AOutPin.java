package eltabex.domain.signals;

import java.util.Objects;

import eltabex.domain.APyroObject;
import eltabex.domain.dependencies.SkipDep;

/**
 * Base of the output pins: a named pin owned by its source. Two pins are equal when they are of
 * the same class, have the same name and belong to the very same source (comparing sources would
 * follow their inputs upstream, without end in a loop).
 */
public abstract class AOutPin extends APyroObject implements IOutPin {
	private static final long serialVersionUID = 1L;

	/** The source the pin is part of; a back-reference, not a dependency. */
	@SkipDep
	private ISignalSource d_src;
	private String d_name;

	protected AOutPin(ISignalSource src, String name) {
		d_src = src;
		d_name = name;
	}

	@Override
	public ISignalSource getAttachedSource() {
		return d_src;
	}

	@Override
	public void setSource(ISignalSource newSource) {
		d_src = newSource;
	}

	@Override
	public String getName() {
		return d_name;
	}

	@Override
	public void setName(String name) {
		d_name = name;
	}

	/** A copy of this pin, of the same class, owned by {@code newSource}. */
	@Override
	public AOutPin clone(ISignalSource newSource) {
		AOutPin clone = (AOutPin) super.clone();
		clone.d_src = newSource;
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		// Sources are compared by identity, never with equals.
		return obj instanceof AOutPin pin && pin.getClass() == getClass() && pin.d_src == d_src
			&& Objects.equals(pin.d_name, d_name);
	}

	@Override
	public int hashCode() {
		// identityHashCode matches the == test in equals and never hashes the source itself.
		return System.identityHashCode(d_src) * 31 + Objects.hashCode(d_name);
	}

	@Override
	public String toString() {
		return d_name;
	}
}
