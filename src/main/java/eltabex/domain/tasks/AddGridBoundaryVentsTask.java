/*
 * Places each mesh's vents in a group named after that mesh, nested inside one top-level group
 * among the obstructions, all within an undo session. Groups are looked up by name and created
 * only when missing, so repeated calls reuse existing groups.
 */
package eltabex.domain.tasks;

import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Vent;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.Pair;

public class AddGridBoundaryVentsTask {
	private static final String GRID_BOUNDARY_VENT_PARENT = Intl.intl("Mesh Boundary Vents");

	public static void addGridBoundaryVents(UndoSession undo, PyroMod mediator,
			List<Pair<Grid,List<Vent>>> gridVentMap) {
		ModelComposite gridCompsParent = 
				findOrCreateComposite(undo, mediator.getObstructions(), GRID_BOUNDARY_VENT_PARENT, 0);
		for (Pair<Grid,List<Vent>> entry : gridVentMap) {
			// The group name comes from a localized template plus the grid name, so a later call
			// finds the same group.
			String gridCompName = String.format(Intl.intl("Vents for %s"), entry.v1.getName());
			ModelComposite gridComp = findOrCreateComposite(undo, gridCompsParent, gridCompName, null);
			AddTask.add(undo, gridComp, entry.v2);
		}
	}

	private static ModelComposite findOrCreateComposite(
			UndoSession undo, ModelComposite parent, String name, Integer insertIndex) {
		ModelComposite composite = parent.find(name, ModelComposite.class, false);
		if (composite == null) {
			composite = new ModelComposite(name);
			// A null index appends through AddTask; otherwise the group is inserted at the given
			// position.
			if (insertIndex != null)
				InsertTask.insert(undo, parent, insertIndex, List.of(composite));
			else
				AddTask.add(undo, parent, composite);
		}
		return composite;
	}
}
