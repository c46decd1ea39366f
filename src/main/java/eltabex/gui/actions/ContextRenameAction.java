package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.tasks.SetNameTask;
import eltabex.util.Util;

/** Renames the one selected object, as one undoable step. */
public class ContextRenameAction extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	/** The one instance the menus show. */
	public static final ContextRenameAction s_uiHook = new ContextRenameAction();

	private ContextRenameAction() {
		super(Intl.intl("Rename..."));
	}

	/** @return the one selected object, if it has a name the user may change; null otherwise */
	private static INamed getRenamed(PyroMod mod) {
		Collection<?> sel = mod.getSelectionModel().getSelection();
		Object obj = sel.size() == 1 ? sel.iterator().next() : null;
		// Renaming is allowed only where deleting is. Anything but exactly one selected object
		// gives null.
		return obj instanceof INamed named && Util.canDelete(mod, obj) ? named : null;
	}

	@Override
	public void updateEnabled() {
		setEnabled(getRenamed(EltaBex.getApp().getMediator()) != null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		INamed obj = getRenamed(mod);
		// The selection may have changed since the menu was enabled, so it is checked again here.
		if (obj == null)
			return;
		String name = JOptionPane.showInputDialog(EltaBex.getApp().getActiveFrame(), Intl.intl("New name:"),
			obj.getName());
		// Cancel gives null. A blank name, or one equal to the current name once trimmed, makes no
		// undo step. The trimmed name is what is stored.
		if (name != null && !name.trim().isEmpty() && !name.trim().equals(obj.getName()))
			exec(mod, Intl.intl("Rename"), undo -> SetNameTask.setName(undo, obj, name.trim()));
	}
}
