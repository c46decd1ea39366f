package eltabex.domain;

import eltabex.PyroMod;

import thunderheadeng.util.CachedValue;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;

/** Keeps track of (and caches) results from the grid refinement */
public class GridRefinementResultsCache {
	
	/** The domain */
	private final PyroMod d_domain;
	
	/** The current refinement results */
	private CachedValue<RefinementZoneUtil.RefinementResults> d_results;
	
	/** Creates a new grid refinement results cache */
	@SuppressWarnings("synthetic-access") public GridRefinementResultsCache(PyroMod domain) {
		d_domain = domain;
		d_results = new CachedValue<>();
	}
	
	/** Gets cached results */
	public RefinementZoneUtil.RefinementResults getResults() {
		// Computed lazily on first access after a clear; warnings from the refinement are
		// discarded.
		return d_results.get(() -> RefinementZoneUtil.refineMeshesNoInterrupt(d_domain, warn -> {}));
	}
	
	/** Gets whether the mesh refinement may be updated from the given events */
	public static boolean isRefinementUpdated(Events events) {
		// Mirrors the filter in GridRefinement.update: only selection, visibility and name-only
		// changes leave the results valid.
		for (EventChannel<? extends Grid> channel : events.getAffectedChannels(Grid.class))
			if (channel.hasAddedObjs() || channel.hasRemovedObjs()
				|| channel.hasChangedObjs()
					&& !channel.areChangesExclusiveTo(PyroMod.EVT_SEL,
						PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_NAME_CHANGED))
				return true;
		for (EventChannel<? extends GridRefinement> channel : events
			.getAffectedChannels(GridRefinement.class))
			if (channel.hasAddedObjs() || channel.hasRemovedObjs()
				|| channel.hasChangedObjs()
					&& !channel.areChangesExclusiveTo(PyroMod.EVT_SEL,
						PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_NAME_CHANGED))
				return true;
		for (EventChannel<? extends PyroMod> channel : events.getAffectedChannels(PyroMod.class))
			if (channel.hasChangedObjs(PyroMod.EVT_MODEL_CHANGED)) return true;
		return false;
	}
	
	/** Updates the mesh refinement results */
	@SuppressWarnings("synthetic-access") public void update(Events events) {
		// Clearing only marks the cache stale; recomputation waits for the next getResults call.
		if (isRefinementUpdated(events)) d_results.clear();
	}
}
