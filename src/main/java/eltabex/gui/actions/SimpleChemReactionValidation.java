/*
 * Flags each active simple-chemistry reaction that no species names as its fuel, checking the
 * whole species list once for each active reaction; the flagged reactions are what getPrompt
 * counts.
 */
package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;

/**
 * Finds the active simple-chemistry reactions that have no fuel species: FDS needs the FUEL of a
 * simple-chemistry reaction and stops without it.
 */
public class SimpleChemReactionValidation extends ARunFDSValidation {
	public SimpleChemReactionValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		Collection<ExSpec> species = d_pyroMod.getExSpecList().getMembers();
		// A species counts as a reaction's fuel only when getReactionForFuel returns that same
		// reaction object (==). With an empty species list, every active simple-chemistry reaction
		// is flagged.
		return d_pyroMod.getReactions().getActiveReactions().stream()
			.filter(reac -> reac.isSimpleChemReaction()
				&& species.stream().noneMatch(spec -> spec.getReactionForFuel() == reac))
			.<IPyroObject>map(reac -> reac).toList();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d active simple-chemistry reactions (&REAC) have no "
			+ "fuel species.\nFDS needs the fuel of each such reaction."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Simple Chemistry Reaction Validation");
	}
}
