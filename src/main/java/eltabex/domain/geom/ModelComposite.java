package eltabex.domain.geom;

import java.util.Collection;

import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

/** A group of the model's geometry tree, holding model objects and other groups. */
public class ModelComposite extends Composite<IPyroObject> {
	private static final long serialVersionUID = 1L;

	public ModelComposite(String name) {
		super(name);
	}

	@Override
	public ModelComposite newGroup(String name) {
		// Groups made inside this group are model groups too.
		return new ModelComposite(name);
	}

	/**
	 * @param deep whether to look inside the groups in this one too (in tree order)
	 * @return the first member of the type with the name, or null when there is none
	 */
	public <T> T find(String name, Class<T> type, boolean deep) {
		// Shallow looks only at direct members; deep looks at members of the type in tree order.
		final Collection<?> objs = deep ? Hierarchy.flatten(getMembers(), type) : getMembers();
		// The type is checked again because the shallow list is unfiltered. Members without a name
		// are skipped, and name must not be null.
		for (Object obj : objs)
			if (type.isInstance(obj) && obj instanceof INamed named && name.equals(named.getName()))
				return type.cast(obj);
		return null;
	}

	/** @return the model objects in this group and the groups inside it, in tree order */
	public Collection<IModelObj> flatten() {
		return flatten(IModelObj.class);
	}

	/** @return the objects of the type in this group and the groups inside it, in tree order */
	public <T> Collection<T> flatten(Class<T> type) {
		return Hierarchy.flatten(getMembers(), type);
	}
}
