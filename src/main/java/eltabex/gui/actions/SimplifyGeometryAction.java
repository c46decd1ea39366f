package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.guiAction;
import thunderheadeng.util.Events;

/**
 * Simplifies imported geometry: its tree of parts becomes one part, without the empty parts and the
 * unused texture coordinates. Works on the selected geometry (context menu), or all of the model's.
 */
public class SimplifyGeometryAction extends guiAction {
	private static final long serialVersionUID = 1L;

	private final boolean d_context;

	public SimplifyGeometryAction(boolean context) {
		super(Intl.intl("Simplify Geometry"));
		putValue(SHORT_DESCRIPTION, Intl.intl("Join the parts of the imported geometry into one"));
		d_context = context;
	}

	/** @return the imported geometry the action works on that has parts to join */
	private List<GenericGeomSrc> getObjs(PyroMod mod) {
		Collection<GenericGeomSrc> objs = d_context ? mod.getSelectionModel().flattenSel(GenericGeomSrc.class)
			: Hierarchy.flatten(mod.getMembers(), GenericGeomSrc.class);
		return objs.stream().filter(obj -> !obj.getGeom().getChildren().isEmpty()).toList();
	}

	public void updateEnabled(PyroMod mod, Events events, boolean force) {
		setEnabled(!getObjs(mod).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		List<GenericGeomSrc> objs = getObjs(mod);
		ComponentSensitiveAction.exec(mod, getName(), undo -> {
			for (GenericGeomSrc obj : objs)
				Tasks.taskReplaceRef(undo, obj.getGeom(), obj.getGeom().flatten().prune(), obj::setGeom);
		});
	}
}
