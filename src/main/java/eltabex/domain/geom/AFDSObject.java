package eltabex.domain.geom;

import java.awt.Color;
import java.util.Arrays;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.OneLogicInPin;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Base of the FDS objects (obstructions, holes, vents): model objects with colours for their
 * faces, which FDS makes into solid geometry on its meshes. A controllable one takes on its input
 * the control that activates it (FDS CTRL_ID): that creates it (an obstruction, a hole's opening)
 * or turns it on (a vent), or where it is {@link #isRemovedWhenActive() removed} when active, the
 * reverse. The input depends on the control, as the object's own reference.
 */
public abstract class AFDSObject extends AModelObj implements FDSObject, ISignalSink {
	private static final long serialVersionUID = 1L;

	/** One colour for all faces, or one per face. */
	private Color[] d_colors = { null };
	/** Made when first asked for: objects of older files have none. */
	private OneLogicInPin d_ctrlPin;
	private boolean d_removedWhenActive;

	protected AFDSObject(String name) {
		super(name);
	}

	/** @return the colours of the faces; not to be changed */
	@Override
	public Color[] getColors() {
		return d_colors;
	}

	/** Sets the colours of the faces: one for all faces, or one per face. */
	public void setColors(Color[] colors) {
		// Equal colours are not a change and raise no event.
		if (Arrays.equals(colors, d_colors))
			return;
		// The array is copied, so later changes to the caller's array do not reach the object.
		d_colors = colors.clone();
		changedEvt();
	}

	@Override
	public OneLogicInPin getInputPin() {
		// Every use goes through this getter, so the pin is created before it is ever read.
		if (d_ctrlPin == null)
			d_ctrlPin = new OneLogicInPin(this);
		return d_ctrlPin;
	}

	/** @return whether the control that activates the object removes it (fills a hole, turns a vent off) */
	public boolean isRemovedWhenActive() {
		return d_removedWhenActive;
	}

	public void setRemovedWhenActive(boolean removed) {
		d_removedWhenActive = removed;
		changedEvt();
	}

	@Override
	public Object clone() {
		AFDSObject clone = (AFDSObject) super.clone();
		// super.clone would share this object's pin; the clone is given its own pin, made for it.
		clone.d_ctrlPin = (OneLogicInPin) getInputPin().clone(clone);
		return clone;
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		// The control on the input is a dependency of this object.
		getInputPin().takeDepSnapshot(deps);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		getInputPin().removeInvalidReplacements(old, objs);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		super.taskReplaceDep(undo, old, replacement);
		getInputPin().taskReplaceDep(undo, old, replacement);
	}

	@Override
	public void imprint(IModelObj obj) {
		pauseUpdates();
		super.imprint(obj);
		if (obj instanceof AFDSObject ref) {
			// The colour array is shared rather than copied. It is only ever replaced, never
			// changed in place.
			d_colors = ref.d_colors;
			d_removedWhenActive = ref.d_removedWhenActive;
			// This object keeps its own pin and only takes over the reference pin's state.
			getInputPin().restoreFrom(ref.getInputPin());
		}
		resumeUpdates();
	}
}
