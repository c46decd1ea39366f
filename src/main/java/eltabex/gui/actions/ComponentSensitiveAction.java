package eltabex.gui.actions;

import java.util.function.Consumer;

import javax.swing.Icon;

import eltabex.EltaBex;
import eltabex.PyroMod;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiAction;

/**
 * An action that works on the selected objects of the model, and is enabled or disabled by
 * {@link #updateEnabled()} as the selection changes.
 */
public abstract class ComponentSensitiveAction extends guiAction {
	private static final long serialVersionUID = 1L;

	protected ComponentSensitiveAction(String name) {
		super(name);
	}

	protected ComponentSensitiveAction(String name, Icon icon) {
		super(name, icon);
	}

	/** Runs the edit of the model through its task manager, as one undoable step of the name. */
	static void exec(PyroMod mod, String name, Consumer<UndoSession> edit) {
		mod.getTaskManager().exec(() -> {
			// The session is closed even when the edit throws, so everything the edit does, or did
			// before failing, falls in this one undo step.
			try (UndoSession undo = mod.undoStack().begin(name)) {
				edit.accept(undo);
			}
		});
	}

	/** Enabled while something is selected; actions that need more override it. */
	@Override
	public void updateEnabled() {
		// Actions whose objects are found inside groups override this, since a selection can be
		// non-empty and still hold none of them.
		setEnabled(!EltaBex.getApp().getMediator().getSelectionModel().isEmpty());
	}
}
