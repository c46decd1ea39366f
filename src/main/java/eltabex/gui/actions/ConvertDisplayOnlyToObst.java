package eltabex.gui.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.tasks.ReplaceByTask;
import eltabex.domain.tasks.SelectTask;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;

/**
 * Makes the selected display-only geometry into obstructions: each face keeps its colour, and its
 * material as its surface where that is a surface (the model's default surface elsewhere).
 */
public class ConvertDisplayOnlyToObst extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	/** The one instance the menus show. */
	public static final ConvertDisplayOnlyToObst s_uiHook = new ConvertDisplayOnlyToObst();

	private ConvertDisplayOnlyToObst() {
		super(Intl.intl("Convert to Obstruction"));
		putValue(SHORT_DESCRIPTION, Intl.intl("Make the display-only geometry into obstructions"));
	}

	@Override
	public void updateEnabled() {
		setEnabled(!EltaBex.getApp().getMediator().getSelectionModel().flattenSel(GenericGeomSrc.class).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		// The objects are copied before the edit, because the edit's SelectTask changes the
		// selection.
		List<GenericGeomSrc> objs = new ArrayList<>(mod.getSelectionModel().flattenSel(GenericGeomSrc.class));
		exec(mod, getName(), undo -> taskConvert(undo, mod, objs));
	}

	/** Replaces the display-only objects by obstructions, undoably, and selects these. */
	static void taskConvert(UndoSession undo, PyroMod mod, Collection<GenericGeomSrc> objs) {
		List<Obstruction> made = new ArrayList<>();
		for (GenericGeomSrc obj : objs) {
			Obstruction obst = toObstruction(mod, obj);
			// Replaced one by one, so that each obstruction takes the place of the object it was
			// made from.
			ReplaceByTask.replace(undo, mod, List.of(obj), List.of(obst));
			made.add(obst);
		}
		// The selection is set once, after all the replacements, and inside the same undo step.
		SelectTask.select(undo, mod, made);
	}

	/** @return an obstruction of the object's name and geometry, its faces as the object shows them */
	private static Obstruction toObstruction(PyroMod mod, GenericGeomSrc obj) {
		int faces = obj.getGeom().getNumPrims(1);
		IPropsSrc props = obj.getDisplayProps();
		// At least one entry. Geometry with no faces still gets one surface, the model's default,
		// and one null colour; e.g. 0 faces gives arrays of length 1.
		Surface[] surfs = new Surface[Math.max(1, faces)];
		Color[] colors = new Color[surfs.length];
		for (int face = 0; face < surfs.length; face++) {
			IPrimProps prim = faces == 0 ? null : props.get(face);
			// A face with no properties, or whose material is not a Surface, gets the model's
			// default surface.
			surfs[face] = prim != null && prim.getMaterial() instanceof Surface surf ? surf : mod.getDefaultSurface();
			colors[face] = prim == null ? null : prim.getColor();
		}
		// The geometry object is handed over, not copied, so the obstruction and the replaced
		// object share it.
		Obstruction obst = new Obstruction(obj.getName(), obj.getGeom(), GeomUtil.optimize(surfs));
		obst.setColors(GeomUtil.optimize(colors));
		obst.setDesc(obj.getDesc());
		return obst;
	}
}
