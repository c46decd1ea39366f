package eltabex.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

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
		if (isClosed(parts) && !(clean && !params.test(GEOMValidateParams.TEST)))
			return new Pair<>(geom, IntUnaryOperator.identity());
		if (!clean || parts == null)
			return null;

		final List<IGeom> kept = new ArrayList<>();
		final List<Integer> faceMap = new ArrayList<>();
		int oldFace = 0;
		for (IGeom part : parts) {
			final int nfaces = part.getNumPrims(1);
			final boolean keep = isSolid(part)
				|| nfaces > 0 && !params.test(GEOMValidateParams.REMOVE_VESTIGIAL);
			if (keep) {
				kept.add(part);
				for (int m = 0; m < nfaces; m++)
					faceMap.add(oldFace + m);
			}
			oldFace += nfaces;
		}
		if (kept.isEmpty() || !isClosed(kept) && !params.test(GEOMValidateParams.KEEP_FAILED_CLEANUP))
			return null;

		final int[] map = faceMap.stream().mapToInt(Integer::intValue).toArray();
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
		for (T value : values)
			if (!Objects.equals(value, values[0]))
				return values;
		return values.length > 1 ? Arrays.copyOf(values, 1) : values;
	}

	/** @return the parts of the geometry in face order; null when it holds a kind not known here */
	public static List<IGeom> getParts(IGeom geom) {
		if (!(geom instanceof GeomGroup))
			return List.of(geom);
		final List<IGeom> parts = thunderheadeng.geometry.objs.GeomUtil.explode(geom, PART_TYPES);
		final int partPrims = parts.stream().mapToInt(p -> p.getNumPrims(7)).sum();
		return partPrims == geom.getNumPrims(7) ? parts : null;
	}

	/** @return whether there are parts and every one is a closed solid */
	private static boolean isClosed(List<IGeom> parts) {
		return parts != null && !parts.isEmpty() && parts.stream().allMatch(GeomUtil::isSolid);
	}

	private static boolean isSolid(IGeom part) {
		return Arrays.stream(SOLID_TYPES).anyMatch(type -> type.isInstance(part));
	}

	// ---- fds ----
	/** @return the bounds of the object's geometry, in model length units */
	public static thunderheadeng.units.UnitAABox getUnitBounds(IPyroGeomSrc obj) {
		final thunderheadeng.geometry.AABox box = obj.getGeom().getBoundingBox(new thunderheadeng.geometry.AABox());
		return new thunderheadeng.units.UnitAABox(
			new thunderheadeng.units.UnitPoint3D(box.getMin(), eltabex.geom.Geometry.LU),
			new thunderheadeng.units.UnitPoint3D(box.getMax(), eltabex.geom.Geometry.LU));
	}
}
