package eltabex.io.fds;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridProcessUtil;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

/**
 * How FDS input is written. The application keeps the user's settings (how an MPI run's meshes
 * are given to its processes); each write works on a copy that also holds the model written, why
 * it is written, the meshes objects are fitted to, the CHID and the IDs objects are written under.
 */
public class FDSRenderProps implements Cloneable {
	private GridProcessUtil.PROC_COUNT d_mpiProcessRule = GridProcessUtil.PROC_COUNT.PER_MESH;
	private GridProcessUtil.PREF d_gridProcessSetting = GridProcessUtil.PREF.BASIC;

	private PyroMod d_mod;
	private FDSRenderer.RENDER_ORIGIN d_origin = FDSRenderer.RENDER_ORIGIN.DEFAULT;
	/** Null: the model's meshes, refined by its refinement zones. */
	private Function<Collection<? extends IPyroObject>, List<Grid>> d_rasterGridSupplier;
	/**
	 * Empty until a write begins, so getRasterGrids and getId work before any write.
	 */
	private List<Grid> d_rasterGrids = List.of();
	private Map<? extends IPyroObject, String> d_ids = Map.of();
	private String d_chid;

	/** @return how many processes an MPI run starts */
	public GridProcessUtil.PROC_COUNT getMPIProcessRule() {
		return d_mpiProcessRule;
	}

	public void setMPIProcessRule(GridProcessUtil.PROC_COUNT rule) {
		d_mpiProcessRule = rule;
	}

	/** @return how an MPI run's meshes are given to its processes (FDS MPI_PROCESS) */
	public GridProcessUtil.PREF getGridProcessSetting() {
		return d_gridProcessSetting;
	}

	public void setGridProcessSetting(GridProcessUtil.PREF setting) {
		d_gridProcessSetting = setting;
	}

	/** @return the model written */
	public PyroMod getModel() {
		return d_mod;
	}

	/** @return why the input is written: it decides what only a run needs */
	public FDSRenderer.RENDER_ORIGIN getOrigin() {
		return d_origin;
	}

	/**
	 * Sets where the meshes written, to which the objects are fitted, come from: given the objects
	 * written, the meshes FDS gets.
	 */
	public void setRasterGridSupplier(Function<Collection<? extends IPyroObject>, List<Grid>> supplier) {
		d_rasterGridSupplier = supplier;
	}

	/** @return the meshes FDS gets in the write going on */
	public List<Grid> getRasterGrids() {
		return d_rasterGrids;
	}

	/** @return the CHID to write; null: made from the model's file name and scenario */
	public String getChid() {
		return d_chid;
	}

	public void setChid(String chid) {
		d_chid = chid;
	}

	/** @return the ID the object is written under and referred to by: its name unless given another */
	public String getId(INamed obj) {
		// An object missing from the map, or mapped to null, is written under its name.
		String id = d_ids.get(obj);
		return id != null ? id : obj.getName();
	}

	/** @return a copy of the settings for a write of the model */
	FDSRenderProps copyFor(PyroMod mod, FDSRenderer.RENDER_ORIGIN origin) {
		// The clone is shallow: the supplier, the ID map and the mesh list are shared with the
		// settings copied, while the model and origin set next belong to the copy alone.
		FDSRenderProps copy = clone();
		copy.d_mod = mod;
		copy.d_origin = origin;
		return copy;
	}

	/** Starts a write of the objects, which are written under the given IDs where they have one. */
	void beginWrite(Collection<? extends IPyroObject> objs, Map<? extends IPyroObject, String> ids) {
		// The IDs replace those of any earlier write, and the meshes are worked out once, before
		// any record is written, so every writer sees the same meshes.
		d_ids = ids;
		d_rasterGrids = d_rasterGridSupplier != null ? d_rasterGridSupplier.apply(objs)
			: d_mod.getRefinementResults().streamLeaves().toList();
	}

	@Override
	protected FDSRenderProps clone() {
		try {
			return (FDSRenderProps) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class is Cloneable, so super.clone does not throw.
			throw new AssertionError(e);
		}
	}
}
