package eltabex.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.IObstruction;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.BlockGeom;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.ICurve;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.WallGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.util.Pair;

/**
 * Helpers for the geometry of model objects. The geometry is made of parts, each either a closed
 * solid (a box, block, extruded polygon or wall) or an open piece (a single face, a curve, a
 * point); a part's faces follow those of the part before it. All methods may be called from
 * several threads at once.
 */
public final class GeomUtil {
	/** The kinds of the parts geometry is made of. */
	private static final Class<?>[] PART_TYPES = { AABoxGeom.class, BlockGeom.class,
		ExtrudedPoly.class, WallGeom.class, Quad.class, AARectangle.class, ICurve.class, Point.class,
		EmptyGeom.class };

	/** The kinds of the parts that enclose a volume. */
	private static final Class<?>[] SOLID_TYPES = { AABoxGeom.class, BlockGeom.class,
		ExtrudedPoly.class, WallGeom.class };

	private GeomUtil() {
	}

	/** How the geometry of an obstruction is tested, and cleaned, for writing it as FDS GEOM. */
	public static class GEOMValidateParams {
		/** Mode, bits 1 and 2: 1 only tests, 2 always cleans, 3 cleans geometry that fails the test. */
		public static final int TEST = 1, CLEAN = 2;
		/** Keeps a cleaned result that still fails the test. */
		public static final int KEEP_FAILED_CLEANUP = 0x10;
		/** Removes faces that do not close a volume with others. */
		public static final int REMOVE_VESTIGIAL = 0x20;

		/**
		 * The option bits: the mode, {@link #KEEP_FAILED_CLEANUP}, {@link #REMOVE_VESTIGIAL}, and 4,
		 * which removes faces inside the object and has nothing to do here, where solids are kept
		 * whole.
		 */
		public final int options;

		public GEOMValidateParams(int options) {
			this.options = options;
		}

		/** @return whether all of the bits are set */
		public boolean test(int bits) {
			// test(0) is always true.
			return (options & bits) == bits;
		}
	}

	/**
	 * Tests whether the obstruction's geometry is a closed manifold, as FDS needs for a GEOM, and
	 * cleans it where the options ask: loose faces are removed, and curves and points, which have
	 * no faces, are always dropped by a cleanup.
	 *
	 * @return the geometry to write (the obstruction's own when it passes unchanged) with the map
	 *         from each of its faces to the obstruction's face it comes from; null when the
	 *         geometry fails
	 */
	public static Pair<IGeomNode, IntUnaryOperator> validateGEOM(GEOMValidateParams params,
		IObstruction obst) {
		final IGeomNode geom = obst.getGeom();
		final List<IGeom> parts = getParts(geom.flatten().getLocalGeom());
		final boolean clean = params.test(GEOMValidateParams.CLEAN);
		// Geometry of closed solids passes unchanged, except in mode 2 (clean without test), which
		// cleans even closed geometry.
		if (isClosed(parts) && !(clean && !params.test(GEOMValidateParams.TEST)))
			return new Pair<>(geom, IntUnaryOperator.identity());
		// Parts of an unknown kind cannot be cleaned, and failing geometry without CLEAN is
		// rejected.
		if (!clean || parts == null)
			return null;

		final List<IGeom> kept = new ArrayList<>();
		final List<Integer> faceMap = new ArrayList<>();
		int oldFace = 0;
		for (IGeom part : parts) {
			final int nfaces = part.getNumPrims(1);
			// Solids are always kept. Open parts with faces are kept unless REMOVE_VESTIGIAL is
			// set. Parts without faces are always dropped.
			final boolean keep = isSolid(part)
				|| nfaces > 0 && !params.test(GEOMValidateParams.REMOVE_VESTIGIAL);
			if (keep) {
				kept.add(part);
				for (int m = 0; m < nfaces; m++)
					faceMap.add(oldFace + m);
			}
			// Advances for dropped parts too, so the map points into the original faces. For
			// example, parts of 6, 1 and 6 faces with the middle one dropped give 0..5 then 7..12.
			oldFace += nfaces;
		}
		// An empty result always fails. A result that is not closed fails unless
		// KEEP_FAILED_CLEANUP is set.
		if (kept.isEmpty() || !isClosed(kept) && !params.test(GEOMValidateParams.KEEP_FAILED_CLEANUP))
			return null;

		final int[] map = faceMap.stream().mapToInt(Integer::intValue).toArray();
		// A single part is not wrapped in a group.
		final IGeom newGeom = kept.size() == 1 ? kept.get(0)
			: thunderheadeng.geometry.objs.GeomUtil.group(kept);
		return new Pair<>(GeomNodeUtil.newNode(newGeom), face -> map[face]);
	}

