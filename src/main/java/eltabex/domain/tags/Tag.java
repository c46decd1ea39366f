package eltabex.domain.tags;

import eltabex.domain.NamedPyroObject;

/** A tag the user puts on objects to find them together. */
public class Tag extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	/**
	 * TagRoot finds tags by this name.
	 */
	public Tag(String name) {
		super(name);
	}
}
