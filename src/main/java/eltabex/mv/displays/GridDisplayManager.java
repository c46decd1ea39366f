/*
 * Builds and maintains the 3D displays for simulation grids, plus a separate set of displays for
 * refined preview grids. Each display gets merged boundary faces and edges from a cached boundary
 * manager, one for model grids and one for preview leaves. processEvents turns grid, vent,
 * surface, misc-parameter and refinement events into adds, removes, full updates or
 * visibility-and-selection updates. It resets the boundary cache first so the next update
 * recomputes it. Preview leaves take selection and visibility from the parent grid they were
 * derived from. One of the two renderers is registered with the scene at a time, chosen by whether
 * the refinement-preview filter is fully on.
 */
package eltabex.mv.displays;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.GridMergeUtil;
import eltabex.domain.GridRefinement;
import eltabex.domain.IGridObj;
import eltabex.domain.RefinementZoneUtil;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Vent;
import eltabex.io.fds.EnabledFilter;
import eltabex.mv.GridVis;
import eltabex.mv.ModelView;

import thunderheadeng.gui.colorscheme.ColorChangedEvent;
import thunderheadeng.gui.colorscheme.ColorChangedListener;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.IRenderable;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.NativeMaterial;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.Pair;

public class GridDisplayManager extends APyroDisplayMgr<Grid, GridDisplay> implements ColorChangedListener {
	
	private ModelScene d_scene;
	
	/**
	 * Renderer and boundary cache for the model's own grids; the cache is reset whenever grid
	 * geometry, enabled state or vents change.
	 */
	private final GridRenderer d_gridRenderer = new GridRenderer();
	private final GridBoundaryMgr d_gridBoundaries = new GridBoundaryMgr();
	
	/**
	 * Preview counterparts, rebuilt from scratch by recomputePreview; the parent map and display
	 * map are both keyed by identity on the preview leaf grids.
	 */
	private final GridRenderer d_previewRenderer = new GridRenderer();
	private final GridBoundaryMgr d_previewBoundaries = new GridBoundaryMgr();
	private RefinementZoneUtil.RefinementResults d_previewResults = null;
	private Map<Grid,Grid> d_previewToParentMap = Collections.emptyMap();
	private final Map<Grid,GridDisplay> d_previewDisplays = new IdentityHashMap<>();

	public GridDisplayManager(final PyroMod mod, final ModelScene scene, final ModelView mv, final DisplayFilter df) {
		super(mod, mv, APyroDisplayMgr.newSceneMap(scene), Grid.class, df);
		d_scene = scene;
		
		mv.getColors().addColorChangedListener(this);
		
		// d_scene must be assigned before this call, since switching adds one renderer to the
		// scene and removes the other.
		this.switchPreviewRenderer(df);
	}
	
	/**
	 * Preview displays are kept apart from the main display map, so both maps must be walked for a
	 * floor change to reach every grid.
	 */
	public void setActiveFloor(final Floor floor) {
		for(final GridDisplay display : getDisplayMap().values())
			display.setActiveFloor(floor);
		for(final GridDisplay display : d_previewDisplays.values())
			display.setActiveFloor(floor);
		this.repaint();
	}
	
	public Floor getActiveFloor() {
		return getMV().getActiveFloor();
	}

	@Override
	protected Collection<? extends Class<?>> getFilterTypes() {
		return Arrays.asList(
				GridVis.Boundary.class, GridVis.Outline.class, GridVis.Divisions.class,
				GridVis.RefinementPreview.class);
	}
	
	/**
	 * When the preview filter is fully on, only the main renderer is in the scene; otherwise only
	 * the preview renderer is. Displays added to a renderer that is not in the scene stay in it
	 * but are not drawn.
	 */
	private void switchPreviewRenderer(final DisplayFilter filter) {
		if(filter.isFilteringAllOf(GridVis.RefinementPreview.class)) {
			d_scene.removeRenderableObjects(d_previewRenderer);
			d_scene.addRenderableObjects(d_gridRenderer);
		} else {
			d_scene.removeRenderableObjects(d_gridRenderer);
			d_scene.addRenderableObjects(d_previewRenderer);
		}
	}

