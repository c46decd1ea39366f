package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.geom.GenericGeomSrc;

import thunderheadeng.cad.bim.BIMType;
import thunderheadeng.gui.guiAction;
import thunderheadeng.util.Events;

/**
 * Makes imported geometry whose building element kind is known into obstructions: the selected
 * geometry (context menu), or all of the model's.
 */
public class GenerateModelFromBIMAction extends guiAction {
	private static final long serialVersionUID = 1L;

	private final boolean d_context;

	public GenerateModelFromBIMAction(boolean context) {
		super(Intl.intl("Generate Model from BIM"));
		putValue(SHORT_DESCRIPTION, Intl.intl("Make the imported building elements into obstructions"));
		d_context = context;
	}

	/** @return the geometry of known building element kinds the action works on */
	private List<GenericGeomSrc> getObjs(PyroMod mod) {
		Collection<GenericGeomSrc> objs = d_context ? mod.getSelectionModel().flattenSel(GenericGeomSrc.class)
			: Hierarchy.flatten(mod.getMembers(), GenericGeomSrc.class);
		return objs.stream().filter(obj -> obj.getBIMType() != BIMType.UNKNOWN).toList();
	}

	public void updateEnabled(PyroMod mod, Events events, boolean force) {
		setEnabled(!getObjs(mod).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		List<GenericGeomSrc> objs = getObjs(mod);
		ComponentSensitiveAction.exec(mod, getName(), undo -> ConvertDisplayOnlyToObst.taskConvert(undo, mod, objs));
	}
}
