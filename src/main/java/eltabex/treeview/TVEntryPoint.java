package eltabex.treeview;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * How the model tree places the objects of a type: every structural edit of the model goes
 * through it.
 */
public interface TVEntryPoint<T> {
	/** What a pasted object that has the name of an existing one does. */
	enum ConflictResolution {
		/** It takes the existing object's place, and the references to that object. */
		OVERWRITE_EXISTING,
		/** It is added beside the existing object under a new name. */
		RENAME_NEW
	}

	/**
	 * With the group entry point, parent must be a group, or the cast fails; the result is the
	 * group's own add result.
	 */
	boolean add(IPyroObject parent, IPyroObject obj);

	boolean addAll(IPyroObject parent, Collection<? extends IPyroObject> objs);

	boolean remove(IPyroObject parent, IPyroObject obj);

	/** Puts the parent's members in the given order, which holds the same objects. */
	void reorder(IPyroObject parent, Collection<? extends IPyroObject> newOrder);

	/** True when the object is shown in the model tree. */
	boolean showInTree(PyroMod mod, Object obj);

	/** True when undoing the object's delete puts it back at its old place among its siblings. */
	boolean preserveIndexOnDelete(PyroMod mod, IPyroObject parent, IPyroObject obj);

	/**
	 * parent and obj may be of any type; with the group entry point, a parent that is not a group
	 * gives false.
	 */
	boolean canPaste(PyroMod mod, Object parent, Object obj);

	/** The category of the model that the object belongs in (whether or not it is in the model). */
	Object getCategoryRoot(PyroMod mod, T obj);

	/** Where in the model an object pasted without a chosen place goes: its category. */
	Object getPasteLocation(PyroMod mod, Object obj);

	/** The object in the category that a pasted object would clash with by name, null if none. */
	Object getConflict(PyroMod mod, Object root, IPyroObject obj);

	/** True when the pasted object may stand in for the existing one of its name. */
	boolean isEquivalent(PyroMod mod, Object root, IPyroObject existing, IPyroObject pasted);

	/** True when the object exists only for another one (a fuel species for its reaction). */
	boolean isDependentSingleton(PyroMod mod, T obj);

	/** True when a pasted object that clashes by name is added under a new name. */
	boolean canRename(PyroMod mod, T obj);

	/** True when a pasted object that clashes by name is merged into its category's object. */
	boolean canMerge(PyroMod mod, T obj);

	/** The object that a clashing pasted object merges into, null when it cannot be merged. */
	IPyroObject mergeToRoot(PyroMod mod, T obj);

	/** False when nothing can refer to the object, so its delete needs no replacements. */
	boolean mayBeReferenced(PyroMod mod, IPyroObject obj);

	/** The name of the object's category, as the user sees it ("Surfaces"). */
	String getCategoryName(IPyroObject obj);

	/**
	 * Puts a pasted object into the model at the location, undoably.
	 *
	 * @param replaced the existing object it clashes with by name, null if none
	 * @param deps the references between the model's objects before the paste
	 */
	void taskPaste(UndoSession undo, PyroMod mod, Object loc, IPyroObject obj, IPyroObject replaced,
		ConflictResolution resolution, DepSnapshot deps);
}