	/**
	 * A filter change can swap the active renderer and change each display's outline, boundary and
	 * mesh visibility, so every display is refreshed.
	 */
	@Override
	protected void filterChanged(final DisplayFilter filter, final Class type) {
		switchPreviewRenderer(filter);
		updateAll();
	}

	@Override
	public void colorChanged(ColorChangedEvent e) {
		updateAll();
	}
	
	private Surface getSurface() {
		return this.getMediator().getSimParams().getMisc().getSurfDefault();
	}
	
	private NativeMaterial getBoundaryMat() {
		final Surface surf = this.getSurface();
		return this.getMV().getDrawProps().getNativeMat(surf);
	}
	
	@Override
	protected boolean isVisible(final Grid obj) {
		return obj.isVisible();
	}

	/**
	 * A preview leaf is selected exactly when its parent grid is. Otherwise, besides the base
	 * rule, a grid whose three visibility flags are all false still counts as selected when the
	 * model view reports it as interactive.
	 */
	@Override
	protected boolean isSelected(final Grid obj) {
		final Grid parent = d_previewToParentMap.get(obj);
		if(parent != null)
			return isSelected(parent);
		else
			return super.isSelected(obj) || allFalse(getVisibility(obj)) && getMV() != null && getMV().isInteractive(obj);
	}
	
	/*
	 * True only for a non-empty array in which every entry is false.
	 */
	private static boolean allFalse(final boolean[] values) {
		if(values.length == 0)
			return false;
		for(boolean v : values)
			if(v)
				return false;
		return true;
	}

	/**
	 * updateDisplay computes the boundary cache if it was reset, so a display created after a
	 * reset already has faces and edges.
	 */
	@Override
	protected GridDisplay createDisplay(final Grid obj, final boolean visible, final boolean selected) {
		final GridDisplay gd = new GridDisplay(obj, getBoundaryMat(), getSurface());
		updateDisplay(obj, gd);
		return gd;
	}
	
	private GridDisplay createPreviewDisplay(final Grid obj, final Collection<Grid> allGrids) {
		final GridDisplay gd = new GridDisplay(obj, getBoundaryMat(), getSurface());
		updateDisplay(obj, gd, d_previewBoundaries, allGrids);
		return gd;
	}

	/**
	 * Every display goes into the main renderer. A display whose grid has no entry in the main
	 * boundary cache goes into the preview renderer as well. This requires the cache to be filled,
	 * which createDisplay has already done.
	 */
	@Override
	protected void addDisplays(final Function<RenderTarget,Optional<ModelScene>> scenes, final Collection<? extends Grid> objs, final Collection<GridDisplay> disps) {
		for(GridDisplay gd : disps){
			d_gridRenderer.addDisplay(gd);
			if(isTemporaryGrid(gd))
				d_previewRenderer.addDisplay(gd);
		}
	}

	@Override
	protected void removeDisplays(final Function<RenderTarget,Optional<ModelScene>> scenes, final Collection<GridDisplay> disps) {
		for(GridDisplay gd : disps){
			d_gridRenderer.removeDisplay(gd);
			d_previewRenderer.removeDisplay(gd);
		}
	}

	/**
	 * Preview displays are merged against all other preview leaves, not the model grids. Their
	 * cache is not reset here, so cached preview boundaries are reused.
	 */
	@Override
	public void updateAll() {
		updateDisplays(getObjs());
		final List<Grid> allPreviews = d_previewDisplays.values().stream().map(GridDisplay::getObject).toList();
		for(final GridDisplay disp : d_previewDisplays.values()) {
			updateDisplay(disp.getObject(), disp, d_previewBoundaries, allPreviews);
		}
	}
	
	/**
	 * True for any grid that was outside the collection passed to the last main updateBoundaries
	 * call.
	 */
	private boolean isTemporaryGrid(final GridDisplay gd) {
		return d_gridBoundaries.getBoundaryInfo(gd.getObject()) == null;
	}

	/**
	 * Resetting first makes the displays created below merge boundaries against the current grid
	 * set. The preview is then rebuilt to match.
	 */
	@Override
	public void addAll() {
		d_gridBoundaries.reset();
		addDisplays(getMediator().getGridManager().flatten(Grid.class));
		recomputePreview();
	}

