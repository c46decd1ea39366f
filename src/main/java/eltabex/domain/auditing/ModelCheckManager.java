package eltabex.domain.auditing;

import java.util.Collection;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;

/** The model's checks, saved with it. */
public class ModelCheckManager extends Composite<ModelCheck> {
	private static final long serialVersionUID = 1L;

	public ModelCheckManager() {
		super(Intl.intl("Model Checks"), ModelCheck.class);
	}

	/** @return every check */
	public Collection<ModelCheck> flatten() {
		// Every member is a check, so no walk through nested groups is needed.
		return getMembers();
	}

	/** @return every member of the type */
	public <T> Collection<T> flatten(Class<T> type) {
		return Hierarchy.flatten(getMembers(), type);
	}
}
