package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;

/**
 * The obstructions written as FDS GEOM (their GEOM option set), which the checks nested here share:
 * FDS's GEOM takes less than OBST does.
 */
public class GeomNamelistValidation {
	private final List<Obstruction> d_geoms;

	public GeomNamelistValidation(EltaBex app, PyroMod mod) {
		// The list is filled once, at construction, and shared by all the checks built on it.
		// Later model changes are not seen. With FDS GEOM disabled it is empty, and every check
		// finds nothing.
		d_geoms = !EltaBex.isFDSGeomEnabled() ? List.of()
			: ARunFDSValidation.written(mod.getObstructions().flatten(Obstruction.class))
				.filter(obst -> obst.getOptions(IObstruction.OPT_GEOM)).toList();
	}

	/** A check of the obstructions written as GEOM: those that have what GEOM cannot do are the problem. */
	private abstract static class AGeomValidation extends ARunFDSValidation {
		/**
		 * Shared, so the three checks filter the model only once between them.
		 */
		private final GeomNamelistValidation d_geomVal;
		private final Predicate<Obstruction> d_problem;
		private final String d_what;

		AGeomValidation(GeomNamelistValidation geomVal, EltaBex app, PyroMod mod, Predicate<Obstruction> problem,
			String what) {
			super(app, mod);
			d_geomVal = geomVal;
			d_problem = problem;
			d_what = what;
		}

		@Override
		public Collection<IPyroObject> validateModel() {
			// Problems are reported in the order of the shared list.
			return d_geomVal.d_geoms.stream().filter(d_problem).<IPyroObject>map(obst -> obst).toList();
		}

		@Override
		public Prompt getPrompt(Window owner, int issueCount) {
			// The description follows "written as GEOM" in the message, so it must be a plural
			// verb phrase.
			return newSelectPrompt(owner, String.format(Intl.intl("%d obstructions written as GEOM %s, which FDS does "
				+ "not support for GEOM.\nWrite them as OBST instead."), issueCount, d_what));
		}
	}

	/** Finds GEOM obstructions that a device or control would create or remove (DEVC_ID, CTRL_ID). */
	public static class GeomControlValidation extends AGeomValidation {
		public GeomControlValidation(GeomNamelistValidation geomVal, EltaBex app, PyroMod mod) {
			super(geomVal, app, mod, obst -> {
				Map<String, String> props = obst.getCustomFDSProps().getProps();
				// Only the custom FDS properties are looked at. The key alone counts, whatever its
				// value.
				return props.containsKey("DEVC_ID") || props.containsKey("CTRL_ID");
			}, Intl.intl("are switched by a device or control"));
		}

		@Override
		public String getValidationDescription() {
			return Intl.intl("GEOM Control Validation");
		}
	}

	/** Finds GEOM obstructions with a surface that conducts heat in three dimensions (HT3D). */
	public static class GeomHt3dValidation extends AGeomValidation {
		public GeomHt3dValidation(GeomNamelistValidation geomVal, EltaBex app, PyroMod mod) {
			// Uses the same 3D heat transfer test as the domain-wide check, so the two agree.
			super(geomVal, app, mod, obst -> ARunFDSValidation.hasSurface(obst,
				Domain3DHeatTransferModelValidation::isHt3d), Intl.intl("have surfaces with 3D heat transfer"));
		}

		@Override
		public String getValidationDescription() {
			return Intl.intl("GEOM 3D Heat Transfer Validation");
		}
	}

	/** Finds GEOM obstructions with a surface that burns away (BURN_AWAY). */
	public static class GeomBurnAwayValidation extends AGeomValidation {
		public GeomBurnAwayValidation(GeomNamelistValidation geomVal, EltaBex app, PyroMod mod) {
			super(geomVal, app, mod, obst -> ARunFDSValidation.hasSurface(obst,
				surf -> surf.getSurfDesc() instanceof LayeredSurfDesc layered && layered.d_burnAway),
				Intl.intl("have surfaces that burn away"));
		}

		@Override
		public String getValidationDescription() {
			return Intl.intl("GEOM Burn Away Validation");
		}
	}
}
