package eltabex.domain.dependencies;

import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** An object that references other model objects and keeps those references valid. */
public interface IDirectDependent {
	/** Adds the objects this one references. */
	void takeDepSnapshot(DepList deps);

	/** Keeps in objs only those that may replace old in this object's references (null: none). */
	<T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs);

	/** Replaces the references to old by replacement (null removes them), undoably. */
	void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement);
}
