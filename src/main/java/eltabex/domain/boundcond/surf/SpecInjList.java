/*
 * Keeps a surface's species injections as a fixed, ordered list whose equality and hash follow the
 * elements in order, so the same injections in another order compare unequal.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.List;

/** The species a surface gives off, in order. */
public class SpecInjList implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<SpeciesInjection> d_injections;

	public SpecInjList(List<SpeciesInjection> injections) {
		// List.copyOf copies the caller's list, so later edits to it do not reach this one, and it
		// throws on a null list or a null element.
		d_injections = List.copyOf(injections);
	}

	/** @return the injections, unmodifiable */
	public Iterable<SpeciesInjection> getInjections() {
		return d_injections;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SpecInjList other && d_injections.equals(other.d_injections);
	}

	@Override
	public int hashCode() {
		return d_injections.hashCode();
	}
}
