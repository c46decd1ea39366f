package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.geom.Vent;

/**
 * Finds a sealed domain: meshes FDS is given without any OPEN vent, so that nothing can leave
 * the domain and the pressure rises as gas heats up. The meshes are then the problem.
 */
public class DomainSealedValidation extends ARunFDSValidation {
	public DomainSealedValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		// One written OPEN vent anywhere clears every mesh; where the vent lies is not checked.
		if (written(d_pyroMod.getObstructions().flatten(Vent.class))
			.anyMatch(vent -> vent.getSurface().isPredefined(PredefSurf.OPEN)))
			return List.of();
		// When sealed, every written mesh is flagged, so the count in the prompt is the number of
		// meshes.
		return written(d_pyroMod.getGridManager().flatten(Grid.class)).<IPyroObject>map(grid -> grid).toList();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("The %d meshes have no OPEN vent: the domain is sealed, "
			+ "and the pressure will rise as the gas heats up."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Sealed Domain Validation");
	}
}
