package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.Grid;
import eltabex.domain.GridProcessUtil;
import eltabex.domain.GridRefinement;
import eltabex.domain.IPyroObject;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.units.UnitPoint3D;

/**
 * Writes a mesh as the MESH records FDS gets for it: the meshes it is refined into by the
 * refinement zones (the write's meshes that come from it), each with the parameters the user gave
 * the mesh and those of the zones that refine it. For a run with MPI whose meshes are balanced,
 * MPI_PROCESS gives consecutive meshes to each process so that the processes get about equal
 * numbers of cells. Read back, a MESH is a new mesh.
 */
public class MeshRenderer extends AFDS6Renderer implements IFDS6Reader {
	/** How far, in model length units, a refined mesh may reach past the mesh it comes from. */
	private static final double EPS = 1e-6;

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Grid.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Grid grid = (Grid) o;
		List<Grid> meshes = props.getProps().getRasterGrids();
		// The leaves are the write's meshes named for this grid and lying inside it.
		List<Grid> leaves = meshes.stream().filter(leaf -> isLeafOf(leaf, grid)).toList();
		int[] processes = getProcesses(props.getProps(), meshes);
		// A grid with no leaf among the write's meshes is written as it stands.
		for (Grid leaf : leaves.isEmpty() ? List.of(grid) : leaves) {
			FDSRenderRecord rec = FDS6Const.newRenderRecord("MESH");
			rec.setValue("ID", id(props, leaf));
			rec.setValue("IJK", leaf.getIJK());
			renderXB(rec, "XB", leaf.getMinPoint(), leaf.getMaxPoint());
			int ix = indexOf(meshes, leaf);
			// A leaf missing from the write's mesh list gets no MPI_PROCESS.
			if (processes != null && ix >= 0)
				rec.setValue("MPI_PROCESS", processes[ix]);
			rec.setCustomProps(grid.getCustomFDSProps(rec.getName()));
			// Only refined leaves take the parameters of the enabled zones that overlap them.
			if (props.getProps().getModel() != null && isRefined(leaf, grid))
				for (GridRefinement zone : props.getProps().getModel().getGridManager().flatten(GridRefinement.class))
					if (zone.isEnabled() && overlaps(zone, leaf))
						rec.setCustomProps(zone.getCustomFDSProps(rec.getName()));
			props.render(rec, null);
		}
		return true;
	}

	/**
	 * @return the process of each of the meshes for a run with MPI whose meshes are balanced: as
	 *         many processes as meshes or cores, each given a run of meshes of about equal cells;
	 *         null when no MPI_PROCESS is written
	 */
	private static int[] getProcesses(FDSRenderProps props, List<Grid> meshes) {
		if (props.getOrigin() != FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI
			|| props.getGridProcessSetting() != GridProcessUtil.PREF.BASIC || meshes.isEmpty())
			return null;
		int n = meshes.size();
		// PER_CORE caps the process count at the available processors; otherwise there is one
		// process per mesh.
		int count = props.getMPIProcessRule() == GridProcessUtil.PROC_COUNT.PER_CORE
			? Math.min(n, Runtime.getRuntime().availableProcessors()) : n;
		// The total is a double so that each share is not rounded down.
		double total = meshes.stream().mapToLong(Grid::getCellCount).sum();
		int[] processes = new int[n];
		int proc = 0;
		double cells = 0;
		for (int m = 0; m < n; m++) {
			// the next process starts once this one has its share, or when each of the processes
			// left needs one of the meshes left
			if (proc < count - 1 && (cells >= total * (proc + 1) / count || n - m <= count - 1 - proc))
				proc++;
			processes[m] = proc;
			cells += meshes.get(m).getCellCount();
		}
		return processes;
	}

	private static int indexOf(List<Grid> meshes, Grid mesh) {
		for (int m = 0; m < meshes.size(); m++)
			if (meshes.get(m) == mesh)
				return m;
		return -1;
	}

	/** @return whether the mesh is the grid or one it is refined into: of its name and inside it */
	private static boolean isLeafOf(Grid leaf, Grid grid) {
		String name = leaf.getName();
		// Of grid A, both A and A-3 qualify, while A-x and AB do not.
		boolean named = name.equals(grid.getName())
			|| name.startsWith(grid.getName() + "-") && name.substring(grid.getName().length() + 1).matches("\\d+");
		// EPS lets a leaf reach just past the grid and still count as inside.
		return named && contains(grid.getBounds(), leaf.getBounds());
	}

	/** @return whether the mesh has smaller cells than the grid it comes from */
	private static boolean isRefined(Grid leaf, Grid grid) {
		AABox lb = leaf.getBounds(), gb = grid.getBounds();
		int[] lijk = leaf.getIJK(), gijk = grid.getIJK();
		// Only the x cell size is compared. For example, a 5 m leaf of 10 cells (0.5) is refined
		// against a 10 m grid of 10 cells (1.0).
		return (lb.getMax().x - lb.getMin().x) / lijk[0] < (gb.getMax().x - gb.getMin().x) / gijk[0] - EPS;
	}

	private static boolean overlaps(GridRefinement zone, Grid leaf) {
		// Extending a box by both corners lets the zone's corners come in either order.
		AABox zb = new AABox().extend(zone.getMinPoint().getPoint3dValue(Geometry.LU))
			.extend(zone.getMaxPoint().getPoint3dValue(Geometry.LU));
		AABox lb = leaf.getBounds();
		Point3d zmin = zb.getMin(), zmax = zb.getMax(), lmin = lb.getMin(), lmax = lb.getMax();
		// The comparisons are strict, so a zone that only touches a leaf's face does not overlap
		// it.
		return zmin.x < lmax.x && lmin.x < zmax.x && zmin.y < lmax.y && lmin.y < zmax.y
			&& zmin.z < lmax.z && lmin.z < zmax.z;
	}

	private static boolean contains(AABox outer, AABox inner) {
		Point3d omin = outer.getMin(), omax = outer.getMax(), imin = inner.getMin(), imax = inner.getMax();
		return imin.x >= omin.x - EPS && imin.y >= omin.y - EPS && imin.z >= omin.z - EPS
			&& imax.x <= omax.x + EPS && imax.y <= omax.y + EPS && imax.z <= omax.z + EPS;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("MESH");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		double[] ijk = rec.getDoubles("IJK");
		AABoxGeom box = readXB(rec, "XB");
		// IJK needs exactly three values, each truncated to an int, and XB must be present.
		if (ijk == null || ijk.length != 3 || box == null)
			return false;
		String name = rec.getString("ID");
		// A missing ID gets a generated mesh name.
		Grid grid = new Grid(name != null ? name : ctx.getModel().getNames(Grid.class).generateName(),
			new UnitPoint3D(box.min, Geometry.LU), new UnitPoint3D(box.max, Geometry.LU),
			(int) ijk[0], (int) ijk[1], (int) ijk[2]);
		readCustomProps(rec, grid);
		ctx.add(ctx.getModel().getGridManager(), grid);
		return true;
	}
}
