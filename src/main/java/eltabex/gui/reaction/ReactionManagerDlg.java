/*
 * Edits reactions through two properties kept outside the reaction itself. A reaction's fuel is
 * the species whose reaction-for-fuel refers to it. Whether it is active depends on whether it is
 * in the list's active reactions. Each property has a getter and an in-task setter that changes
 * the species or the list within the undo session.
 */
package eltabex.gui.reaction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.Tasks;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

/**
 * The manager of the reactions (FDS REAC): the species each burns as its fuel and whether it is
 * active, as only active reactions are written.
 */
public class ReactionManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	private final ReactionList d_reactions;
	private final ExSpecList d_species;

	public ReactionManagerDlg(JFrame owner, ReactionList reactions, ExSpecList species) {
		super(owner, Intl.intl("Edit Reactions"), true);
		d_reactions = reactions;
		d_species = species;
	}

	public void init(Reaction init) {
		PropsEditor<Reaction> editor = new PropsEditor<>();
		editor.choice(Intl.intl("Fuel"), this::fuelChoices, this::getFuel, null)
			.setInTask((undo, reac, fuel) -> {
				// The old fuel's link is cleared first, so that species no longer names this
				// reaction.
				ExSpec old = getFuel(reac);
				if (old != null)
					Tasks.taskReplaceRef(undo, reac, null, old::setReactionForFuel);
				if (fuel != null)
					Tasks.taskReplaceRef(undo, fuel.getReactionForFuel(), reac, fuel::setReactionForFuel);
			});
		editor.check(Intl.intl("Active"), reac -> d_reactions.getActiveReactions().contains(reac), null)
			.setInTask((undo, reac, active) -> {
				List<Reaction> reactions = d_reactions.getActiveReactions();
				// The reaction is removed and then added back only when active, so it appears at
				// most once and moves to the end.
				reactions.remove(reac);
				if (active)
					reactions.add(reac);
				d_reactions.taskSetActiveReactions(undo, reactions);
			});
		init(d_reactions, editor.done(),
			standardActions(Reaction.class, name -> new Reaction(name, Reaction.ReacType.SIMPLE)), init);
	}

	/** @return the species, none (null) first */
	private List<ExSpec> fuelChoices() {
		List<ExSpec> species = new ArrayList<>();
		// Null comes first so that no fuel can be chosen.
		species.add(null);
		species.addAll(d_species.getMembers());
		return species;
	}

	private ExSpec getFuel(Reaction reac) {
		// Reactions are compared by identity. The result is the first species whose fuel reaction
		// is this same object, or null if there is none.
		return d_species.getMembers().stream().filter(spec -> spec.getReactionForFuel() == reac).findFirst().orElse(null);
	}
}
