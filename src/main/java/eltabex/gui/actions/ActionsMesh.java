package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import eltabex.EltaBex;
import eltabex.EltaBexSelectionModel;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridRefinement;
import eltabex.domain.IGridObj;
import eltabex.domain.RefinementZoneUtil;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.ReplaceByTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.Tasks;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiAction;
import thunderheadeng.units.UnitPoint3D;

/**
 * The actions on the selected meshes: split them into pieces, partition them for parallel runs,
 * change their cell counts, merge them into one, and make their refinement zones into meshes.
 * Each is one undoable step.
 */
public class ActionsMesh {
	/**
	 * This is the tolerance in model length units for overlap and cell-size tests. It is also the
	 * smallest refinement factor accepted.
	 */
	private static final double EPS = 1e-6;

	private ActionsMesh() {
	}

	/** @return the selected meshes, with those in the selected mesh groups */
	private static List<Grid> getGrids(PyroMod mod) {
		return new ArrayList<>(mod.getSelectionModel().flattenSel(Grid.class));
	}

	/** Asks a number; null when the user cancels or types no number of at least min. */
	private static Double askNumber(String title, String question, String initial, double min) {
		String text = JOptionPane.showInputDialog(EltaBex.getApp().getActiveFrame(), question, initial);
		try {
			// Cancel (null) is parsed as empty text and fails. The warning below is shown only
			// when text was entered, so cancelling stays silent.
			double value = Double.parseDouble(text == null ? "" : text.trim());
			if (value >= min)
				return value;
		} catch (NumberFormatException e) {
			// told below
		}
		if (text != null)
			JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(),
				String.format(Intl.intl("Enter a number of at least %s."), min), title, JOptionPane.WARNING_MESSAGE);
		return null;
	}

	/** Base of the mesh actions: run on the selected meshes with a value the user chose. */
	private abstract static class AMeshAction extends guiAction {
		private static final long serialVersionUID = 1L;

		protected AMeshAction(String name, String desc) {
			super(name);
			putValue(SHORT_DESCRIPTION, desc);
		}

		/** Runs the edit on the model, as one undoable step named as the action. */
		protected void exec(PyroMod mod, java.util.function.Consumer<UndoSession> edit) {
			ComponentSensitiveAction.exec(mod, getName(), edit);
		}
	}

	/** Splits each selected mesh into pieces along the axes, at cell boundaries. */
	public static class SplitMeshAction extends AMeshAction {
		private static final long serialVersionUID = 1L;

		public SplitMeshAction() {
			super(Intl.intl("Split Mesh..."), Intl.intl("Split the meshes into pieces along the axes"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mod = EltaBex.getApp().getMediator();
			String text = JOptionPane.showInputDialog(EltaBex.getApp().getActiveFrame(),
				Intl.intl("Pieces along X, Y and Z:"), "2 1 1");
			if (text == null)
				return;
			try {
				// Spaces, commas and semicolons separate the counts. Fewer than three counts
				// throws ArrayIndexOutOfBoundsException, which is caught below; extra counts are
				// ignored.
				String[] parts = text.trim().split("[ ,;]+");
				int[] pieces = { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
				if (pieces[0] < 1 || pieces[1] < 1 || pieces[2] < 1)
					throw new NumberFormatException();
				List<Grid> grids = getGrids(mod);
				// The pieces are selected in the same undo step as the split.
				exec(mod, undo -> SelectTask.select(undo, mod, taskSplit(undo, mod, grids, pieces)));
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
				JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(),
					Intl.intl("Enter three whole numbers of at least 1."), getName(), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Replaces each mesh by pieces along the axes, as even in cells as can be; a mesh with fewer
	 * cells along an axis than pieces is split into one piece per cell there.
	 *
	 * @return the pieces
	 */
	static List<Grid> taskSplit(UndoSession undo, PyroMod mod, Collection<Grid> grids, int[] pieces) {
		List<Grid> made = new ArrayList<>();
		for (Grid grid : grids) {
			int[] ijk = grid.getIJK();
			Point3d min = grid.getMinPoint().getPoint3dValue(Geometry.LU);
			Point3d max = grid.getMaxPoint().getPoint3dValue(Geometry.LU);
			double[] lo = { min.x, min.y, min.z }, hi = { max.x, max.y, max.z };
			int[] n = new int[3];
			for (int axis = 0; axis < 3; axis++)
				n[axis] = Math.min(pieces[axis], ijk[axis]);
			// A mesh that would stay one piece is left as it is, not replaced by a copy.
			if (n[0] * n[1] * n[2] < 2)
				continue;
			List<Grid> parts = new ArrayList<>();
			int[] at = new int[3];
			// Pieces are listed with x varying fastest, then y, then z; the names follow this
			// order.
			for (at[2] = 0; at[2] < n[2]; at[2]++)
				for (at[1] = 0; at[1] < n[1]; at[1]++)
					for (at[0] = 0; at[0] < n[0]; at[0]++) {
						double[] pmin = new double[3], pmax = new double[3];
						int[] cells = new int[3];
						for (int axis = 0; axis < 3; axis++) {
							// Integer division spreads the cells evenly. Example: 10 cells in 3
							// pieces gives boundaries 0, 3, 6, 10, which is 3, 3 and 4 cells.
							int from = ijk[axis] * at[axis] / n[axis], to = ijk[axis] * (at[axis] + 1) / n[axis];
							// The cell size is taken as uniform: the span divided by the cell
							// count.
							double size = (hi[axis] - lo[axis]) / ijk[axis];
							pmin[axis] = lo[axis] + from * size;
							// The last piece ends exactly at the mesh's bound, so round-off leaves
							// no gap or sliver.
							pmax[axis] = to == ijk[axis] ? hi[axis] : lo[axis] + to * size;
							cells[axis] = to - from;
						}
						parts.add(newPiece(grid, pmin, pmax, cells));
					}
			// The pieces are named before they replace the mesh.
			name(mod, parts);
			ReplaceByTask.replace(undo, mod, List.of(grid), parts);
			made.addAll(parts);
		}
		return made;
	}

	/** @return a copy of the mesh with the bounds and cells */
	private static Grid newPiece(Grid grid, double[] min, double[] max, int[] cells) {
		Grid piece = grid.clone();
		piece.setBounds(new UnitPoint3D(min[0], min[1], min[2], Geometry.LU),
			new UnitPoint3D(max[0], max[1], max[2], Geometry.LU));
		piece.setIJK(cells[0], cells[1], cells[2]);
		return piece;
	}

	/** Gives the new meshes names no other object has. */
	private static void name(PyroMod mod, List<Grid> grids) {
		List<String> names = mod.getNames().generateValidNames(grids, true);
		for (int m = 0; m < grids.size(); m++)
			grids.get(m).setName(names.get(m));
	}

	/** Splits each selected mesh into a number of pieces along its longest axis, for parallel runs. */
	public static class PartitionMeshAction extends AMeshAction {
		private static final long serialVersionUID = 1L;

		public PartitionMeshAction() {
			super(Intl.intl("Partition Mesh..."), Intl.intl("Split the meshes into pieces along their longest axis"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mod = EltaBex.getApp().getMediator();
			Double count = askNumber(getName(), Intl.intl("Number of pieces per mesh:"), "2", 2);
			if (count == null)
				return;
			List<Grid> grids = getGrids(mod);
			exec(mod, undo -> {
				List<Grid> made = new ArrayList<>();
				for (Grid grid : grids) {
					Point3d size = grid.getMaxPoint().getPoint3dValue(Geometry.LU);
					size.sub(grid.getMinPoint().getPoint3dValue(Geometry.LU));
					// Ties go to x, then y.
					int axis = size.x >= size.y && size.x >= size.z ? 0 : size.y >= size.z ? 1 : 2;
					int[] pieces = { 1, 1, 1 };
					// askNumber ensures at least 2. intValue truncates, so 2.7 gives 2 pieces;
					// taskSplit then caps the count at the cell count.
					pieces[axis] = count.intValue();
					made.addAll(taskSplit(undo, mod, List.of(grid), pieces));
				}
				SelectTask.select(undo, mod, made);
			});
		}
	}

	/** Multiplies the cell counts of the selected meshes by a factor (below 1: coarser). */
	public static class RefineMeshAction extends AMeshAction {
		private static final long serialVersionUID = 1L;

		public RefineMeshAction() {
			super(Intl.intl("Refine Mesh..."), Intl.intl("Change the cell counts of the meshes by a factor"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mod = EltaBex.getApp().getMediator();
			// The minimum of EPS keeps the factor positive.
			Double factor = askNumber(getName(), Intl.intl("Multiply the cells along each axis by:"), "2", EPS);
			if (factor == null)
				return;
			List<Grid> grids = getGrids(mod);
			exec(mod, undo -> taskRefine(undo, grids, factor));
		}
	}

	/** Multiplies the cell counts of the meshes by the factor, keeping at least one cell per axis. */
	static void taskRefine(UndoSession undo, Collection<Grid> grids, double factor) {
		for (Grid grid : grids) {
			int[] ijk = grid.getIJK();
			// The cell counts are set on the restore object and applied with taskImprint, so the
			// change is recorded in the undo session.
			Grid ref = grid.getRestoreObject();
			ref.setIJK(scale(ijk[0], factor), scale(ijk[1], factor), scale(ijk[2], factor));
			grid.taskImprint(undo, ref);
		}
	}

	private static int scale(int cells, double factor) {
		// Example: 3 cells × 0.5 = 1.5 rounds to 2. 1 cell × 0.2 = 0.2 rounds to 0 and is raised
		// to 1.
		return Math.max(1, (int) Math.round(cells * factor));
	}

	/** Merges the selected meshes, which fill a box with cells of one size, into one mesh. */
	public static class MergeMeshAction extends AMeshAction {
		private static final long serialVersionUID = 1L;

		public MergeMeshAction() {
			super(Intl.intl("Merge Meshes"), Intl.intl("Merge meshes that fill a box with cells of one size"));
		}

		/** @return whether the selection is only meshes, at least two, that can be merged */
		public static boolean isMergeOptionAvailable(EltaBexSelectionModel sel) {
			Collection<Grid> grids = sel.getSelected(Grid.class);
			// A selection that holds anything other than meshes makes the merge unavailable.
			return grids.size() >= 2 && sel.getSelection().size() == grids.size() && merged(grids) != null;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mod = EltaBex.getApp().getMediator();
			List<Grid> grids = new ArrayList<>(mod.getSelectionModel().getSelected(Grid.class));
			Grid merged = merged(grids);
			// When the meshes cannot be merged, nothing is done.
			if (merged != null)
				exec(mod, undo -> {
					ReplaceByTask.replace(undo, mod, grids, List.of(merged));
					SelectTask.select(undo, mod, merged);
				});
		}
	}

	/**
	 * @return a copy of the first mesh that covers all of them, null unless they fill their bounding
	 *         box without overlapping and have cells of one size
	 */
	static Grid merged(Collection<Grid> grids) {
		double[] lo = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] hi = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		double[] cell = null;
		double volume = 0;
		List<double[][]> boxes = new ArrayList<>();
		for (Grid grid : grids) {
			double[][] box = box(grid);
			int[] ijk = grid.getIJK();
			double[] size = new double[3];
			double v = 1;
			for (int axis = 0; axis < 3; axis++) {
				lo[axis] = Math.min(lo[axis], box[0][axis]);
				hi[axis] = Math.max(hi[axis], box[1][axis]);
				size[axis] = (box[1][axis] - box[0][axis]) / ijk[axis];
				v *= box[1][axis] - box[0][axis];
				// Cell sizes are compared with the first mesh's. The tolerance is EPS for sizes up
				// to 1, and EPS times the size above that.
				if (cell != null && Math.abs(size[axis] - cell[axis]) > EPS * Math.max(1, cell[axis]))
					return null;
			}
			// Each box is tested against every earlier one.
			for (double[][] other : boxes)
				if (overlap(box, other))
					return null;
			boxes.add(box);
			cell = cell == null ? size : cell;
			volume += v;
		}
		double total = (hi[0] - lo[0]) * (hi[1] - lo[1]) * (hi[2] - lo[2]);
		// With no overlaps, the summed volumes equal the bounding box only when there are no gaps.
		// Example: unit cubes at x 0..1 and 2..3 give a box volume of 3 against a sum of 2, so the
		// merge fails. An empty collection leaves cell null and also gives null.
		if (cell == null || Math.abs(total - volume) > EPS * Math.max(1, total))
			return null;
		int[] ijk = new int[3];
		for (int axis = 0; axis < 3; axis++)
			ijk[axis] = (int) Math.round((hi[axis] - lo[axis]) / cell[axis]);
		// The merged mesh is a copy of the first one, so it keeps that mesh's other settings.
		return newPiece(grids.iterator().next(), lo, hi, ijk);
	}

	/** @return the low and high corners of the mesh or zone, in model length units, taken per axis */
	private static double[][] box(IGridObj grid) {
		Point3d min = grid.getMinPoint().getPoint3dValue(Geometry.LU);
		Point3d max = grid.getMaxPoint().getPoint3dValue(Geometry.LU);
		// Min and max are taken per axis, so corners given in either order yield the low and high
		// corners.
		return new double[][] { { Math.min(min.x, max.x), Math.min(min.y, max.y), Math.min(min.z, max.z) },
			{ Math.max(min.x, max.x), Math.max(min.y, max.y), Math.max(min.z, max.z) } };
	}

	/** @return whether the boxes share some volume */
	private static boolean overlap(double[][] a, double[][] b) {
		for (int axis = 0; axis < 3; axis++)
			if (Math.min(a[1][axis], b[1][axis]) - Math.max(a[0][axis], b[0][axis]) <= EPS)
				return false;
		return true;
	}

	/**
	 * Replaces the selected meshes by the meshes their refinement zones make of them, and deletes
	 * the zones that refined them.
	 */
	public static class ApplyMeshRefinementsAction extends AMeshAction {
		private static final long serialVersionUID = 1L;

		public ApplyMeshRefinementsAction() {
			super(Intl.intl("Apply Mesh Refinements"), Intl.intl("Make the refinement zones of the meshes into meshes"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mod = EltaBex.getApp().getMediator();
			List<Grid> grids = getGrids(mod);
			exec(mod, undo -> taskApplyRefinements(undo, mod, grids));
		}
	}

	/**
	 * Replaces each mesh that a refinement zone changes by the meshes it becomes. The zones that
	 * refined them are deleted, but a zone that also refines meshes not applied is kept to its part
	 * in each of those (copies for the second and further), so that it refines only what it did.
	 */
	static void taskApplyRefinements(UndoSession undo, PyroMod mod, Collection<Grid> grids) {
		// Refinement is computed for the whole model, with a listener that does nothing.
		RefinementZoneUtil.RefinementResults results = RefinementZoneUtil.refineMeshesNoInterrupt(mod, w -> {
		});
		// Enabled meshes that are not applied stay here; the zones are later trimmed to these.
		List<Grid> others = new ArrayList<>(mod.getGridManager().flatten(Grid.class, Grid::isEnabled));
		List<double[][]> refined = new ArrayList<>();
		for (Grid grid : grids) {
			List<Grid> leaves = new ArrayList<>(results.getTree(grid).leaves());
			// A mesh the zones leave unchanged is skipped: it has no leaves, or one leaf with the
			// same cell count.
			if (leaves.size() < 2 && (leaves.isEmpty() || leaves.get(0).getCellCount() == grid.getCellCount()))
				continue;
			refined.add(box(grid));
			others.remove(grid);
			name(mod, leaves);
			ReplaceByTask.replace(undo, mod, List.of(grid), leaves);
		}
		List<GridRefinement> deleted = new ArrayList<>();
		for (GridRefinement zone : new ArrayList<>(mod.getGridManager().flatten(GridRefinement.class, GridRefinement::isEnabled))) {
			double[][] zbox = box(zone);
			// Zones that touch no applied mesh are left untouched.
			if (refined.stream().noneMatch(box -> overlap(box, zbox)))
				continue;
			// box returns new arrays, so the clipping below does not change the meshes.
			List<double[][]> parts = others.stream().map(ActionsMesh::box).filter(box -> overlap(box, zbox)).toList();
			// A zone that refined only applied meshes is deleted.
			if (parts.isEmpty())
				deleted.add(zone);
			for (int m = 0; m < parts.size(); m++) {
				// The first part reuses the zone itself through an imprint of its restore object.
				// Further parts are clones, added under new names.
				GridRefinement part = m == 0 ? zone.getRestoreObject() : (GridRefinement) zone.clone();
				double[][] box = parts.get(m);
				for (int axis = 0; axis < 3; axis++) {
					box[0][axis] = Math.max(box[0][axis], zbox[0][axis]);
					box[1][axis] = Math.min(box[1][axis], zbox[1][axis]);
				}
				part.setGeom(new AABoxGeom(new Point3d(box[0]), new Point3d(box[1])));
				if (m == 0)
					zone.taskImprint(undo, part);
				else {
					part.setName(mod.getNames(GridRefinement.class).generateName());
					AddTask.add(undo, mod.getGridManager(), part);
				}
			}
		}
		// Deletion comes after all trimming, in the same undo session.
		Tasks.taskDelete(undo, deleted);
	}
}
