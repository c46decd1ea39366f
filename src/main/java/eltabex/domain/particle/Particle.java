package eltabex.domain.particle;

import eltabex.domain.NamedPyroObject;

/** An FDS particle class (PART). */
public class Particle extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	/**
	 * A particle class here holds its name alone.
	 */
	public Particle(String name) {
		super(name);
	}
}
