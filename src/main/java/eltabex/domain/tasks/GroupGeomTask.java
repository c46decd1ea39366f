package eltabex.domain.tasks;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.scene3d.geom.PropsBuilder;

/**
 * Merges model objects into one object of a kind, whose geometry is a group of theirs: their faces
 * keep their surfaces (the model's default surface where they had none), colours and properties.
 * It takes the place of the first object and the references to all of them, and is selected. One
 * undoable step.
 */
public class GroupGeomTask implements Task {
	/** The kind of the merged object. */
	public enum ConvertType {
		OBSTRUCTION, HOLE, GENERIC
	}

	private final PyroMod d_mod;
	private final List<IModelObj> d_objs;
	private final ConvertType d_type;

	public GroupGeomTask(PyroMod mod, Collection<IModelObj> objs, ConvertType type) {
		d_mod = mod;
		d_objs = new ArrayList<>(objs);
		d_type = type;
	}

	@Override
	public void run() {
		// Fewer than two objects leaves the model as it is and opens no undo step.
		if (d_objs.size() < 2)
			return;
		IModelObj merged = merge();
		try (UndoSession undo = d_mod.undoStack().begin(Intl.intl("Merge into Composite"))) {
			ReplaceByTask.replace(undo, d_mod, d_objs, List.of(merged));
			SelectTask.select(undo, d_mod, merged);
		}
	}

	/** @return the object of the kind, named as the first object, with the geometry of all */
	private IModelObj merge() {
		List<IGeom> geoms = new ArrayList<>();
		List<Surface> surfs = new ArrayList<>();
		List<Color> colors = new ArrayList<>();
		PropsBuilder props = new PropsBuilder();
		for (IModelObj obj : d_objs) {
			// Flattened so each object is a single geometry whose faces line up with the per-face
			// lists built below.
			IGeom geom = obj.getGeom().flatten().getLocalGeom();
			geoms.add(geom);
			int faces = geom.getNumPrims(1);
			for (int face = 0; face < faces; face++) {
				// One surface and one colour per face, in face order. Objects that are not
				// obstructions get the model's default surface, and non-FDS objects get a null
				// colour.
				surfs.add(obj instanceof Obstruction obst ? perFace(obst.getSurfaces(), face) : d_mod.getDefaultSurface());
				colors.add(obj instanceof AFDSObject fdsObj ? perFace(fdsObj.getColors(), face) : null);
			}
			if (obj instanceof GenericGeomSrc generic)
				ExplodeTask.copyProps(props, generic.getDisplayProps(), 0, geom.getNumPrims(7));
		}
		// The per-face lists follow the order of d_objs, and they must match the face order of
		// this group.
		IGeomNode node = GeomNodeUtil.newNode(thunderheadeng.geometry.objs.GeomUtil.group(geoms));
		String name = d_objs.get(0).getName();
		// GENERIC yields null here and is built below from the collected properties instead.
		AFDSObject fdsObj = switch (d_type) {
			case OBSTRUCTION -> new Obstruction(name, node, GeomUtil.optimize(surfs.toArray(new Surface[0])));
			case HOLE -> new Hole(name, node);
			case GENERIC -> null;
		};
		if (fdsObj == null)
			return new GenericGeomSrc(name, node, props.finalizeProps());
		fdsObj.setColors(GeomUtil.optimize(colors.toArray(new Color[0])));
		return fdsObj;
	}

	/**
	 * A one-element array is one value for all faces; any other array is indexed by face. Example:
	 * [a] gives a for face 3, while [a,b,c,d] gives d.
	 */
	private static <T> T perFace(T[] values, int face) {
		return values[values.length == 1 ? 0 : face];
	}
}
