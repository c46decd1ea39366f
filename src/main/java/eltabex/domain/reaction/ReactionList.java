package eltabex.domain.reaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** The model's reactions, and those of them that are active (written to FDS). */
public class ReactionList extends Composite<Reaction> {
	private static final long serialVersionUID = 1L;

	private List<Reaction> d_active = new ArrayList<>();

	public ReactionList() {
		super(Intl.intl("Reactions"));
	}

	/** The active reactions, in order (a copy). */
	public List<Reaction> getActiveReactions() {
		// The list is copied so the active reactions change only through the undoable task.
		return new ArrayList<>(d_active);
	}

	/** Every reaction. */
	public Collection<Reaction> flatten() {
		return getMembers();
	}

	public void taskSetActiveReactions(UndoSession undo, List<Reaction> reactions) {
		// Both lists are copies, so undo restores exactly the previous active reactions, in order.
		Tasks.taskReplaceRef(undo, getActiveReactions(), new ArrayList<>(reactions), this::setActive);
	}

	/** Makes the reaction the only active one. */
	public void taskSetActiveReaction(UndoSession undo, Reaction reaction) {
		taskSetActiveReactions(undo, List.of(reaction));
	}

	private void setActive(List<Reaction> reactions) {
		// The list is copied again so a caller keeping the argument cannot change the active set.
		d_active = new ArrayList<>(reactions);
		changedEvt(PyroMod.EVT_CHANGED);
	}
}