	/** @return whether the back faces of the geometry can be left undrawn: it is all closed solids */
	public static boolean isCullGeom(IGeomNode geom) {
		return isClosed(getParts(geom.flatten().getLocalGeom()));
	}

	/**
	 * Hands over the material of each run of primitives with the same properties, in order (none
	 * for a run without one: the users of the materials take them as model objects); the same
	 * material may come more than once.
	 */
	public static void getUsedAppearances(IGeomNode geom, IPropsSrc props, Consumer<IMaterial> out) {
		final int nprims = geom.getNumPrims(7);
		// Each run is reported once, by its first primitive.
		for (int nuniform, offset = 0; offset < nprims; offset += nuniform) {
			nuniform = props.getUniformCount(offset, nprims - offset);
			if (props.get(offset).getMaterial() != null)
				out.accept(props.get(offset).getMaterial());
		}
	}

	/**
	 * @return the values as one value for all, when they are all equal; otherwise the values
	 *         themselves
	 */
	public static <T> T[] optimize(T[] values) {
		// An empty array skips the loop and is returned as is. Null elements compare through
		// Objects.equals. For example, {a, a, a} gives {a}.
		for (T value : values)
			if (!Objects.equals(value, values[0]))
				return values;
		return values.length > 1 ? Arrays.copyOf(values, 1) : values;
	}

	/** @return the parts of the geometry in face order; null when it holds a kind not known here */
	public static List<IGeom> getParts(IGeom geom) {
		// A geometry that is not a group is its own single part, whatever its kind, so null comes
		// only from groups.
		if (!(geom instanceof GeomGroup))
			return List.of(geom);
		final List<IGeom> parts = thunderheadeng.geometry.objs.GeomUtil.explode(geom, PART_TYPES);
		final int partPrims = parts.stream().mapToInt(p -> p.getNumPrims(7)).sum();
		// When explode leaves out primitives of kinds not in PART_TYPES, the counts differ.
		return partPrims == geom.getNumPrims(7) ? parts : null;
	}

	/** @return whether there are parts and every one is a closed solid */
	private static boolean isClosed(List<IGeom> parts) {
		// Null or empty parts are never closed.
		return parts != null && !parts.isEmpty() && parts.stream().allMatch(GeomUtil::isSolid);
	}

	private static boolean isSolid(IGeom part) {
		return Arrays.stream(SOLID_TYPES).anyMatch(type -> type.isInstance(part));
	}

	/**
	 * @return the faces of a solid part (box, block, extruded polygon, wall) in face order, each as
	 *         its corners in turn around its edge; null for other parts
	 */
	public static List<Point3d[]> getFaces(IGeom part) {
		final List<Point3d[]> faces = new ArrayList<>();
		if (part instanceof AABoxGeom box)
			addBoxFaces(faces, box.min, new Vector3d(box.max.x - box.min.x, 0, 0),
				new Vector3d(0, box.max.y - box.min.y, 0), new Vector3d(0, 0, box.max.z - box.min.z));
		else if (part instanceof BlockGeom block)
			addBoxFaces(faces, block.d_corner, block.d_edges);
		else if (part instanceof WallGeom wall)
			getBlocks(wall).forEach(block -> faces.addAll(getFaces(block)));
		else if (part instanceof ExtrudedPoly poly) {
			// Only the first four base corners are used. The top gets copies of them, moved along
			// the extrusion direction.
			final Point3d[] base = poly.d_base.d_pts, top = new Point3d[4];
			for (int m = 0; m < 4; m++) {
				top[m] = new Point3d(base[m]);
				top[m].add(poly.d_dir);
			}
			// The faces come in this order: base, top, then the side from corner m to corner m +
			// 1.
			faces.add(base);
			faces.add(top);
			for (int m = 0; m < 4; m++)
				faces.add(new Point3d[] { base[m], base[(m + 1) % 4], top[(m + 1) % 4], top[m] });
		} else
			return null;
		return faces;
	}

