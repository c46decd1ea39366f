package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.geom.Geometry;

import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.LinkedIdentityHashMap;

/**
 * Applies the mesh refinement zones (GridRefinement) to the meshes: each enabled mesh that an
 * enabled zone overlaps is split into boxes of whole cells, and the boxes inside a zone get their
 * cells divided by the zone's multiplier (the largest one where zones overlap). The results are
 * the meshes FDS is given, new objects that are part of no model.
 */
public final class RefinementZoneUtil {
	
	/** The tolerance, in cells, under which a zone's bound counts as lying on a cell boundary */
	private static final double CELL_EPS = 1e-6;
	
	private RefinementZoneUtil() {
	}
	
	/** The meshes that result from one mesh or one refinement zone */
	public record RefinementTree(IGridObj grid, List<Grid> leaves) {
		/** Streams the resulting meshes */
		public Stream<Grid> streamLeaves() {
			return leaves.stream();
		}
	}
	
	/** The meshes that result from refining the model's meshes */
	public static class RefinementResults {
		/** All resulting meshes, in the order of the model's meshes */
		private final List<Grid> d_leaves = new ArrayList<>();
		
		/** The results of each enabled mesh and zone, by identity */
		private final Map<IGridObj, RefinementTree> d_trees = new LinkedIdentityHashMap<>();
		
		/** Streams all resulting meshes, each a new object (also where a mesh is not refined) */
		public Stream<Grid> streamLeaves() {
			return d_leaves.stream();
		}
		
		/** Streams the results of each enabled mesh and then of each enabled zone */
		public Stream<RefinementTree> streamParents() {
			return d_trees.values().stream();
		}
		
		/** Gets the results of the given mesh or zone; none for an object that was not refined */
		public RefinementTree getTree(IGridObj obj) {
			RefinementTree tree = d_trees.get(obj);
			return tree != null ? tree : new RefinementTree(obj, List.of());
		}
	}
	
	/**
	 * Refines the enabled meshes of the model by its enabled refinement zones, all at once.
	 * 
	 * @param warnings receives problems found while refining; there are none to report, since
	 *        every zone is grown to whole cells of the meshes it overlaps and a zone that overlaps
	 *        no enabled mesh simply has no effect
	 */
	public static <W> RefinementResults refineMeshesNoInterrupt(PyroMod mod, Consumer<W> warnings) {
		GridList gridList = mod.getGridManager();
		// Disabled meshes and zones are left out, so getTree gives them an empty tree.
		return refine(gridList.flatten(Grid.class, Grid::isEnabled),
			gridList.flatten(GridRefinement.class, GridRefinement::isEnabled));
	}
	
	/** Refines the meshes by the zones */
	static RefinementResults refine(Collection<Grid> grids, Collection<GridRefinement> zones) {
		RefinementResults results = new RefinementResults();
		Map<GridRefinement, List<Grid>> zoneLeaves = new LinkedIdentityHashMap<>();
		// Each enabled zone gets a tree, with no leaves when it refines nothing.
		for (GridRefinement zone : zones)
			zoneLeaves.put(zone, new ArrayList<>());
		for (Grid grid : grids) {
			List<Grid> leaves = refine(grid, zones, zoneLeaves);
			results.d_leaves.addAll(leaves);
			results.d_trees.put(grid, new RefinementTree(grid, leaves));
		}
		// Zone trees go in after all mesh trees, so streamParents gives meshes first.
		zoneLeaves.forEach((zone, leaves) -> results.d_trees.put(zone, new RefinementTree(zone, leaves)));
		return results;
	}
	