	/**
	 * Events are first reduced to sets and flags, then applied in a fixed order: add, remove, full
	 * updates, visibility and selection updates, and finally the preview rebuild. For example, a
	 * grid move gives a general change, which resets the cache and fully updates every grid except
	 * newly added ones.
	 */
	@Override
	public void processEvents(final Events events, final EventResult result) {
		final Set<Grid> toAdd = new IdentityHashSet<>();
		final Set<Grid> toRemove = new IdentityHashSet<>();
		final Set<Grid> generalChanges = new IdentityHashSet<>();
		final Set<Grid> visSelChanges = new IdentityHashSet<>();
		boolean updateGridBoundaries = false;
		boolean updateBoundarySurface = false;
		boolean updateRefinementPreview = false;

		for(EventChannel<? extends Grid> channel : events.getAffectedChannels(Grid.class)) {
			this.repaint();
			final Set<? extends Grid> added = channel.getAddedObjs();
			final Set<? extends Grid> removed = channel.getRemovedObjs();
			final Set<? extends Grid> genChanges = channel.getChangedObjs(EventChannel.EVT_GENERAL);
			final Set<? extends Grid> selChanges = channel.getChangedObjs(PyroMod.EVT_SEL);
			final Set<? extends Grid> visChanges = channel.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED);
			final Set<? extends Grid> enChanges = channel.getChangedObjs(PyroMod.EVT_ENABLED_CHANGED);

			toAdd.addAll(added);
			toRemove.addAll(removed);
			generalChanges.addAll(genChanges);
			visSelChanges.addAll(selChanges);
			visSelChanges.addAll(visChanges);
			visSelChanges.addAll(enChanges);

			updateGridBoundaries |= !genChanges.isEmpty() || !added.isEmpty() || !removed.isEmpty()
					|| !enChanges.isEmpty();

			// If the grid moved, any grids that touch it need updating, too.
			updateRefinementPreview |= updateGridBoundaries;
		}
		// A misc-parameter change can replace the default surface, so every boundary material is
		// refreshed. Surface events are then only checked when no such change occurred, and only
		// when they touch the current default surface.
		if(!events.getAffectedChannels(SimParams.Misc.class).isEmpty()) {
			updateBoundarySurface = true;
			updateRefinementPreview = true;
		} else {
			for(EventChannel channel : events.getAffectedChannels(Surface.class)) {
				final Surface defSurf = this.getMediator().getSimParams().getMisc().getSurfDefault();
				final Set<Surface> changedSurfs = channel.getChangedObjs(Surface.EVT_APPEARANCE, Events.EVT_GENERAL);
				for(Surface s : changedSurfs)
					if(s == defSurf) {
						updateBoundarySurface = true;
						updateRefinementPreview = true;
						break;
					}
			}
		}

		// A vent channel that only added nothing, removed nothing and changed selection or
		// visibility is skipped. Any other vent change can alter merged faces, so boundaries are
		// recomputed.
		for(final EventChannel<? extends Vent> channel : events.<Vent>getAffectedChannels(Vent.class)) {
			if(!channel.hasAddedObjs() && !channel.hasRemovedObjs()) {
				if(!channel.hasChangedObjs())
					continue;
				if(channel.areChangesExclusiveTo(PyroMod.EVT_SEL, PyroMod.EVT_VISIBILITY_CHANGED))
					continue;
			}
			updateGridBoundaries = true;
			updateRefinementPreview = true;
		}
		
		// Refinement changes affect only the preview grids, not the main boundaries.
		for(final EventChannel<? extends GridRefinement> channel : events.<GridRefinement>getAffectedChannels(GridRefinement.class)) {
			if(channel.hasAddedObjs() || channel.hasRemovedObjs() || (channel.hasChangedObjs()
					&& !channel.areChangesExclusiveTo(PyroMod.EVT_SEL, PyroMod.EVT_VISIBILITY_CHANGED))) {
				updateRefinementPreview = true;
				break;
			}
		}