	/** @return the boxes of the wall's segments, in face order */
	public static List<IGeom> getBlocks(WallGeom wall) {
		final Matrix4d identity = new Matrix4d();
		identity.setIdentity();
		return thunderheadeng.geometry.objs.GeomUtil.explode(wall.transform(identity),
			new Class<?>[] { AABoxGeom.class, BlockGeom.class });
	}

	/** Adds the faces of the box spanned by the edges from the corner: at the corner, then opposite, per edge. */
	private static void addBoxFaces(List<Point3d[]> faces, Point3d corner, Vector3d... edges) {
		// Each edge gives two faces, the one at the corner first. Each face is spanned by the
		// other two edges, with corners in the order corner, +next edge, +both, +last edge.
		for (int e = 0; e < 3; e++) {
			for (int side = 0; side < 2; side++) {
				final Point3d[] face = new Point3d[4];
				for (int m = 0; m < 4; m++) {
					face[m] = new Point3d(corner);
					face[m].scaleAdd(side, edges[e], face[m]);
					if (m == 1 || m == 2)
						face[m].add(edges[(e + 1) % 3]);
					if (m >= 2)
						face[m].add(edges[(e + 2) % 3]);
				}
				faces.add(face);
			}
		}
	}

	/** @return the middle of the corners of the faces */
	public static Point3d getCentre(List<Point3d[]> faces) {
		final Point3d centre = new Point3d();
		faces.forEach(face -> Arrays.stream(face).forEach(centre::add));
		// Every face counts as four corners. An empty list gives NaN coordinates.
		centre.scale(1.0 / (4 * faces.size()));
		return centre;
	}

	/** @return the direction the face faces (not of unit length), away from the point */
	public static Vector3d getNormal(Point3d[] face, Point3d inside) {
		final Vector3d n = turn(face);
		if (!turnsOutward(face, inside))
			n.negate();
		return n;
	}

	/** @return whether the face's corners turn anticlockwise seen from the side away from the point */
	public static boolean turnsOutward(Point3d[] face, Point3d inside) {
		final Vector3d in = new Vector3d();
		in.sub(inside, face[0]);
		// A point lying in the face's plane counts as outward.
		return turn(face).dot(in) <= 0;
	}

	/** @return the normal the face's corners turn about (right hand), not of unit length */
	private static Vector3d turn(Point3d[] face) {
		final Vector3d a = new Vector3d(), b = new Vector3d(), n = new Vector3d();
		a.sub(face[2], face[0]);
		// The cross of the diagonals also works for a quad that is not quite flat. For a flat quad
		// its length is twice the area.
		b.sub(face[3], face[1]);
		n.cross(a, b);
		return n;
	}

	/** @return whether the point lies in the convex solid the faces enclose (on a face counts) */
	public static boolean isInside(List<Point3d[]> faces, Point3d centre, Point3d p) {
		final Vector3d d = new Vector3d();
		for (Point3d[] face : faces) {
			final Vector3d n = getNormal(face, centre);
			d.sub(p, face[0]);
			// The tolerance scales with the lengths, so points a hair outside at any model size
			// count as inside.
			if (n.dot(d) > 1e-9 * n.length() * d.length())
				return false;
		}
		return true;
	}

	/** @return the bounds of the object's geometry, in model length units */
	public static thunderheadeng.units.UnitAABox getUnitBounds(IPyroGeomSrc obj) {
		// The bounds are of the local geometry.
		final thunderheadeng.geometry.AABox box = obj.getGeom().getBoundingBox(new thunderheadeng.geometry.AABox());
		return new thunderheadeng.units.UnitAABox(
			new thunderheadeng.units.UnitPoint3D(box.getMin(), eltabex.geom.Geometry.LU),
			new thunderheadeng.units.UnitPoint3D(box.getMax(), eltabex.geom.Geometry.LU));
	}
}
