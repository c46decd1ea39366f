/*
 * Reports the active simple-chemistry reactions for the pre-run check, but only when there is more
 * than one of them; its prompt relabels Cancel as Ignore.
 */
package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.reaction.Reaction;

import thunderheadeng.gui.guiDialog;

public class MultipleSimpleReactionValidation extends ARunFDSValidation {

	public MultipleSimpleReactionValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		Collection<IPyroObject> simpleReactions = new HashSet<IPyroObject>();
		// Inactive reactions never count toward the limit.
		for (Reaction reaction : d_pyroMod.getReactions().getActiveReactions()) {
			if (reaction.isSimpleChemReaction()) {
				simpleReactions.add(reaction);
			}
		}
		// Zero or one simple reaction passes; with two simple and one other active reaction, both
		// simple ones are returned.
		return (simpleReactions.size() > 1) ? simpleReactions : Collections.emptySet();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueSize) {
		String instructions = Intl.intl("Multiple active simple reactions (&REAC) are detected in this model.\n\n"
				+ "Click OK to select the active simple reactions.\n\n" + "Click Ignore to disregard this warning and run FDS.");
		Prompt p = new Prompt(owner, instructions);
		p.overrideButtonDesc(guiDialog.CANCEL, Intl.intl("Ignore"));
		return p;
	}
	
	@Override
	public String getValidationDescription() {
		return Intl.intl("Multiple Simple Reaction Validation");
	}

}
