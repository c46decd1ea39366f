package eltabex.mv.displays;

import java.util.Collections;
import java.util.Set;

import thunderheadeng.scene3d.nativebuffered.IRenderable;
import thunderheadeng.util.LinkedIdentityHashSet;

/** Draws a set of mesh displays as one object of the scene. */
public class GridRenderer implements IRenderable {
	/**
	 * An identity set, so two displays that are equal by equals are both drawn. The set also keeps
	 * the order of adding.
	 */
	private final Set<GridDisplay> d_displays = new LinkedIdentityHashSet<>();

	/** Adds the display; one already held stays once. */
	public void addDisplay(GridDisplay display) {
		d_displays.add(display);
	}

	/** Removes the display; one not held is ignored. */
	public void removeDisplay(GridDisplay display) {
		d_displays.remove(display);
	}

	/** @return the displays drawn, in the order added */
	public Set<GridDisplay> getDisplays() {
		// A read-only view: it follows later adds and removes, but callers cannot change it.
		return Collections.unmodifiableSet(d_displays);
	}
}
