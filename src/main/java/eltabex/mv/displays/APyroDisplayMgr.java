package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import eltabex.PyroMod;
import eltabex.mv.ModelView;

import thunderheadeng.scene3d.nativebuffered.IDisplayable;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Keeps one display per object it shows in step with the model's events and the view's filter:
 * displays are made when objects are added, dropped when they are removed and made again when
 * they change. The constructor only registers with the filter; the view calls {@link #addAll()}
 * once the manager is built, so that subclasses have their fields set first.
 *
 * @param <T> the type of the objects shown
 * @param <D> the type of their displays
 */
public abstract class APyroDisplayMgr<T, D extends IPyroDisplay> implements IPyroDisplayMgr {
	private final PyroMod d_mod;
	private final ModelView d_mv;
	private final TargetSceneMap d_scenes;
	private final DisplayFilter d_filter;
	private final IPyroDisplayMgr.ObjFilter<T> d_objFilter;
	/**
	 * Objects are keyed by identity, so equal but distinct objects each get their own display;
	 * insertion order is kept.
	 */
	private final Map<T, D> d_displays = new LinkedIdentityHashMap<>();

	/** Shows every object of the type. */
	protected APyroDisplayMgr(PyroMod mod, ModelView mv, TargetSceneMap scenes, Class<T> type, DisplayFilter df) {
		this(mod, mv, scenes, df, new IPyroDisplayMgr.ObjFilter<>(type, obj -> true));
	}

	protected APyroDisplayMgr(PyroMod mod, ModelView mv, TargetSceneMap scenes, DisplayFilter df,
		IPyroDisplayMgr.ObjFilter<T> objFilter) {
		d_mod = mod;
		d_mv = mv;
		d_scenes = scenes;
		d_filter = df;
		d_objFilter = objFilter;
		// Only registration here: making displays waits for addAll, as createDisplay may need
		// subclass fields not yet set.
		df.addMgr(this);
	}

	/** @return the scenes of a manager that draws in the normal pass of the scene */
	public static TargetSceneMap newSceneMap(ModelScene scene) {
		return new TargetSceneMap(RenderTarget.NORMAL, scene);
	}

	protected PyroMod getMediator() {
		return d_mod;
	}

	protected ModelView getMV() {
		return d_mv;
	}

	protected Function<RenderTarget, Optional<ModelScene>> getScenes() {
		return d_scenes;
	}

	protected DisplayFilter getFilter() {
		return d_filter;
	}

	protected IPyroDisplayMgr.ObjFilter<T> getObjFilter() {
		return d_objFilter;
	}

	protected Map<T, D> getDisplayMap() {
		return d_displays;
	}

	/** @return the display of the object, null when it has none */
	public D getDisplay(T obj) {
		return d_displays.get(obj);
	}

	/** @return the objects that have a display */
	protected Collection<T> getObjs() {
		// A copy, so updating or dropping displays while iterating does not change the set
		// iterated.
		return new ArrayList<>(d_displays.keySet());
	}

	protected void repaint() {
		d_mv.getRenderComp().repaint();
	}

	/** @return the kinds of the filter this manager follows: by default the type it shows */
	protected Collection<? extends Class<?>> getFilterTypes() {
		return List.of(d_objFilter.type());
	}

	/** The filter hid or showed a kind this manager follows. */
	protected void filterChanged(DisplayFilter filter, Class type) {
		updateAll();
	}

	/** @return whether the filter hides every object of the object's class */
	protected boolean isFiltered(Object obj) {
		return d_filter.isFilteringAllOf(obj.getClass());
	}

	protected abstract boolean isVisible(T obj);

	protected boolean isSelected(T obj) {
		return d_mod.getSelectionModel().isSelected(obj);
	}

	/** @return the new display of the object, null when it cannot be shown now */
	protected abstract D createDisplay(T obj, boolean visible, boolean selected);

	/** Makes displays of the objects this manager shows that have none, and puts them in the scenes. */
	protected void addDisplays(Collection<? extends T> objs) {
		final Predicate<Object> shown = d_objFilter.toArbitraryPredicate();
		final List<T> added = new ArrayList<>();
		final List<D> disps = new ArrayList<>();
		for (T obj : objs) {
			// Objects already shown are skipped, so an object listed twice gets one display.
			if (d_displays.containsKey(obj) || !shown.test(obj))
				continue;
			final D disp = createDisplay(obj, isVisible(obj), isSelected(obj));
			// An object whose display cannot be made now stays without one; change events skip it,
			// so only a later add makes it.
			if (disp != null) {
				d_displays.put(obj, disp);
				added.add(obj);
				disps.add(disp);
			}
		}
		// Each scene receives all the new displays in one call.
		addDisplays(d_scenes, added, disps);
	}

	/** Puts the displays of the objects in the scenes. */
	protected void addDisplays(Function<RenderTarget, Optional<ModelScene>> scenes, Collection<? extends T> objs,
		Collection<D> disps) {
		// A target whose scene is absent is skipped.
		for (RenderTarget target : RenderTarget.values())
			scenes.apply(target).ifPresent(scene -> scene.addRenderableObjects(getDisplayObjs(target, disps)));
	}

	/** Drops the displays of the objects and takes them out of the scenes. */
	protected void removeDisplays(Collection<? extends T> objs) {
		final List<D> disps = new ArrayList<>();
		for (T obj : objs) {
			final D disp = d_displays.remove(obj);
			if (disp != null)
				disps.add(disp);
		}
		removeDisplays(d_scenes, disps);
	}

	/** Takes the displays out of the scenes. */
	protected void removeDisplays(Function<RenderTarget, Optional<ModelScene>> scenes, Collection<D> disps) {
		for (RenderTarget target : RenderTarget.values())
			scenes.apply(target).ifPresent(scene -> scene.removeRenderableObjects(getDisplayObjs(target, disps)));
	}

	private static IDisplayable[] getDisplayObjs(RenderTarget target, Collection<? extends IPyroDisplay> disps) {
		final List<IDisplayable> objs = new ArrayList<>();
		for (IPyroDisplay disp : disps)
			disp.getDisplayObjs(target, objs);
		return objs.toArray(new IDisplayable[0]);
	}

	@Override
	public void updateAll() {
		updateDisplays(getObjs());
	}

	/** Brings the displays of the objects up to date; objects without one are skipped. */
	protected void updateDisplays(Collection<? extends T> objs) {
		for (T obj : objs) {
			final D disp = getDisplay(obj);
			if (disp != null)
				updateDisplay(obj, disp);
		}
	}

	/**
	 * Brings the object's display up to date: by default it is made again in its place (or
	 * dropped, when it cannot be made now).
	 */
	public void updateDisplay(T obj, D disp) {
		// The old display leaves the scenes before the new one is made.
		removeDisplays(d_scenes, List.of(disp));
		final D next = createDisplay(obj, isVisible(obj), isSelected(obj));
		if (next == null) {
			// A display that cannot be made now is dropped, not kept stale.
			d_displays.remove(obj);
			return;
		}
		d_displays.put(obj, next);
		addDisplays(d_scenes, List.of(obj), List.of(next));
	}

	/**
	 * Drops the displays of removed objects, makes those of added ones, and brings those of changed
	 * ones up to date (selected, shown or hidden, or changed otherwise).
	 */
	@Override
	public void processEvents(Events events, EventResult result) {
		final Set<T> added = new LinkedIdentityHashSet<>();
		final Set<T> removed = new LinkedIdentityHashSet<>();
		final Set<T> changed = new LinkedIdentityHashSet<>();
		for (EventChannel<? extends T> channel : events.getAffectedChannels(d_objFilter.type())) {
			added.addAll(channel.getAddedObjs());
			removed.addAll(channel.getRemovedObjs());
			changed.addAll(channel.getChangedObjs());
		}
		// An object added in this batch gets a fresh display, so it is not updated too.
		changed.removeAll(added);
		// Changes to objects without a display are ignored.
		changed.removeIf(obj -> !d_displays.containsKey(obj));
		removed.removeIf(obj -> !d_displays.containsKey(obj));
		// Removing before adding means an object both removed and added in one batch ends up with
		// a new display.
		removeDisplays(removed);
		// Size before adding, so new displays are detected even when none were removed.
		final int before = d_displays.size();
		addDisplays(added);
		updateDisplays(changed);
		// A change triggers a repaint even when it dropped the display.
		if (!removed.isEmpty() || d_displays.size() != before || !changed.isEmpty())
			result.requestRepaint();
	}
}
