package eltabex.gui.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Builds the entries of a context menu: the actions that are enabled, in order, with separators
 * between the runs of them, none doubled, first or last.
 */
public class ActionListBuilder {
	private final List<Action> d_actions = new ArrayList<>();
	private boolean d_separate;

	/** Adds the action if it is enabled. */
	public void add(Action action) {
		if (!action.isEnabled())
			return;
		// A separator is added only when one is pending and an enabled action follows. So none
		// comes first, none comes last, and several addSeparator calls in a row give one.
		if (d_separate && !d_actions.isEmpty())
			d_actions.add(null);
		d_separate = false;
		d_actions.add(action);
	}

	/** Separates the actions added before from those added after. */
	public void addSeparator() {
		d_separate = true;
	}

	/** @return the entries; null stands for a separator */
	public List<Action> finalizeList() {
		return d_actions;
	}
}
