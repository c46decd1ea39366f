package eltabex.domain.view;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.tags.ATaggedObject;

/** Base of the objects a view keeps (a saved camera, a section box): a value, visible or hidden. */
public abstract class AViewGeomProp<T> extends ATaggedObject implements IPyroGeomSrc {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; there is no setter.
	 */
	private final T d_value;
	/**
	 * New objects start visible.
	 */
	private boolean d_visible = true;

	protected AViewGeomProp(T value) {
		d_value = value;
	}

	public T get() {
		return d_value;
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	@Override
	public void setVisible(boolean visible) {
		d_visible = visible;
		// Fires the visibility event rather than a plain change.
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}
}
