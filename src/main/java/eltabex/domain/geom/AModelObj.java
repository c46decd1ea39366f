package eltabex.domain.geom;

import eltabex.domain.AShownFDSObject;

/**
 * Base of the objects of the model's geometry tree that are written to FDS: a description,
 * visibility, tags, and the user's own parameters for the object's FDS record. Subclasses keep
 * their geometry.
 */
public abstract class AModelObj extends AShownFDSObject implements IModelObj {
	private static final long serialVersionUID = 1L;

	private String d_desc = "";

	protected AModelObj(String name) {
		super(name);
	}

	@Override
	public String getDesc() {
		return d_desc;
	}

	@Override
	public void setDesc(String desc) {
		// desc must not be null: a null would be stored and make the next call fail.
		if (d_desc.equals(desc))
			return;
		d_desc = desc;
		changedEvt();
	}

	/** @return a copy, part of no model, to restore this object's state from */
	@Override
	public IModelObj getRestoreObject() {
		return (IModelObj) clone();
	}

	/**
	 * Takes over the state of an object of the same class: the name, switches, description,
	 * visibility, tags, FDS parameters and geometry, with one change event. Subclasses add their
	 * own state.
	 */
	@Override
	public void imprint(IModelObj obj) {
		// Only an object of exactly the same class is accepted, because subclass imprints cast the
		// reference to their own type.
		if (obj == null || obj.getClass() != getClass()) {
			assert false : obj;
			return;
		}
		final AModelObj ref = (AModelObj) obj;
		pauseUpdates();
		imprintShown(ref);
		d_desc = ref.d_desc;
		// setGeom may raise an event of its own; the pause merges it with the event below.
		setGeom(ref.getGeom());
		changedEvt();
		resumeUpdates();
	}
}
