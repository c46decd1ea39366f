package eltabex.domain.dependencies;

import eltabex.domain.IPyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** Undoable changes of the references between objects. */
public class DependencyTasks {
	/** Makes src reference repl where it referenced old (a null repl removes the reference). */
	public static void replaceRef(UndoSession undo, DepSnapshot ds, IDirectDependent src,
		IPyroObject old, IPyroObject repl) {
		// Both the model, undoably, and the snapshot are updated, so later lookups see src's new
		// reference.
		src.taskReplaceDep(undo, old, repl);
		ds.moveDependency(src, old, repl);
	}
}
