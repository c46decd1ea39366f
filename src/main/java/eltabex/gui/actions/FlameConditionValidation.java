package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceDescriptionUtil;
import eltabex.domain.geom.ISurfObj;

/**
 * Finds the objects that burn (a surface of theirs releases heat: HRRPUA or MLRPUA) in a model
 * without an active reaction: FDS needs a reaction (REAC) to turn fuel into heat, and stops.
 */
public class FlameConditionValidation extends ARunFDSValidation {
	public FlameConditionValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	/** @return whether the surface releases heat */
	static boolean isBurning(Surface surf) {
		// Only a heat release above zero counts. A surface with none, or a zero value, does not
		// burn.
		return SurfaceDescriptionUtil.getHeatRelease(surf).filter(hr -> hr.d_type.val.getRawValue() > 0).isPresent();
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		// Any active reaction clears the whole check, whatever the objects burn.
		if (!d_pyroMod.getReactions().getActiveReactions().isEmpty())
			return List.of();
		return written(d_pyroMod.getObstructions().flatten(ISurfObj.class))
			.filter(obj -> hasSurface(obj, FlameConditionValidation::isBurning)).<IPyroObject>map(obj -> obj).toList();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d objects have surfaces that release heat, but the "
			+ "model has no active reaction (&REAC).\nFDS needs a reaction to burn the fuel they release."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Fire Without Reaction Validation");
	}
}
