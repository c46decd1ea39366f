/*
 * Gives a point detector the one model object its response depends on. The type parameter M keeps
 * heat and smoke detectors on their own model kinds. The model is recorded as a strong dependency.
 * When it is replaced, the candidates are narrowed to the model's class and the swap runs as an
 * undoable task with setModel as the setter. imprint and equals add the model reference to the
 * point-detector state.
 */
package eltabex.domain.devices.detectors;

import java.util.Objects;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Base of the point detectors whose response a model sets (FDS PROP_ID). The detector needs its
 * model: when the model goes, it must be replaced by another of its class.
 */
public abstract class ALinkDetector<M extends IDeviceModel> extends APointDetector {
	private static final long serialVersionUID = 1L;

	private M d_model;

	protected ALinkDetector(String name, M model, FreePointLoc loc) {
		super(name, loc);
		d_model = model;
	}

	public M getModel() {
		return d_model;
	}

	public void setModel(M model) {
		d_model = model;
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		deps.add(DLink.STRONG, d_model);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		// Narrowing happens only when the object being replaced is this detector's own model.
		// Candidates then keep null and objects matching the model's runtime class, so a heat link
		// model cannot give way to a smoke link model.
		if (old != null && old == d_model)
			Util.keepIfNullOrMatchesType(objs, old.getClass());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		if (old != null && old == d_model) {
			assert replacement != null;
			// The unchecked cast to M relies on the replacement having been picked from candidates
			// filtered above to the model's class.
			Tasks.taskReplaceRef(undo, d_model, (M) replacement, this::setModel);
		} else
			super.taskReplaceDep(undo, old, replacement);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		// The reference's model object itself is set, so both detectors then share one model.
		setModel(((ALinkDetector<M>) refObject).d_model);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// Objects.equals lets two detectors with no model compare equal.
		return super.equals(obj) && Objects.equals(d_model, ((ALinkDetector<?>) obj).d_model);
	}
}
