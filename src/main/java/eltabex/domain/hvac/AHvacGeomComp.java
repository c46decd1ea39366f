/*
 * Keeps an HVAC part's FDS keyword parameters in one HvacProps map and ties that map into the
 * model object's life cycle. Reads and writes pass straight to the map. The dependency snapshot,
 * the filtering of replacements and the replacement tasks each run the superclass's step first and
 * the map's after. Cloning and imprinting give this object its own copy of the map.
 */
package eltabex.domain.hvac;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.geom.AModelObj;
import eltabex.domain.geom.IModelObj;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** Base of the HVAC parts in the model's geometry: model objects written as &HVAC records. */
public abstract class AHvacGeomComp extends AModelObj implements IHvacGeomComp {
	private static final long serialVersionUID = 1L;

	private HvacProps d_props = new HvacProps();

	protected AHvacGeomComp(String name) {
		super(name);
	}

	@Override
	public Object getProp(String key) {
		return d_props.get(key);
	}

	@Override
	public void setProp(String key, Object value) {
		// A change event is raised only when HvacProps.set reports a change, so setting an equal
		// value, or null on an unset key, stays silent.
		if (d_props.set(key, value))
			changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add("HVAC");
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		d_props.takeDepSnapshot(deps);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		d_props.removeInvalidReplacements(old, objs);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		super.taskReplaceDep(undo, old, replacement);
		d_props.taskReplaceDep(undo, old, replacement, this);
	}

	@Override
	public Object clone() {
		AHvacGeomComp clone = (AHvacGeomComp) super.clone();
		// super.clone copies only the field reference; without a fresh map, the clone and the
		// original would share, and change, the same parameters.
		clone.d_props = d_props.clone();
		return clone;
	}

	@Override
	public void imprint(IModelObj obj) {
		pauseUpdates();
		super.imprint(obj);
		if (obj instanceof AHvacGeomComp ref)
			d_props = ref.d_props.clone();
		changedEvt();
		resumeUpdates();
	}
}
