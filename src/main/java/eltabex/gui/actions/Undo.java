package eltabex.gui.actions;

import eltabex.PyroMod;

/** The undo manager of a model's task manager. */
public class Undo {
	private final PyroMod d_pyMod;

	public Undo(PyroMod pyMod) {
		d_pyMod = pyMod;
	}
}
