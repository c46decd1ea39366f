/*
 * Lets the user select what is inside the selected groups. The action is enabled only while a
 * group (Composite) is selected. On use, it replaces the selection with the objects
 * Hierarchy.flattenComposites finds under those groups, as one named undoable step run through
 * exec.
 */
package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.SelectTask;

/** Selects the objects in the selected groups, and in the groups inside them, but not the groups. */
@SuppressWarnings("rawtypes")
public class SelectNonGroupChildren extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	/** The one instance the menus show. */
	public static final SelectNonGroupChildren s_uiHook = new SelectNonGroupChildren();

	private SelectNonGroupChildren() {
		super(Intl.intl("Select Objects in Group"));
	}

	@Override
	public void updateEnabled() {
		setEnabled(!EltaBex.getApp().getMediator().getSelectionModel().getSelected(Composite.class).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		Collection<Composite> groups = mod.getSelectionModel().getSelected(Composite.class);
		// The selection may have changed since updateEnabled last ran, so with no group selected
		// nothing is run.
		if (groups.isEmpty())
			return;
		List<IPyroObject> children = List.copyOf(Hierarchy.flattenComposites(groups));
		exec(mod, getName(), undo -> SelectTask.select(undo, mod, children));
	}
}
