package eltabex.domain.tasks;

import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** Puts new objects in place of old ones that they are made from (split, merged, converted). */
public class ReplaceByTask {
	private ReplaceByTask() {
	}

	/**
	 * Inserts the new objects where the first old one is among its siblings, makes what referred to
	 * the old objects refer to the first new one, and deletes the old objects, undoably.
	 */
	public static void replace(UndoSession undo, PyroMod mod, List<? extends IPyroObject> olds,
		List<? extends IPyroObject> news) {
		DepSnapshot deps = mod.getDependencies();
		// References move before the olds are deleted. The dependents are copied so the loop never
		// reads a list that replaceRef may change. news must hold at least one object.
		for (IPyroObject old : olds)
			for (Dependency dep : List.copyOf(deps.getDependents(old)))
				DependencyTasks.replaceRef(undo, deps, dep.source, old, news.get(0));
		// Finds the first old object's index among its siblings by identity.
		IPyroObject first = olds.get(0);
		IPyroObject parent = first.getParent();
		int ix = 0;
		for (IPyroObject member : parent.getMembers()) {
			if (member == first)
				break;
			ix++;
		}
		// Inserted at that index before the olds are deleted, so the new objects take the first
		// one's place.
		InsertTask.insert(undo, parent, ix, news);
		Tasks.taskDelete(undo, olds);
	}
}
