package eltabex.domain.geom;

import java.util.Set;
import java.util.function.Predicate;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * A model object whose faces have surfaces (FDS SURF_ID), with the origin of the textures the
 * surfaces lay on them. The static methods keep its references to surfaces valid.
 */
public interface ISurfObj extends IPyroObject {
	/** @return which surfaces the object's faces may have */
	Predicate<Surface> getSurfFilter();

	/** @return the surfaces: one for all faces, or one per face; not to be changed */
	Surface[] getSurfaces();

	/** Sets the surfaces: one for all faces, or one per face. */
	void setSurfaces(Surface[] surfs);

	/** @return how many faces the object has */
	int getNumFaces();

	TexOrigin getTextureOrigin();

	void setTextureOrigin(TexOrigin origin);

	/** Adds the object's surfaces, which it cannot do without. */
	static void addSurfsToDepSnapshot(ISurfObj obj, DepList deps) {
		// Each surface is STRONG, so removing one calls for a replacement.
		for (Surface surf : obj.getSurfaces())
			deps.add(DLink.STRONG, surf);
	}

	/** Where a surface is replaced, keeps only the surfaces the object accepts (and null). */
	static <T extends IPyroObject> void removeInvalidSurfReplacements(ISurfObj obj, T old, Set<T> objs) {
		if (old instanceof Surface)
			objs.removeIf(o -> o != null && !(o instanceof Surface surf && obj.getSurfFilter().test(surf)));
	}

	/**
	 * Gives the faces that have the old surface the replacement, or the model's default surface
	 * when there is none; nothing when old is not one of the object's surfaces.
	 */
	static void taskReplaceSurfDep(UndoSession undo, ISurfObj obj, IPyroObject old,
		IPyroObject replacement) {
		final Surface[] surfs = obj.getSurfaces();
		// The work is done on a copy: the array from getSurfaces must not be changed, and the old
		// array is kept for undo.
		final Surface[] newSurfs = surfs.clone();
		boolean found = false;
		for (int m = 0; m < newSurfs.length; m++) {
			// Matching is by identity, so only faces holding this very surface change.
			if (newSurfs[m] == old) {
				newSurfs[m] = replacement != null ? (Surface) replacement
					: ((PyroMod) obj.getDomain()).getDefaultSurface();
				found = true;
			}
		}
		// No task is recorded when the object does not use old.
		if (found)
			Tasks.taskReplaceRef(undo, surfs, newSurfs, obj::setSurfaces);
	}
}
