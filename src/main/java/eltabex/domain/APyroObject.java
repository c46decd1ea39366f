package eltabex.domain;

import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;

import thunderheadeng.gui.IDomainObject;

/**
 * Base of the model's objects: attaching to and leaving the model, announcing changes and holding
 * them back, cloning.
 */
public abstract class APyroObject implements IPyroObject, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: an object read from a file has no parent and no model until it is attached.
	 */
	private transient IPyroObject d_parent;
	private transient PyroMod d_domain;

	protected APyroObject() {
	}

	@Override
	public IPyroObject getParent() {
		return d_parent;
	}

	/** Sets the parent of an object that is placed in a group outside the model. */
	void setParent(IPyroObject parent) {
		d_parent = parent;
	}

	@Override
	public Collection<? extends IPyroObject> getMembers() {
		return List.of();
	}

	@Override
	public IDomainObject getDomain() {
		return d_domain;
	}

	@Override
	public boolean changedEvt(Object... evts) {
		// An object outside the model sends nothing and returns false.
		if (d_domain == null)
			return false;
		d_domain.getEvents().changed(this, evts);
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public boolean isEquiv(Object obj) {
		return equals(obj);
	}

	public IDomainObject.EventPause openPause() {
		// Outside the model, a pause that does nothing is returned.
		return d_domain != null ? d_domain.openPause() : () -> {};
	}

	public void pauseUpdates() {
		if (d_domain != null)
			d_domain.pauseUpdates();
	}

	/** Holds events back; with record false, the events until the resume are dropped. */
	public void pauseUpdates(boolean record) {
		if (d_domain != null)
			d_domain.pauseUpdates(record);
	}

	public void resumeUpdates() {
		if (d_domain != null)
			d_domain.resumeUpdates();
	}

	/** Called when this object, with its members, becomes part of the model under the parent. */
	protected void addToDomain(PyroMod domain, IPyroObject parent) {
		// Parent and model are set before the added event, and the members follow their parent.
		d_parent = parent;
		d_domain = domain;
		domain.getEvents().added(this);
		for (IPyroObject member : getMembers())
			((APyroObject) member).addToDomain(domain, this);
	}

	/** Called when this object, with its members, leaves the model. */
	protected void removeFromDomain(PyroMod domain) {
		// Members leave before their parent. The parent reference is kept; only the model is
		// cleared.
		for (IPyroObject member : getMembers())
			((APyroObject) member).removeFromDomain(domain);
		domain.getEvents().removed(this);
		d_domain = null;
	}

	/** Makes a part of the model itself (a category, the selection) part of it. */
	protected static void attach(PyroMod domain, IPyroObject parent, APyroObject obj) {
		obj.addToDomain(domain, parent);
	}

	protected static void detach(PyroMod domain, APyroObject obj) {
		obj.removeFromDomain(domain);
	}

	/** A copy that is part of no model and has no parent. */
	@Override
	public Object clone() {
		try {
			// The copy is shallow: fields that hold members or collections are shared with the
			// original unless a subclass copies them.
			APyroObject clone = (APyroObject) super.clone();
			clone.d_parent = null;
			clone.d_domain = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
