/*
 * Appends objects to a parent through the parent's tree entry point, registering an undo entry
 * that deletes them again. addAutoRename first gives valid names from the domain to the named
 * objects that Hierarchy.flatten yields. In both add methods the undo entry is registered before
 * the objects are added.
 */
package eltabex.domain.tasks;

import static eltabex.treeview.TVEntryPoints.ep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class AddTask {
	@SuppressWarnings("unchecked")
	public static <V extends IPyroObject> void add(UndoSession undo, IPyroObject parent, V... objs) {
		add(undo, parent, Arrays.asList(objs));
	}
	
	/** To append to an existing composite */
	public static <V extends IPyroObject> void add(UndoSession undo, IPyroObject parent, Collection<? extends V> objs) {
		// An empty collection returns without an undo entry; addAutoRename has no such check.
		if (objs.isEmpty())
			return;
		undo.insertUndoEntry_delete(parent, objs);
		addImpl(parent, objs);
	}

	public static <V extends IPyroObject> void addAutoRename(UndoSession undo, Composite<V> parent, Collection<? extends V> objs) {
		undo.insertUndoEntry_delete(parent, objs);
		// Without a domain, names are left unchanged.
		PyroMod domain = (PyroMod)parent.getDomain();
		if (domain != null) {
			List<INamed> named = new ArrayList<>(Hierarchy.flatten(objs, INamed.class));
			// The names come back in the same order as named, so index m pairs each name with its
			// object.
			List<String> names = domain.getNames().generateValidNames(named, false);
			for (int m = 0; m < named.size(); m++)
				named.get(m).setName(names.get(m));
		}
		addImpl(parent, objs);
	}
	
	public static <V extends IPyroObject> void addImpl(IPyroObject parent, Collection<? extends V> objs) {
		boolean added = ep(parent).addAll(parent, objs);
		// A non-empty addition must report a change.
		assert objs.isEmpty() || added;
	}
}
