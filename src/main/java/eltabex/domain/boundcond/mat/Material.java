package eltabex.domain.boundcond.mat;

import eltabex.domain.NamedPyroObject;

/** A solid material that surfaces are made of (FDS MATL). */
public class Material extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	public Material(String name) {
		super(name);
	}
}
