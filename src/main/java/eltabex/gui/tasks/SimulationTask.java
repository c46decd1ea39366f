package eltabex.gui.tasks;

import eltabex.PyroMod;
import eltabex.gui.SimulationPropertiesDlg;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** Saves the simulation parameters entered in the dialog into the model. */
public final class SimulationTask {
	private SimulationTask() {
	}

	public static void taskSetSimParams(UndoSession undo, PyroMod mod, SimulationPropertiesDlg dlg) {
		// The session is passed so the dialog's changes are undone together as one step.
		dlg.taskSave(undo, mod.getSimParams());
	}
}
