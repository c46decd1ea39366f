package eltabex.domain.bridge;

import java.util.Collection;

import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;

/** The bridges of a model, wherever in it they are kept. */
public final class BridgeList {
	private final Collection<? extends IPyroObject> d_roots;

	/** @param roots the parts of the model to look in */
	public BridgeList(Collection<? extends IPyroObject> roots) {
		// Kept, not copied: flatten sees later changes to the collection.
		d_roots = roots;
	}

	/** @return the bridges, in tree order */
	public Collection<IBridgeObj> flatten() {
		return Hierarchy.flatten(d_roots, IBridgeObj.class);
	}
}
