package eltabex.domain.tasks;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.IdentityHashSet;

/** Shows only some of the model's geometry. */
public class FilterGeomTask {
	private FilterGeomTask() {
	}

	/** Hides every geometry source of the model but the given ones, which are shown, undoably. */
	public static void taskHideUnselected(UndoSession undo, PyroMod mod, Collection<? extends IPyroGeomSrc> shown) {
		Set<IPyroGeomSrc> keep = new IdentityHashSet<>(shown);
		List<IPyroGeomSrc> others = mod.getAllGeom().stream().filter(obj -> !keep.contains(obj))
			.map(IPyroGeomSrc.class::cast).toList();
		ShowSomeGeomTask.taskSetVisibility(undo, mod, others, false);
		ShowSomeGeomTask.taskSetVisibility(undo, mod, shown, true);
	}
}
