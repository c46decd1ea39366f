package eltabex.gui.actions;

import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.GenericGeomSrc;

import thunderheadeng.cad.bim.BIMType;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Makes imported geometry whose building element kind is known into obstructions: the selected
 * geometry (context menu), or all of the model's.
 */
public class GenerateModelFromBIMAction extends AGenericGeomAction {
	private static final long serialVersionUID = 1L;

	public GenerateModelFromBIMAction(boolean context) {
		super(Intl.intl("Generate Model from BIM"), Intl.intl("Make the imported building elements into obstructions"),
			context);
	}

	@Override
	protected boolean accepts(GenericGeomSrc obj) {
		// Geometry of unknown building element kind is left as it is.
		return obj.getBIMType() != BIMType.UNKNOWN;
	}

	@Override
	protected void taskRun(UndoSession undo, PyroMod mod, List<GenericGeomSrc> objs) {
		// The conversion is done inside this action's undo session, so one undo reverses it.
		ConvertDisplayOnlyToObst.taskConvert(undo, mod, objs);
	}
}