	/**
	 * Splits one mesh by the zones that overlap it, adding the refined pieces to the zones that
	 * hold them
	 */
	private static List<Grid> refine(Grid grid, Collection<GridRefinement> zones,
		Map<GridRefinement, List<Grid>> zoneLeaves) {
		double[] min = new double[3], max = new double[3], cell = new double[3];
		grid.getMin().get(min);
		grid.getMax().get(max);
		int[] ijk = grid.getIJK();
		for (int a = 0; a < 3; a++)
			cell[a] = (max[a] - min[a]) / ijk[a];
		
		// each zone's overlap with the mesh, grown to whole cells: lo, hi per axis, multiplier
		List<int[]> ranges = new ArrayList<>();
		List<GridRefinement> rangeZones = new ArrayList<>();
		for (GridRefinement zone : zones) {
			double[] zMin = new double[3], zMax = new double[3];
			zone.getMinPoint().getPoint3dValue(Geometry.LU).get(zMin);
			zone.getMaxPoint().getPoint3dValue(Geometry.LU).get(zMax);
			int[] range = new int[7];
			boolean overlaps = true;
			for (int a = 0; a < 3; a++) {
				// The bounds are in cells from the mesh's min, with a reversed zone put in order.
				double lo = (Math.min(zMin[a], zMax[a]) - min[a]) / cell[a];
				double hi = (Math.max(zMin[a], zMax[a]) - min[a]) / cell[a];
				// The range grows outwards to whole cells and is clamped to [0, ijk). With cells
				// of 0.2 and a zone from 0.31 to 0.9, lo = 1.55 and hi = 4.5 give cells 1 up to 5.
				// CELL_EPS keeps a bound within rounding of a cell boundary from taking one more
				// cell.
				range[a] = (int) Math.max(0, Math.floor(lo + CELL_EPS));
				range[a + 3] = (int) Math.min(ijk[a], Math.ceil(hi - CELL_EPS));
				// A zone that only touches the mesh's face gives lo equal to hi and no overlap.
				overlaps &= range[a] < range[a + 3];
			}
			range[6] = zone.getRefinementAmount().getCellMultiplier();
			if (overlaps) {
				ranges.add(range);
				rangeZones.add(zone);
			}
		}
		if (ranges.isEmpty())
			return List.of(grid.clone());
		
		// the zones' bounds cut the mesh into blocks; each block takes the largest multiplier
		int[][] cuts = new int[3][];
		for (int a = 0; a < 3; a++) {
			// Keeping 0 and ijk makes the blocks cover the whole mesh.
			TreeSet<Integer> axisCuts = new TreeSet<>(List.of(0, ijk[a]));
			for (int[] range : ranges) {
				axisCuts.add(range[a]);
				axisCuts.add(range[a + 3]);
			}
			cuts[a] = axisCuts.stream().mapToInt(Integer::intValue).toArray();
		}
		int nx = cuts[0].length - 1, ny = cuts[1].length - 1, nz = cuts[2].length - 1;
		int[][][] mult = new int[nx][ny][nz];
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {
					mult[x][y][z] = 1;
					// Each range's bounds are cuts, so a block lies wholly inside or wholly
					// outside it. Blocks in no zone keep 1.
					for (int[] range : ranges)
						if (range[0] <= cuts[0][x] && cuts[0][x + 1] <= range[3]
							&& range[1] <= cuts[1][y] && cuts[1][y + 1] <= range[4]
							&& range[2] <= cuts[2][z] && cuts[2][z + 1] <= range[5])
							mult[x][y][z] = Math.max(mult[x][y][z], range[6]);
				}
		
		// joins blocks of one multiplier into boxes: along x, then y, then z
		List<Grid> leaves = new ArrayList<>();
		boolean[][][] used = new boolean[nx][ny][nz];
		// Blocks are taken with x changing fastest; each unused one starts a box grown greedily.
		for (int z0 = 0; z0 < nz; z0++)
			for (int y0 = 0; y0 < ny; y0++)
				for (int x0 = 0; x0 < nx; x0++) {
					if (used[x0][y0][z0])
						continue;
					int m = mult[x0][y0][z0];
					int x1 = x0 + 1, y1 = y0 + 1, z1 = z0 + 1;
					// Each growth step takes a whole slab only if every block in it is unused and
					// has the same multiplier.
					while (x1 < nx && isFree(used, mult, m, x1, x1 + 1, y0, y1, z0, z1))
						x1++;
					while (y1 < ny && isFree(used, mult, m, x0, x1, y1, y1 + 1, z0, z1))
						y1++;
					while (z1 < nz && isFree(used, mult, m, x0, x1, y0, y1, z1, z1 + 1))
						z1++;
					for (int x = x0; x < x1; x++)
						for (int y = y0; y < y1; y++)
							for (int z = z0; z < z1; z++)
								used[x][y][z] = true;
					int[] lo = { cuts[0][x0], cuts[1][y0], cuts[2][z0] };
					int[] hi = { cuts[0][x1], cuts[1][y1], cuts[2][z1] };
					// Pieces are numbered from 1 in the order they are made.
					Grid leaf = newLeaf(grid, leaves.size() + 1, min, max, cell, ijk, lo, hi, m);
					leaves.add(leaf);
					// A refined piece goes to every zone it overlaps, including zones whose own
					// multiplier is lower.
					if (m > 1)
						for (int r = 0; r < ranges.size(); r++)
							if (intersects(ranges.get(r), lo, hi))
								zoneLeaves.get(rangeZones.get(r)).add(leaf);
				}
		return leaves;
	}
	
	/** Gets whether the blocks in the ranges are not used yet and all have the multiplier */
	private static boolean isFree(boolean[][][] used, int[][][] mult, int m, int x0, int x1, int y0,
		int y1, int z0, int z1) {
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				for (int z = z0; z < z1; z++)
					if (used[x][y][z] || mult[x][y][z] != m)
						return false;
		return true;
	}
	
	/** Gets whether the zone's cell range and the box of cells [lo, hi) share cells */
	private static boolean intersects(int[] range, int[] lo, int[] hi) {
		for (int a = 0; a < 3; a++)
			if (range[a] >= hi[a] || range[a + 3] <= lo[a])
				return false;
		return true;
	}
	
	/**
	 * Makes the piece number n of the mesh: the cells [lo, hi), each divided by the multiplier
	 * along every axis
	 */
	private static Grid newLeaf(Grid grid, int n, double[] min, double[] max, double[] cell,
		int[] ijk, int[] lo, int[] hi, int mult) {
		double[] pMin = new double[3], pMax = new double[3];
		for (int a = 0; a < 3; a++) {
			// the mesh's own bounds are kept exactly where the piece reaches them
			pMin[a] = lo[a] == 0 ? min[a] : min[a] + lo[a] * cell[a];
			pMax[a] = hi[a] == ijk[a] ? max[a] : min[a] + hi[a] * cell[a];
		}
		Grid leaf = grid.clone();
		leaf.setName(grid.getName() + "-" + n);
		leaf.setBounds(new UnitPoint3D(new Point3d(pMin), Geometry.LU),
			new UnitPoint3D(new Point3d(pMax), Geometry.LU));
		// For example, 3 cells with a multiplier of 2 give 6.
		leaf.setIJK((hi[0] - lo[0]) * mult, (hi[1] - lo[1]) * mult, (hi[2] - lo[2]) * mult);
		return leaf;
	}
}
