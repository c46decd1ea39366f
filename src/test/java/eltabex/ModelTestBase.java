package eltabex;

import java.util.function.Consumer;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** A new model for each test, and edits run as the program runs them: one undo session a task. */
public abstract class ModelTestBase {
	protected final PyroMod d_mod = new PyroMod();

	protected void run(String name, Consumer<UndoSession> edit) {
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin(name)) {
				edit.accept(undo);
			}
		}, name);
	}
}
