package eltabex.domain.hvac;

import java.util.Collection;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;

/**
 * The model's category of HVAC parts that have no place in its geometry (leaks, ...); the nodes
 * and ducts are model objects of the geometry tree.
 */
public class HvacList extends Composite<IHvacObject> {
	private static final long serialVersionUID = 1L;

	public HvacList() {
		super(Intl.intl("HVAC"), IHvacObject.class);
	}

	/** @return the members of the type, in order */
	public <T> Collection<T> flatten(Class<T> type) {
		// Only the members that are of the type are returned.
		return Hierarchy.flatten(getMembers(), type);
	}
}
