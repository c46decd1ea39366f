package eltabex.mv.displays;

import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kinds of things the 3D view hides, as classes: model types, and keys such as the parts of
 * the meshes. A class hides all of its subtypes. The display managers that follow a kind an
 * object may share with the one hidden or shown are told of the change.
 */
public class DisplayFilter {
	private final Set<Class<?>> d_filtered = new LinkedHashSet<>();
	/**
	 * A copy-on-write list, so a manager added while managers are being told of a change is not
	 * told of that change.
	 */
	private final List<APyroDisplayMgr<?, ?>> d_mgrs = new CopyOnWriteArrayList<>();

	void addMgr(APyroDisplayMgr<?, ?> mgr) {
		d_mgrs.add(mgr);
	}

	/** @return whether every object of the type is hidden: the type or one of its supertypes is */
	public boolean isFilteringAllOf(Class<?> type) {
		for (Class<?> filtered : d_filtered)
			if (filtered.isAssignableFrom(type))
				return true;
		return false;
	}

	/** Hides or shows the type; the managers that show objects of it are told of a change. */
	public void setFiltering(Class<?> type, boolean filter) {
		// add and remove return false when the set is left unchanged, so hiding a hidden type or
		// showing a shown one tells no manager.
		if (filter ? !d_filtered.add(type) : !d_filtered.remove(type))
			return;
		for (APyroDisplayMgr<?, ?> mgr : d_mgrs)
			if (mgr.getFilterTypes().stream().anyMatch(t -> canShare(t, type)))
				mgr.filterChanged(this, type);
	}

	/** @return whether an object can be of both types */
	private static boolean canShare(Class<?> a, Class<?> b) {
		if (a.isAssignableFrom(b) || b.isAssignableFrom(a))
			return true;
		// Two unrelated classes never share an object, since a class has one superclass. An
		// interface can meet another interface or any class that is not final.
		if (a.isInterface())
			return b.isInterface() || !Modifier.isFinal(b.getModifiers());
		return b.isInterface() && !Modifier.isFinal(a.getModifiers());
	}
}
