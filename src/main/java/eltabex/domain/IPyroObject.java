package eltabex.domain;

import java.io.Serializable;
import java.util.Collection;

import thunderheadeng.gui.IDomainObject;

/**
 * A node of the model: it has a parent and members, belongs to the model (its domain) while it
 * is part of it, can be enabled, and announces its changes.
 */
public interface IPyroObject extends Serializable {
	IPyroObject getParent();

	Collection<? extends IPyroObject> getMembers();

	/** The model the object is part of, null when it is not part of one. */
	IDomainObject getDomain();

	/** Announces a change of this object to its model; no events means a general change. */
	boolean changedEvt(Object... evts);

	/**
	 * Merging skips disabled vents, and refining skips disabled meshes and zones.
	 */
	boolean isEnabled();

	void setEnabled(boolean enabled);

	/** True when the given object holds the same content as this one. */
	boolean isEquiv(Object obj);
}
