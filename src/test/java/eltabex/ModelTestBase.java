package eltabex;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** A new model for each test, and edits run as the program runs them: one undo session a task. */
public abstract class ModelTestBase {
	/**
	 * JUnit makes a new instance per test method by default, so each test gets its own model.
	 */
	protected final PyroMod d_mod = new PyroMod();

	protected void run(String name, Consumer<UndoSession> edit) {
		d_mod.getTaskManager().exec(() -> {
			// Closing the session when the edit returns or throws makes each run one undo step,
			// which a single undo() reverts.
			try (UndoSession undo = d_mod.undoStack().begin(name)) {
				edit.accept(undo);
			}
		}, name);
	}

	/** @return the components of the type in the container, depth first */
	public static <T> List<T> components(Container c, Class<T> type) {
		// A matching container is listed before the matches inside it.
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container inner)
				found.addAll(components(inner, type));
		}
		return found;
	}
}
