package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.vecmath.Point3d;

import eltabex.domain.geom.Vent;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.util.LinkedIdentityHashMap;

/**
 * Merges touching meshes into one boundary: the faces of each mesh that lie on the outside of
 * the set of meshes (where FDS puts its default surface) and the edges where that outside bends.
 * All coordinates are in model length units.
 */
public final class GridMergeUtil {
	
	/** The distance under which two coordinates count as the same */
	private static final double EPS = 1e-6;
	
	private GridMergeUtil() {
	}
	
	/** The outside boundary of one mesh */
	public static class BoundaryInfo {
		/**
		 * The parts of the mesh's faces that no other mesh touches and no vent covers, each facing
		 * out of the mesh (flipped on the min side of its axis)
		 */
		public final List<AARectangle> faces;
		
		/** The parts of the mesh's edges where the boundary of the merged meshes bends */
		public final List<LineSeg> boundaryEdges;
		
		BoundaryInfo(List<AARectangle> faces, List<LineSeg> boundaryEdges) {
			this.faces = faces;
			this.boundaryEdges = boundaryEdges;
		}
	}
	
	/** The result of merging meshes */
	public static class MergedGrids {
		/** The boundary of each mesh, by identity, in the order of the meshes */
		public final Map<Grid, BoundaryInfo> faces = new LinkedIdentityHashMap<>();
	}
	
	/**
	 * Merges the given meshes: finds the boundary faces of each that are shared with no other of
	 * them, cut by the given vents where those lie on the faces, and the edges of the merged
	 * outline. Disabled vents are ignored; the meshes are taken as given.
	 */
	public static MergedGrids mergeGrids(Collection<? extends Grid> grids,
		Collection<? extends Vent> vents) {
		List<Box> boxes = new ArrayList<>();
		for (Grid grid : grids)
			boxes.add(new Box(grid.getMin(), grid.getMax()));
		List<Box> flats = new ArrayList<>();
		for (Vent vent : vents) {
			AABox bounds = vent.getBounds();
			if (vent.isEnabled() && bounds.isValid())
				flats.add(new Box(bounds.getMin(), bounds.getMax()));
		}
		MergedGrids result = new MergedGrids();
		// g pairs each mesh with the box built from it in the first loop, so grids must iterate in
		// the same order both times.
		int g = 0;
		for (Grid grid : grids) {
			Box box = boxes.get(g++);
			// The whole list of boxes is passed, this one included. getFaces skips it by identity,
			// and getEdges needs it to fill the quarters on its own side.
			result.faces.put(grid, new BoundaryInfo(getFaces(box, boxes, flats), getEdges(box, boxes)));
		}
		return result;
	}
	
	/** Gets the parts of the box's faces outside the other boxes and off the flat boxes */
	private static List<AARectangle> getFaces(Box box, List<Box> boxes, List<Box> flats) {
		List<AARectangle> faces = new ArrayList<>();
		for (GridUtil.GridFace face : GridUtil.GridFace.values()) {
			// u and v are the next two axes after p, cyclically. For example, p = 1 (y) gives u =
			// 2 (z) and v = 0 (x), and rect(u, v) uses that order.
			int p = face.getAxis(), u = (p + 1) % 3, v = (p + 2) % 3;
			double at = face.isMax() ? box.max[p] : box.min[p];
			List<double[]> region = new ArrayList<>();
			region.add(box.rect(u, v));
			for (Box other : boxes) {
				// another mesh covers the face where it reaches across it to the outside
				boolean across = face.isMax() ? other.min[p] <= at + EPS && other.max[p] > at + EPS
					: other.max[p] >= at - EPS && other.min[p] < at - EPS;
				if (other != box && across)
					region = subtract(region, other.rect(u, v));
			}
			// Only a vent that is flat along p (thinner than EPS) and lies in the face's plane
			// cuts the face; any other vent leaves it whole.
			for (Box flat : flats)
				if (flat.max[p] - flat.min[p] < EPS && Math.abs(flat.min[p] - at) < EPS)
					region = subtract(region, flat.rect(u, v));
			for (double[] r : region)
				faces.add(new AARectangle(p, at, r[0], r[1], r[2], r[3], !face.isMax()));
		}
		return faces;
	}
	
