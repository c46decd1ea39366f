package eltabex.treeview;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.domain.signals.AInPin;

/** Finds the tree entry point of an object. */
public class TVEntryPoints {
	/** The entry point of groups and of the objects in them. */
	private static class CompositeEntryPoint implements TVEntryPoint<IPyroObject> {
		@SuppressWarnings("unchecked")
		private static Composite<IPyroObject> group(IPyroObject parent) {
			return (Composite<IPyroObject>) parent;
		}

		@Override
		public boolean add(IPyroObject parent, IPyroObject obj) {
			return group(parent).add(obj);
		}

		@Override
		public boolean addAll(IPyroObject parent, Collection<? extends IPyroObject> objs) {
			return group(parent).addAll(objs);
		}

		@Override
		public boolean remove(IPyroObject parent, IPyroObject obj) {
			return group(parent).remove(obj);
		}

		@Override
		public void reorder(IPyroObject parent, Collection<? extends IPyroObject> newOrder) {
			group(parent).reorder(newOrder);
		}

		@Override
		public boolean showInTree(PyroMod mod, Object obj) {
			return obj instanceof IPyroObject o && o.getDomain() == mod && o.getParent() != null
				&& !(o instanceof AInPin);
		}

		@Override
		public boolean preserveIndexOnDelete(PyroMod mod, IPyroObject parent, IPyroObject obj) {
			return true;
		}

		@Override
		public boolean canPaste(PyroMod mod, Object parent, Object obj) {
			return parent instanceof Composite<?> group && group.canAdd(obj);
		}
	}

	private static final CompositeEntryPoint s_composite = new CompositeEntryPoint();

	/** The entry point of the object, null for an object that is not in the tree. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> TVEntryPoint<T> ep(Object obj) {
		return obj instanceof IPyroObject ? (TVEntryPoint) s_composite : null;
	}
}
