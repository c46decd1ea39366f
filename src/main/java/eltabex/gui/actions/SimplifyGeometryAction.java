package eltabex.gui.actions;

import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Simplifies imported geometry: its tree of parts becomes one part, without the empty parts and the
 * unused texture coordinates. Works on the selected geometry (context menu), or all of the model's.
 */
public class SimplifyGeometryAction extends AGenericGeomAction {
	private static final long serialVersionUID = 1L;

	public SimplifyGeometryAction(boolean context) {
		super(Intl.intl("Simplify Geometry"), Intl.intl("Join the parts of the imported geometry into one"), context);
	}

	@Override
	protected boolean accepts(GenericGeomSrc obj) {
		// Geometry without child parts is already a single part and is left out.
		return !obj.getGeom().getChildren().isEmpty();
	}

	@Override
	protected void taskRun(UndoSession undo, PyroMod mod, List<GenericGeomSrc> objs) {
		for (GenericGeomSrc obj : objs)
			Tasks.taskReplaceRef(undo, obj.getGeom(), obj.getGeom().flatten().prune(), obj::setGeom);
	}
}