	/** Gets the parts of the box's edges where the union of the boxes bends */
	private static List<LineSeg> getEdges(Box box, List<Box> boxes) {
		List<LineSeg> edges = new ArrayList<>();
		// Probes sit 1e-4 from the edge, well beyond EPS, so a box that ends exactly on the edge's
		// plane fills only its own side.
		double off = EPS * 100;
		for (int a = 0; a < 3; a++) {
			int b = (a + 1) % 3, c = (a + 2) % 3;
			// the other boxes' ends split the edge into pieces on which the bend does not change
			TreeSet<Double> cuts = new TreeSet<>(List.of(box.min[a], box.max[a]));
			for (Box other : boxes)
				for (double t : new double[] { other.min[a], other.max[a] })
					if (t > box.min[a] + EPS && t < box.max[a] - EPS)
						cuts.add(t);
			for (double atB : new double[] { box.min[b], box.max[b] })
				for (double atC : new double[] { box.min[c], box.max[c] }) {
					Double start = null;
					double end = box.min[a];
					// Excluding min leaves the interior cuts and then max, so each step is one
					// piece from the previous cut (end) to t1.
					for (double t1 : cuts.tailSet(box.min[a], false)) {
						double t0 = end;
						end = t1;
						// the four quarters around the edge: it is seen unless exactly two
						// neighbouring quarters are filled
						boolean[] filled = new boolean[4];
						int count = 0;
						for (int q = 0; q < 4; q++) {
							double[] pt = new double[3];
							pt[a] = (t0 + t1) / 2;
							// Bit 0 of q picks the side along b and bit 1 the side along c, so
							// quarters 0 and 3 are diagonal, as are 1 and 2.
							pt[b] = atB + ((q & 1) == 0 ? -off : off);
							pt[c] = atC + ((q & 2) == 0 ? -off : off);
							for (Box other : boxes)
								filled[q] |= other.contains(pt);
							count += filled[q] ? 1 : 0;
						}
						// Equal filled[0] and filled[3] with two filled means the two are
						// diagonal, which is a bend. Two neighbours make a flat face, and four
						// make the inside.
						boolean bend = count == 1 || count == 3 || count == 2 && filled[0] == filled[3];
						// Pieces that bend in a row join into one segment that starts at the first
						// of them.
						if (bend && start == null)
							start = t0;
						if (!bend && start != null) {
							edges.add(edge(a, start, t0, b, atB, c, atC));
							start = null;
						}
					}
					// A run still open at the last cut ends at box.max[a].
					if (start != null)
						edges.add(edge(a, start, end, b, atB, c, atC));
				}
		}
		return edges;
	}
	
	/** Makes the edge along axis a from t0 to t1 at the given coordinates of the other axes */
	private static LineSeg edge(int a, double t0, double t1, int b, double atB, int c, double atC) {
		double[] p1 = new double[3], p2 = new double[3];
		p1[a] = t0;
		p2[a] = t1;
		p1[b] = p2[b] = atB;
		p1[c] = p2[c] = atC;
		return new LineSeg(new Point3d(p1), new Point3d(p2));
	}
	
	/**
	 * Subtracts the rectangle cut (x0, y0, x1, y1) from the region of disjoint rectangles, leaving
	 * disjoint rectangles
	 */
	private static List<double[]> subtract(List<double[]> region, double[] cut) {
		List<double[]> result = new ArrayList<>();
		for (double[] r : region) {
			// A cut that only touches r, or overlaps it by less than EPS, leaves r whole.
			if (cut[0] >= r[2] - EPS || cut[2] <= r[0] + EPS || cut[1] >= r[3] - EPS
				|| cut[3] <= r[1] + EPS) {
				result.add(r);
				continue;
			}
			double y0 = Math.max(r[1], cut[1]), y1 = Math.min(r[3], cut[3]);
			// Full-width strips go below and above the cut, and left and right pieces span only
			// y0..y1, so the pieces stay disjoint. For example, r = (0,0,4,4) minus (1,1,2,2)
			// gives (0,0,4,1), (0,2,4,4), (0,1,1,2) and (2,1,4,2).
			if (cut[1] > r[1] + EPS)
				result.add(new double[] { r[0], r[1], r[2], cut[1] });
			if (cut[3] < r[3] - EPS)
				result.add(new double[] { r[0], cut[3], r[2], r[3] });
			if (cut[0] > r[0] + EPS)
				result.add(new double[] { r[0], y0, cut[0], y1 });
			if (cut[2] < r[2] - EPS)
				result.add(new double[] { cut[2], y0, r[2], y1 });
		}
		return result;
	}
	
	/** An axis-aligned box by its corners' coordinates */
	private static class Box {
		final double[] min = new double[3], max = new double[3];
		
		Box(Point3d min, Point3d max) {
			min.get(this.min);
			max.get(this.max);
		}
		
		/** Gets the box's extent across axes u and v as (u0, v0, u1, v1) */
		double[] rect(int u, int v) {
			return new double[] { min[u], min[v], max[u], max[v] };
		}
		
		/** Gets whether the point lies strictly inside the box */
		boolean contains(double[] pt) {
			for (int a = 0; a < 3; a++)
				if (pt[a] <= min[a] || pt[a] >= max[a])
					return false;
			return true;
		}
	}
}
