package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.PropsBuilder;

/**
 * Splits composite model objects into one object per part of their geometry: per child of its
 * geometry tree (after the node's own geometry), or per member of a geometry group. Each part is a
 * copy of the object with the faces' surfaces, colours and properties of its part; the parts take
 * the object's place and references, and are selected. One undoable step.
 */
public class ExplodeTask implements Task {
	private final PyroMod d_mod;
	private final List<IModelObj> d_objs;

	public ExplodeTask(PyroMod mod, Collection<IModelObj> objs) {
		d_mod = mod;
		// Copied so later changes to the caller's collection do not affect the run.
		d_objs = new ArrayList<>(objs);
	}

	@Override
	public void run() {
		try (UndoSession undo = d_mod.undoStack().begin(Intl.intl("Explode Composites"))) {
			List<IPyroObject> selection = new ArrayList<>();
			for (IModelObj obj : d_objs) {
				List<IModelObj> pieces = explode(obj);
				// An object with fewer than two parts is left as it is and is not selected.
				if (pieces.size() < 2)
					continue;
				// Pieces are given their names before replace puts them into the model.
				List<String> names = d_mod.getNames().generateValidNames(pieces, true);
				for (int m = 0; m < pieces.size(); m++)
					pieces.get(m).setName(names.get(m));
				ReplaceByTask.replace(undo, d_mod, List.of(obj), pieces);
				selection.addAll(pieces);
			}
			// Selected once, after every replacement, so the selection holds the pieces of all
			// exploded objects.
			SelectTask.select(undo, d_mod, selection);
		}
	}

	/** @return the parts of the geometry: its own, then each child's; or the members of its group */
	private static List<IGeomNode> getParts(IGeomNode geom) {
		List<IGeomNode> parts = new ArrayList<>();
		// A node without children splits into the members of its geometry group. A null from
		// getParts gives no parts.
		if (geom.getChildren().isEmpty()) {
			List<IGeom> members = GeomUtil.getParts(geom.getLocalGeom());
			if (members != null)
				members.forEach(member -> parts.add(GeomNodeUtil.newNode(member)));
		} else {
			// The node's own geometry becomes a part only when it has prims, so an empty parent
			// adds no empty piece.
			if (geom.getLocalGeom().getNumPrims(7) > 0)
				parts.add(GeomNodeUtil.newNode(geom.getLocalGeom()));
			parts.addAll(geom.getChildren());
		}
		return parts;
	}

	/** @return a copy of the object per part of its geometry, in order (one: none, it has no parts) */
	private static List<IModelObj> explode(IModelObj obj) {
		List<IModelObj> pieces = new ArrayList<>();
		// Running offsets into the whole object's per-face and per-prim arrays, in the order the
		// parts come. Example: parts of 6 and 4 faces take faces 0–5, then 6–9.
		int face = 0, prim = 0;
		for (IGeomNode part : getParts(obj.getGeom())) {
			int faces = part.getNumPrims(1), prims = part.getNumPrims(7);
			// The clone keeps the object's kind and settings. Its geometry and per-face data are
			// then cut down to the part.
			IModelObj piece = (IModelObj) ((APyroObject) obj).clone();
			piece.setGeom(part);
			if (piece instanceof Obstruction obst)
				obst.setSurfaces(slice(obst.getSurfaces(), face, faces));
			if (piece instanceof AFDSObject fdsObj)
				fdsObj.setColors(slice(fdsObj.getColors(), face, faces));
			if (piece instanceof GenericGeomSrc generic)
				generic.setDisplayProps(copyProps(new PropsBuilder(), generic.getDisplayProps(), prim, prims)
					.finalizeProps());
			pieces.add(piece);
			face += faces;
			prim += prims;
		}
		return pieces;
	}

	/** @return the values of the faces from offset on, or the one value that all faces have */
	private static <T> T[] slice(T[] perFace, int offset, int count) {
		// A one-value array applies to every face and is kept whole. Any other array is cut to the
		// part's range.
		return perFace.length <= 1 ? perFace : GeomUtil.optimize(Arrays.copyOfRange(perFace, offset, offset + count));
	}

	/** Adds to the builder the properties of count primitives of the source from offset on. @return the builder */
	static PropsBuilder copyProps(PropsBuilder out, IPropsSrc src, int offset, int count) {
		// Adds one entry per run of equal properties, with each run capped at the end of the
		// range. Example: offset 2, count 5 and runs of 3 and 2 give two entries.
		for (int n, prim = offset; prim < offset + count; prim += n) {
			n = src.getUniformCount(prim, offset + count - prim);
			out.add(src.get(prim), n);
		}
		return out;
	}
}
