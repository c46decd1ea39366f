package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Vent;

import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.util.Pair;

/** Utilities for meshes */
public final class GridUtil {
	
	private GridUtil() {
	}
	
	/** The six boundary faces of a mesh, in the order of the faces of a box */
	public enum GridFace {
		/** The face at the smallest x */
		XMIN(0, false),
		/** The face at the largest x */
		XMAX(0, true),
		/** The face at the smallest y */
		YMIN(1, false),
		/** The face at the largest y */
		YMAX(1, true),
		/** The face at the smallest z */
		ZMIN(2, false),
		/** The face at the largest z */
		ZMAX(2, true);
		
		/** The axis the face is normal to (0 x, 1 y, 2 z) */
		private final int d_axis;
		
		/** Whether the face is on the largest side of its axis */
		private final boolean d_max;
		
		private GridFace(int axis, boolean max) {
			d_axis = axis;
			d_max = max;
		}
		
		/** Gets the axis the face is normal to (0 x, 1 y, 2 z) */
		public int getAxis() {
			return d_axis;
		}
		
		/** Gets whether the face is on the largest side of its axis (its normal points along +axis) */
		public boolean isMax() {
			return d_max;
		}
		
		/** Gets the face a boundary rectangle lies on: a rectangle facing outwards is flipped on the min side */
		private static GridFace of(AARectangle face) {
			// The index is 2 * axis plus 1 when not flipped. A flipped rectangle on axis 1 gives
			// 2, which is YMIN, and an unflipped one on axis 2 gives 5, which is ZMAX. This relies
			// on the order of the constants.
			return values()[2 * face.d_plane + (face.flipped ? 0 : 1)];
		}
	}
	
	/**
	 * Constructs vents of the given surface that cover the exterior boundary of each mesh on the
	 * given faces: the parts no other mesh of the boundaries touches (see
	 * {@link GridMergeUtil#mergeGrids}). A mesh missing from the boundaries counts as alone.
	 * 
	 * @return the new vents of each mesh that gets any, in the order of the meshes; the vents are
	 *         part of no model
	 */
	public static List<Pair<Grid, List<Vent>>> constructVents(Collection<? extends Grid> grids,
		Map<Grid, GridMergeUtil.BoundaryInfo> boundaries, Surface surf, GridFace... faces) {
		// With no faces given, nothing is wanted and the result is empty.
		List<GridFace> wanted = List.of(faces);
		List<Pair<Grid, List<Vent>>> result = new ArrayList<>();
		for (Grid grid : grids) {
			GridMergeUtil.BoundaryInfo info = boundaries.get(grid);
			if (info == null)
				info = GridMergeUtil.mergeGrids(List.of(grid), List.of()).faces.get(grid);
			// An EnumMap iterates in GridFace order, so vents come XMIN through ZMAX whatever
			// order the rectangles had.
			Map<GridFace, List<AARectangle>> byFace = new EnumMap<>(GridFace.class);
			for (AARectangle rect : info.faces) {
				GridFace face = GridFace.of(rect);
				if (wanted.contains(face))
					byFace.computeIfAbsent(face, f -> new ArrayList<>()).add(rect);
			}
			List<Vent> vents = new ArrayList<>();
			byFace.forEach((face, rects) -> {
				for (int r = 0; r < rects.size(); r++) {
					// FDS names mesh boundaries XMIN ... ZMAX; pieces of one face are numbered
					String name = grid.getName() + " " + face.name()
						+ (rects.size() > 1 ? " " + (r + 1) : "");
					vents.add(new Vent(name, surf, rects.get(r)));
				}
			});
			// Meshes with no wanted boundary left are left out of the result.
			if (!vents.isEmpty())
				result.add(new Pair<>(grid, vents));
		}
		return result;
	}
}
