package eltabex.util;

import java.util.Collection;

import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.geometry.AABox;

/** Helpers for the geometry of several model objects. */
public final class GeomUtil {
	private GeomUtil() {
	}

	/** @return the box around all of the objects' geometry; empty (not valid) when there is none */
	public static AABox getBounds(Collection<? extends IPyroGeomSrc> objs) {
		// A new box starts invalid and each union grows it, so an empty collection returns an
		// invalid box.
		AABox bounds = new AABox();
		for (IPyroGeomSrc obj : objs)
			bounds.union(obj.getBounds());
		return bounds;
	}
}
