package eltabex.domain;

/** An object with a name. */
public interface INamed {
	String getName();

	/**
	 * NamedPyroObject announces the rename to its model.
	 */
	void setName(String name);
}
