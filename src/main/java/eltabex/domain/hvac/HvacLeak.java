package eltabex.domain.hvac;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.geom.Vent;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * A localized leakage (FDS &HVAC TYPE_ID='LEAK'): air leaking through the vent {@code VENT_ID}
 * into the vent {@code VENT2_ID}, with the rest of its parameters ({@code AREA}, ...) by keyword.
 */
public class HvacLeak extends NamedPyroObject implements IHvacObject {
	private static final long serialVersionUID = 1L;

	private HvacProps d_props = new HvacProps();

	public HvacLeak(String name) {
		super(name);
	}

	@Override
	public Object getProp(String key) {
		return d_props.get(key);
	}

	@Override
	public void setProp(String key, Object value) {
		if (d_props.set(key, value))
			changedEvt();
	}

	/** @return the vent the air leaks from, null when none is set */
	public Vent getVent1() {
		// The cast assumes VENT_ID holds a Vent; any other value throws ClassCastException.
		return (Vent) getProp("VENT_ID");
	}

	/** @return the vent the air leaks into, null when none is set */
	public Vent getVent2() {
		return (Vent) getProp("VENT2_ID");
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		// The leak's only links are the objects named in its props, and all of them are weak.
		d_props.takeDepSnapshot(deps);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		d_props.removeInvalidReplacements(old, objs);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		d_props.taskReplaceDep(undo, old, replacement, this);
	}

	@Override
	public Object clone() {
		HvacLeak clone = (HvacLeak) super.clone();
		// The clone gets its own map, so setting a keyword on one leak does not change the other.
		clone.d_props = d_props.clone();
		return clone;
	}
}