		// Now process all the updates of boundaries, something of an expense beyond the
		// stage of simply having the displays exist.
		if(updateGridBoundaries)
			d_gridBoundaries.reset();
		// Once boundaries are recomputed, every grid is fully updated. Newly added grids are
		// excluded because createDisplay already updated them.
		if(updateGridBoundaries || updateBoundarySurface) {
			// the generalChanges update also double updates the toAdd grids, which we do
			// not really want.
			generalChanges.addAll(getMediator().getGridManager().flatten(Grid.class));
			generalChanges.removeAll(toAdd);
		}
		// A full update already sets selection and visibility, so those grids need no second pass.
		visSelChanges.removeAll(generalChanges);

		// did the event really change anything?
		boolean repaint = !toAdd.isEmpty() || !toRemove.isEmpty() || !generalChanges.isEmpty();
		addDisplays(toAdd);
		removeDisplays(toRemove);

		for(Grid grid : generalChanges) {
			final GridDisplay gd = getDisplay(grid);
			if(gd != null)
				updateDisplay(grid, gd);
		}

		for(Grid grid : visSelChanges) {
			final boolean selected = isSelected(grid);
			final boolean[] vis = getVisibility(grid);

			final GridDisplay gd = getDisplay(grid);
			if(gd != null) {
				repaint = true;
				gd.setSelected(selected);
				gd.setVisible(vis[0], vis[1], vis[2]);
			}
			// Preview leaves derived from this grid mirror its selection and visibility flags.
			getPreviewChildDisplays(grid).forEach(prevGd -> {
				prevGd.setSelected(selected);
				prevGd.setVisible(vis[0], vis[1], vis[2]);
			});
		}
		
