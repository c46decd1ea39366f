package eltabex.treeview;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

/**
 * How the model tree places the objects of a type: every structural edit of the model goes
 * through it.
 */
public interface TVEntryPoint<T> {
	boolean add(IPyroObject parent, IPyroObject obj);

	boolean addAll(IPyroObject parent, Collection<? extends IPyroObject> objs);

	boolean remove(IPyroObject parent, IPyroObject obj);

	/** Puts the parent's members in the given order, which holds the same objects. */
	void reorder(IPyroObject parent, Collection<? extends IPyroObject> newOrder);

	/** True when the object is shown in the model tree. */
	boolean showInTree(PyroMod mod, Object obj);

	/** True when undoing the object's delete puts it back at its old place among its siblings. */
	boolean preserveIndexOnDelete(PyroMod mod, IPyroObject parent, IPyroObject obj);

	boolean canPaste(PyroMod mod, Object parent, Object obj);
}
