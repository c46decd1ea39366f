/*
 * Finds the surfaces of one kind that some object of the model depends on. Each kind holds a
 * description class, and a surface is of that kind when its description is an instance of that
 * class. find takes every object depended on from the model's dependencies and keeps only the
 * surface manager's members that are both used and of the kind, in the manager's order.
 */
package eltabex.domain.auditing;

import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.GeneralSurfDesc;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;

/** Looks for the surfaces of a kind (burners, supply vents, ...) that objects of the model use. */
public record SurfaceCheckDesc(Kind kind) implements ModelCheck.ICheckDesc {
	/** The kinds of surface, told apart by the class of their description. */
	public enum Kind {
		BURNER(Intl.intl("Burner"), BurnerSurfDesc.class),
		HEATER_COOLER(Intl.intl("Heater/Cooler"), ConstantTempSurfDesc.class),
		SUPPLY(Intl.intl("Supply"), BlowerSurfDesc.class),
		EXHAUST(Intl.intl("Exhaust"), InFlowSurfDesc.class),
		LAYERED(Intl.intl("Layered"), LayeredSurfDesc.class),
		GENERAL(Intl.intl("General"), GeneralSurfDesc.class),
		INERT(Intl.intl("Inert"), SurfDescStatic.Inert.class),
		ADIABATIC(Intl.intl("Adiabatic"), SurfDescStatic.Adiabatic.class),
		OPEN(Intl.intl("Open"), SurfDescStatic.Open.class),
		MIRROR(Intl.intl("Mirror"), SurfDescStatic.Mirror.class),
		PERIODIC(Intl.intl("Periodic"), SurfDescStatic.Periodic.class),
		HVAC(Intl.intl("HVAC"), SurfDescStatic.Hvac.class);

		private final String d_label;
		private final Class<? extends ISurfDesc> d_descType;

		Kind(String label, Class<? extends ISurfDesc> descType) {
			d_label = label;
			d_descType = descType;
		}

		/**
		 * Class.isInstance also accepts subclasses of the description class, and it is false for a
		 * null description, so a surface without one is of no kind.
		 */
		public boolean isKindOf(Surface surf) {
			return d_descType.isInstance(surf.getSurfDesc());
		}

		@Override
		public String toString() {
			return d_label;
		}
	}

	/** Looks for burners. */
	public SurfaceCheckDesc() {
		// A check built without a kind looks for burners.
		this(Kind.BURNER);
	}

	@Override
	public List<Surface> find(PyroMod mod) {
		// A surface that is defined but that no object uses is left out, so an unused burner is
		// not found.
		Set<IPyroObject> used = mod.getDependencies().getAllDependedOn();
		return mod.getSurfaceMgr().getMembers().stream().filter(s -> used.contains(s) && kind.isKindOf(s)).toList();
	}
}