		if(updateRefinementPreview) {
			recomputePreview();
			repaint = true;
		}
		if (repaint) {
			getMV().getRenderComp().repaint();
		}
	}
	
	/**
	 * The main cache is filled from the enabled-filtered grid list when it is empty.
	 */
	@Override
	public void updateDisplay(final Grid obj, final GridDisplay gd) {
		updateDisplay(obj, gd, d_gridBoundaries, getMediator().getGridManager().flatten(Grid.class, new EnabledFilter()));
	}
	
	/*
	 * The boundary manager computes the merged boundary faces once and caches them
	 * for later updates.
	 */
	private void updateDisplay(final Grid obj, final GridDisplay gd, final GridBoundaryMgr boundaryMgr, final Collection<Grid> allGrids) {
		boundaryMgr.updateBoundaries(getMediator(), allGrids);
		gd.pauseUpdates();
		gd.setActiveFloor(getActiveFloor());
		boolean forceVis = false;
		/*
		If the grid has no cached boundary information, compute the bounds on the fly.
		*/
		GridMergeUtil.BoundaryInfo boundaryInfo = boundaryMgr.getBoundaryInfo(obj);
		// A grid missing from the cache is merged on its own with no vents, and is forced visible
		// in ortho views so it stays shown outside snapper mode 2.
		if(boundaryInfo == null) {
			boundaryInfo = GridMergeUtil.mergeGrids(Arrays.asList(obj), Collections.emptyList()).faces.get(obj);
			assert boundaryInfo != null;
			forceVis = true;
		}
		gd.updateBoundarySurface(this.getBoundaryMat(), this.getSurface());
		gd.setData(boundaryInfo.faces, boundaryInfo.boundaryEdges);
		gd.updateColors();
		gd.updateSelected(isSelected(obj));
		// Flags are ordered outline, boundary, mesh.
		final boolean[] vis = getVisibility(obj, forceVis);
		gd.updateOutlineVisible(vis[0]);
		gd.updateBoundaryVisible(vis[1]);
		gd.updateMeshVisible(vis[2]);
		gd.resumeUpdates();
	}
	
	private boolean[] getVisibility(final Grid obj) {
		return getVisibility(obj, false);
	}
	
	/**
	 * Preview leaves defer to their parent grid, passing the force flag through.
	 */
	private boolean[] getVisibility(final Grid obj, boolean forceVis) {
		final Grid parent = d_previewToParentMap.get(obj);
		if(parent != null)
			return  getVisibility(parent, forceVis);

		// This relies on the NORMAL render target having a scene with a camera.
		final Camera mainCam = this.getScenes().apply(RenderTarget.NORMAL).get().getCamera();
		boolean isOrtho = mainCam instanceof OrthoCamera;
		boolean gridVisible = obj.isVisible() && obj.isEnabled();
		boolean meshVisible;
		// For example, an enabled visible grid in an ortho view with snapper mode 1 and no force
		// gets all three flags false. In ortho views the boundary flag is always false and the
		// mesh flag follows only gridVisible.
		if(isOrtho) {
			// In ortho views the grid shows only in snapper mode 2, unless forced.
			gridVisible &= forceVis || getMV().getCurrentSnapper() == 2;
			meshVisible = true;
		} else
			meshVisible = !getFilter().isFilteringAllOf(GridVis.Divisions.class);
		
		return new boolean[] {
			gridVisible && !getFilter().isFilteringAllOf(GridVis.Outline.class),
			gridVisible && !isOrtho && !getFilter().isFilteringAllOf(GridVis.Boundary.class),
			gridVisible && meshVisible
		};
	}
	
	/**
	 * The old preview displays are removed from the renderer before the map is cleared; after
	 * clearing, they could no longer be found and removed.
	 */
	private void recomputePreview() {
		d_previewResults = null;
		d_previewToParentMap = Collections.emptyMap();
		for(final GridDisplay display : d_previewDisplays.values())
			d_previewRenderer.removeDisplay(display);
		d_previewDisplays.clear();
		d_previewResults = this.getMediator().getRefinementResults();
		d_previewToParentMap = mapParentGrids(d_previewResults);
		// The preview cache is reset and filled once with every leaf, so each createPreviewDisplay
		// call reuses the same merge.
		final Collection<Grid> previewGrids = d_previewResults.streamLeaves().collect(Collectors.toSet());
		d_previewBoundaries.reset();
		d_previewBoundaries.updateBoundaries(this.getMediator(), previewGrids);
		d_previewResults.streamLeaves().forEach(grid -> {
			final GridDisplay display = createPreviewDisplay(grid, previewGrids);
			d_previewDisplays.put(grid, display);
			d_previewRenderer.addDisplay(display);
		});
	}
	
	/**
	 * Returns nothing before the first preview computation. Leaves without a display are dropped.
	 */
	Stream<GridDisplay> getPreviewChildDisplays(final IGridObj obj) {
		if(d_previewResults == null)
			return Stream.empty();
		return d_previewResults.getTree(obj)
				.streamLeaves()
				.map(d_previewDisplays::get)
				.filter(Objects::nonNull);
	}

	/**
	 * Only parents whose grid is a Grid are mapped. If two parents share a leaf, the later one
	 * streamed replaces the earlier one.
	 */
	private static Map<Grid, Grid> mapParentGrids(final RefinementZoneUtil.RefinementResults results) {
		final Map<Grid, Grid> gridToParentMap = new IdentityHashMap<Grid, Grid>();
		results.streamParents()
			.filter(parent -> parent.grid() instanceof Grid)
			.flatMap(parent -> parent.streamLeaves().map(leaf -> new Pair<>(leaf, parent)))
			.forEach(pair -> gridToParentMap.put(pair.v1, (Grid)pair.v2.grid()));
		return gridToParentMap;
	}
	
	/**
	 * Lazily computed merged boundary information for a set of grids.
	 * <code>reset()</code> discards the cached result so that the next
	 * <code>updateBoundaries()</code> recomputes it.
	 */
	private static class GridBoundaryMgr {
		/**
		 * Null means not yet computed, and getBoundaryInfo must not be called in that state.
		 */
		private Map<Grid, GridMergeUtil.BoundaryInfo> d_gridFaces = null;
		
		/**
		 * Once the cache is filled, later calls return at once even when given a different grid
		 * list, until reset is called.
		 */
		public void updateBoundaries(final PyroMod pyMod, final Collection<Grid> grids) {
			if(d_gridFaces != null)
				return;
			
			final Collection<Vent> vents = pyMod.getObstructions().flatten(Vent.class);
			d_gridFaces = GridMergeUtil.mergeGrids(grids, vents).faces;
			// The merge is expected to yield one entry per input grid.
			assert grids.size() == d_gridFaces.size();
		}
		
		public GridMergeUtil.BoundaryInfo getBoundaryInfo(final Grid grid) {
			return d_gridFaces.get(grid);
		}
		
		public void reset() {
			d_gridFaces = null;
		}
		
		public GridBoundaryMgr() {}
	}

}
