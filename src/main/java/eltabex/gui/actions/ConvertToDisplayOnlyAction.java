package eltabex.gui.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.tasks.ReplaceByTask;
import eltabex.domain.tasks.SelectTask;

import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;

/**
 * Makes the selected FDS objects into geometry that is only shown and not written to FDS, each face
 * keeping its colour and its surface (as its material).
 */
public class ConvertToDisplayOnlyAction extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	/** The one instance the menus show. */
	public static final ConvertToDisplayOnlyAction s_uiHook = new ConvertToDisplayOnlyAction();

	private ConvertToDisplayOnlyAction() {
		super(Intl.intl("Convert to Display Only"));
		putValue(SHORT_DESCRIPTION, Intl.intl("Show the objects without writing them to FDS"));
	}

	@Override
	public void updateEnabled() {
		setEnabled(!EltaBex.getApp().getMediator().getSelectionModel().flattenSel(AFDSObject.class).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		// The objects are copied before the edit, because the edit's SelectTask changes the
		// selection.
		List<AFDSObject> objs = new ArrayList<>(mod.getSelectionModel().flattenSel(AFDSObject.class));
		exec(mod, getName(), undo -> {
			List<GenericGeomSrc> made = new ArrayList<>();
			for (AFDSObject obj : objs) {
				GenericGeomSrc generic = toDisplayOnly(obj);
				ReplaceByTask.replace(undo, mod, List.of(obj), List.of(generic));
				made.add(generic);
			}
			SelectTask.select(undo, mod, made);
		});
	}

	/** @return the object as display-only geometry of its name: its faces with its colours and surfaces */
	static GenericGeomSrc toDisplayOnly(AFDSObject obj) {
		int faces = obj.getGeom().getNumPrims(1);
		Color[] colors = obj.getColors();
		// An object without surfaces gets a one-element array holding null, so every face gets no
		// surface.
		Surface[] surfs = obj instanceof ISurfObj surfObj ? surfObj.getSurfaces() : new Surface[] { null };
		PropsBuilder props = new PropsBuilder();
		for (int face = 0; face < faces; face++)
			props.add(new IPrimProps.Face(colors[colors.length == 1 ? 0 : face], surfs[surfs.length == 1 ? 0 : face], 0));
		// The rest of the count that getNumPrims(7) gives, beyond the faces, takes the first
		// colour and no surface.
		props.add(new IPrimProps.Face(colors[0], null, 0), obj.getGeom().getNumPrims(7) - faces);
		GenericGeomSrc generic = new GenericGeomSrc(obj.getName(), obj.getGeom(), props.finalizeProps());
		generic.setDesc(obj.getDesc());
		return generic;
	}
}
