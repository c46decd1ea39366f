package eltabex.domain.boundcond.surf;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * The model's surfaces: the predefined ones, created with the list, and those the user adds.
 */
public class SurfaceManager extends Composite<Surface> {
	private static final long serialVersionUID = 1L;

	public SurfaceManager() {
		super(Intl.intl("Surfaces"));
		// One surface of each predefined kind, made at creation; get(PredefSurf) and
		// getDefaultSurfaceObj look them up by name.
		for (PredefSurf psurf : PredefSurf.values())
			add(psurf.newSurface());
	}

	/** @return the surface with the given name, null if there is none */
	public Surface get(String name) {
		// The first member with the name wins, in member order.
		for (Surface surf : getMembers())
			if (surf.getName().equals(name))
				return surf;
		return null;
	}

	/** @return the model's surface for the predefined one */
	public Surface get(PredefSurf psurf) {
		// Null when no member has the predefined surface's ID as its name.
		return get(psurf.name);
	}

	/** @return the surface FDS gives to faces that name none (INERT) */
	public Surface getDefaultSurfaceObj() {
		return get(PredefSurf.INERT);
	}

	/**
	 * @param options candidates to replace the default surface
	 * @return a new, modifiable set of the candidates that may serve as the default surface
	 */
	public Set<IPyroObject> getDefaultSurfaceOptions(Set<IPyroObject> options) {
		// Kept in the options' order; only surfaces that may be the default are copied.
		Set<IPyroObject> valid = new LinkedIdentityHashSet<>();
		for (IPyroObject obj : options)
			if (obj instanceof Surface surf && surf.isValidDefault())
				valid.add(surf);
		return valid;
	}
}
