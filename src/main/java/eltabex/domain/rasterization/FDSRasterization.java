package eltabex.domain.rasterization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSObject;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.BlockGeom;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.WallGeom;

/**
 * Converts the model's FDS objects to blocks that follow the cells of its enabled meshes, under the
 * model's options. An object fills the cells whose centres lie in one of its solid parts (a box, or a
 * block, extruded polygon or wall turned any way); a
 * part thinner than a cell fills the one cell it lies in where the object thickens, otherwise it
 * becomes a flat block on the nearest cell boundary (and nothing when it is thinner than a cell in
 * two directions). Adjacent cells whose faces take the same properties are joined into boxes.
 */
public class FDSRasterization implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The kinds of geometry a part of an object's geometry can be, those with faces. */
	private static final Class<?>[] PART_TYPES = {
		AABoxGeom.class, BlockGeom.class, ExtrudedPoly.class, WallGeom.class, Quad.class,
		AARectangle.class
	};

	private final PyroMod d_mod;
	private RasterizationOptions d_options = new RasterizationOptions();

	public FDSRasterization(PyroMod mod) {
		d_mod = mod;
	}

	public RasterizationOptions getRastOptions() {
		return d_options;
	}

	public void setRastOptions(RasterizationOptions options) {
		d_options = options;
		d_mod.changedEvt(PyroMod.EVT_CHANGED);
	}

	/**
	 * @return the conversions of the objects that can be converted: one per object, or, where the
	 *         options merge identical objects, one per set of identical objects
	 */
	public FDSObjectRasterization[] rasterize(Collection<? extends FDSObject> objs) {
		// Each group is non-empty and is matched by its first object; the first object also
		// supplies the generator of the group's conversion.
		List<List<Source>> groups = new ArrayList<>();
		for (FDSObject obj : objs) {
			Source src = Source.of(obj);
			if (src == null) continue;
			// Without merging, every object ends up in a group of its own.
			List<Source> group = d_options.mergeIdentical
				? groups.stream().filter(g -> g.get(0).isIdentical(src)).findFirst().orElse(null) : null;
			if (group == null) groups.add(group = new ArrayList<>());
			group.add(src);
		}
		List<Grid> grids = getGrids();
		return groups.stream().map(g -> rasterize(grids, g)).toArray(FDSObjectRasterization[]::new);
	}

	/** @return the conversion of the object, null when it is not converted to blocks */
	public FDSObjectRasterization rasterize(FDSObject obj) {
		Source src = Source.of(obj);
		return src == null ? null : rasterize(getGrids(), List.of(src));
	}

	private List<Grid> getGrids() {
		// Meshes with no cells are left out, so the cell size in getRange never divides by a zero
		// count.
		return d_mod.getGridManager().flatten(Grid.class).stream()
			.filter(g -> g.isEnabled() && g.getCellCount() > 0).toList();
	}

	private FDSObjectRasterization rasterize(List<Grid> grids, List<Source> group) {
		List<AABoxGeom> blocks = new ArrayList<>();
		List<FaceProps> faces = new ArrayList<>();
		for (Grid grid : grids) {
			new GridCells(grid).addBlocks(group, blocks, faces);
		}
		Source first = group.get(0);
		return new FDSObjectRasterization(group.stream().map(s -> s.obj).toList(),
			first.props.getFragGenerator(d_options), blocks, faces);
	}

	/**
	 * A part of an object's geometry: its box, the properties of its blocks' faces, by direction,
	 * and the faces of a solid not lined up with the axes (null for a box or a flat part).
	 */
	private record Part(AABox box, List<FaceProps> faces, List<Point3d[]> solid) {
	}

	/**
	 * Cells, [lo, hi) per axis, with the properties of the faces of their blocks, by direction, and
	 * the test of which of them are filled (null: all).
	 */
	private record CellRange(int[] range, List<FaceProps> faces, Predicate<int[]> filled) {
	}

	/** An object to convert, with its parts. */
	private record Source(FDSObject obj, IFDSObjProps props, List<Part> parts) {
		/** @return the object with its parts, null when it is not converted to blocks */
		static Source of(FDSObject obj) {
			IFDSObjProps props = obj.getFragGenerator();
			if (props == null) return null;
			IGeom geom = obj.getGeom().flatten().getLocalGeom();
			List<IGeom> geoms = new ArrayList<>();
			// a wall's segments, each a block of its own
			for (IGeom g : thunderheadeng.geometry.objs.GeomUtil.<IGeom>explode(geom, PART_TYPES))
				geoms.addAll(g instanceof WallGeom wall ? GeomUtil.getBlocks(wall) : List.of(g));
			// a kind of geometry not known here: the whole geometry as one part
			if (geoms.stream().mapToInt(g -> g.getNumPrims(1)).sum() != geom.getNumPrims(1)) {
				geoms = List.of(geom);
			}
			List<Part> parts = new ArrayList<>();
			// This is the number of the part's first face among the object's faces; for example,
			// with two boxes, faces 0 to 5 and then 6 to 11.
			int face = 0;
			for (IGeom g : geoms) {
				// a box's faces go to the blocks' faces of the same direction, otherwise its first face to all
				List<FaceProps> faces = new ArrayList<>(6);
				for (int dir = 0; dir < 6; dir++) {
					faces.add(props.getFace(g instanceof AABoxGeom ? face + dir : face));
				}
				parts.add(new Part(g.getBoundingBox(new AABox()), faces,
					g instanceof AABoxGeom ? null : GeomUtil.getFaces(g)));
				face += g.getNumPrims(1);
			}
			return new Source(obj, props, parts);
		}

		/**
		 * @return whether the objects are of the same kind and state and their faces take the same
		 *         properties
		 */
		boolean isIdentical(Source other) {
			// The faces are compared as sets, so neither their count nor which face takes which
			// properties counts.
			return obj.getClass() == other.obj.getClass() && obj.isEnabled() == other.obj.isEnabled()
				&& getFaces().equals(other.getFaces());
		}

		private Set<FaceProps> getFaces() {
			Set<FaceProps> faces = new HashSet<>();
			parts.forEach(p -> faces.addAll(p.faces));
			return faces;
		}
	}

	/** The cells of one mesh and the blocks the parts of objects give in them. */
	private static class GridCells {
		private final Point3d d_min, d_max;
		private final int[] d_ijk;

		GridCells(Grid grid) {
			AABox bounds = grid.getBounds();
			d_min = bounds.getMin();
			d_max = bounds.getMax();
			d_ijk = grid.getIJK();
		}

		/** Adds the blocks of the cells the objects' parts fill, with six faces' properties each. */
		void addBlocks(List<Source> group, List<AABoxGeom> blocks, List<FaceProps> faces) {
			// flat parts become blocks as they are (none where they would have no area); the
			// others mark the cells they fill
			List<CellRange> solids = new ArrayList<>();
			for (Source src : group) {
				for (Part part : src.parts) {
					int[] r = getRange(part.box, src.props.thickenEnabled());
					if (r == null) continue;
					// Only without thickening can lo equal hi. With one flat axis the part is a
					// flat block; with two or three it has no area and gives nothing.
					int flat = (r[0] == r[3] ? 1 : 0) + (r[1] == r[4] ? 1 : 0) + (r[2] == r[5] ? 1 : 0);
					if (flat == 0) {
						solids.add(new CellRange(r, part.faces, inside(part)));
					} else if (flat == 1) {
						blocks.add(newBlock(r));
						faces.addAll(part.faces);
					}
				}
			}
			// Cells needs at least one range, or its bounds stay at their starting values.
			if (solids.isEmpty()) return;
			Cells cells = new Cells(solids);
			List<List<FaceProps>> marks = new ArrayList<>();
			Map<List<FaceProps>, Integer> markOf = new HashMap<>();
			for (CellRange solid : solids) {
				// Marks start at 1 because 0 means empty. Equal face lists share a mark, so cells
				// of different parts with the same faces can join. Where parts overlap, the later
				// part's mark wins.
				cells.fill(solid.range, markOf.computeIfAbsent(solid.faces, f -> {
					marks.add(f);
					return marks.size();
				}), solid.filled);
			}
			cells.join((r, mark) -> {
				blocks.add(newBlock(r));
				// Marks are numbered from 1, so mark m is at index m - 1.
				faces.addAll(marks.get(mark - 1));
			});
		}

		/**
		 * @return the test whether a cell's centre lies in the part's solid, null for a box; along an
		 *         axis where the part is thinner than a cell, its middle stands for the cell's centre
		 */
		private Predicate<int[]> inside(Part part) {
			if (part.solid == null) return null;
			Point3d centre = GeomUtil.getCentre(part.solid);
			double[] min = new double[3], max = new double[3];
			part.box.getMin().get(min);
			part.box.getMax().get(max);
			return cell -> {
				double[] p = new double[3];
				for (int axis = 0; axis < 3; axis++) {
					p[axis] = (coord(axis, cell[axis]) + coord(axis, cell[axis] + 1)) / 2;
					// A cell centre outside the part's box along an axis is moved to the box's
					// middle. For example, a part spanning z 0.02 to 0.04 in the cell 0 to 0.1 is
					// tested at z 0.03, not 0.05.
					if (p[axis] < min[axis] || p[axis] > max[axis]) p[axis] = (min[axis] + max[axis]) / 2;
				}
				return GeomUtil.isInside(part.solid, centre, new Point3d(p));
			};
		}

		/**
		 * @return the cells the box fills, [lo, hi) per axis (lo == hi: a flat block on boundary
		 *         lo), null if none
		 */
		private int[] getRange(AABox box, boolean thicken) {
			int[] range = new int[6];
			Point3d min = box.getMin(), max = box.getMax();
			for (int axis = 0; axis < 3; axis++) {
				double g0 = get(d_min, axis), g1 = get(d_max, axis);
				int n = d_ijk[axis];
				// n > 0, because getGrids drops empty meshes.
				double cell = (g1 - g0) / n;
				// the cells whose centres lie in [min, max)
				int lo = clamp(Math.ceil((get(min, axis) - g0) / cell - 0.5), n);
				int hi = clamp(Math.ceil((get(max, axis) - g0) / cell - 0.5), n);
				if (hi <= lo) {
					// thinner than a cell: taken where its middle lies in the mesh
					double mid = (get(min, axis) + get(max, axis)) / 2;
					// If the middle is outside this mesh, the whole part gives nothing here.
					if (mid < g0 || mid > g1) return null;
					// Thickening takes the cell holding the middle, capped at n - 1 for a middle
					// on the upper mesh boundary. Otherwise it takes the nearest boundary, 0..n;
					// rint rounds a half to even. For example, with cell 1: mid 2.3 gives cell [2,
					// 3) or boundary 2, and mid 2.5 gives boundary 2.
					lo = thicken ? Math.min(clamp(Math.floor((mid - g0) / cell), n), n - 1)
						: clamp(Math.rint((mid - g0) / cell), n);
					hi = thicken ? lo + 1 : lo;
				}
				range[axis] = lo;
				range[axis + 3] = hi;
			}
			return range;
		}

		private AABoxGeom newBlock(int[] r) {
			return new AABoxGeom(new Point3d(coord(0, r[0]), coord(1, r[1]), coord(2, r[2])),
				new Point3d(coord(0, r[3]), coord(1, r[4]), coord(2, r[5])));
		}

		/** @return the coordinate of cell boundary number ix along the axis */
		private double coord(int axis, int ix) {
			double g0 = get(d_min, axis);
			// The same ix always gives the same coordinate, so neighbouring blocks meet exactly.
			return g0 + (get(d_max, axis) - g0) * ix / d_ijk[axis];
		}

		private static int clamp(double ix, int n) {
			// The value is always clamped to [0, n]; its inputs are already whole numbers.
			return (int) Math.max(0, Math.min(n, ix));
		}

		private static double get(Point3d p, int axis) {
			return axis == 0 ? p.x : axis == 1 ? p.y : p.z;
		}
	}

	/**
	 * Marks of cells, over the smallest range of cells that holds the given ranges: a mark greater
	 * than 0 says which faces' properties the cell takes, 0 that it is empty.
	 */
	private static class Cells {
		/**
		 * lo starts at the maximum so min takes the first range's value; hi can start at 0 because
		 * ranges are never negative.
		 */
		private final int[] d_lo = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
		private final int[] d_hi = new int[3];
		private final int[] d_marks;

		Cells(List<CellRange> ranges) {
			for (CellRange cr : ranges) {
				int[] r = cr.range;
				for (int axis = 0; axis < 3; axis++) {
					d_lo[axis] = Math.min(d_lo[axis], r[axis]);
					d_hi[axis] = Math.max(d_hi[axis], r[axis + 3]);
				}
			}
			// The marks cover only the bounding range of the solids, with i varying fastest (see
			// index).
			d_marks = new int[(d_hi[0] - d_lo[0]) * (d_hi[1] - d_lo[1]) * (d_hi[2] - d_lo[2])];
		}

		/** Gives every cell of the range, [lo, hi) per axis, that passes the test (null: all) the mark. */
		void fill(int[] r, int mark, Predicate<int[]> filled) {
			for (int k = r[2]; k < r[5]; k++) {
				for (int j = r[1]; j < r[4]; j++) {
					for (int i = r[0]; i < r[3]; i++) {
						if (filled == null || filled.test(new int[] { i, j, k }))
							d_marks[index(i, j, k)] = mark;
					}
				}
			}
		}

		/**
		 * Joins the marked cells into boxes of cells of one mark, each grown from its first cell
		 * along i, then j, then k, and hands each box with its mark on.
		 */
		void join(BiConsumer<int[], Integer> boxes) {
			for (int k = d_lo[2]; k < d_hi[2]; k++) {
				for (int j = d_lo[1]; j < d_hi[1]; j++) {
					for (int i = d_lo[0]; i < d_hi[0]; i++) {
						int mark = d_marks[index(i, j, k)];
						if (mark == 0) continue;
						// Boxes grow greedily along i, then j, then k; this does not guarantee the
						// fewest boxes.
						int[] r = { i, j, k, i + 1, j + 1, k + 1 };
						for (int axis = 0; axis < 3; axis++) {
							while (r[axis + 3] < d_hi[axis] && isMarked(r, axis, mark)) {
								r[axis + 3]++;
							}
						}
						// Clearing the box keeps its cells from starting another box later in the
						// scan.
						fill(r, 0, null);
						boxes.accept(r, mark);
					}
				}
			}
		}

		/** @return whether every cell of the layer just past the range along the axis has the mark */
		private boolean isMarked(int[] r, int axis, int mark) {
			int[] layer = r.clone();
			layer[axis] = r[axis + 3];
			layer[axis + 3] = r[axis + 3] + 1;
			for (int k = layer[2]; k < layer[5]; k++) {
				for (int j = layer[1]; j < layer[4]; j++) {
					for (int i = layer[0]; i < layer[3]; i++) {
						if (d_marks[index(i, j, k)] != mark) return false;
					}
				}
			}
			return true;
		}

		private int index(int i, int j, int k) {
			return ((k - d_lo[2]) * (d_hi[1] - d_lo[1]) + j - d_lo[1]) * (d_hi[0] - d_lo[0]) + i - d_lo[0];
		}
	}
}
