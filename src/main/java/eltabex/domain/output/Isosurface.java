package eltabex.domain.output;

import eltabex.domain.NamedPyroObject;

/** An FDS isosurface output request (ISOF). */
public class Isosurface extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	public Isosurface(String name) {
		super(name);
	}
}
