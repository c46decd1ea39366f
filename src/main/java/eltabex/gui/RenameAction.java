package eltabex.gui;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.SetNameTask;

import thunderheadeng.gui.guiAction;

/**
 * Renames the object chosen in a manager dialog, as one undoable step. A name another object of
 * the group has is refused.
 */
public class RenameAction<T extends INamed> extends guiAction {
	private static final long serialVersionUID = 1L;

	private final ManagerDlg d_dlg;
	private Composite<?> d_container;

	public RenameAction(ManagerDlg dlg) {
		super(Intl.intl("Rename") + "...");
		d_dlg = dlg;
	}

	/** @param container the group whose objects the names must differ from */
	public void init(Composite<?> container) {
		d_container = container;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object obj = d_dlg.getCurrent();
		// preSave runs before the prompt so pending edits are dealt with first. If it refuses,
		// nothing is renamed.
		if (obj == null || !d_dlg.preSave())
			return;
		String name = JOptionPane.showInputDialog(d_dlg, Intl.intl("New name:"), ((INamed) obj).getName());
		// Null means the prompt was cancelled. The name is checked after trimming, but the warning
		// shows it as typed.
		if (name != null && !rename((INamed) obj, name.trim()))
			JOptionPane.showMessageDialog(d_dlg, String.format(Intl.intl("The name \"%s\" cannot be used."), name),
				Intl.intl("Rename"), JOptionPane.WARNING_MESSAGE);
	}

	/** @return false, renaming nothing, when the name is empty or another object of the group has it */
	public boolean rename(INamed obj, String name) {
		if (name.isEmpty())
			return false;
		// The object itself is skipped, so keeping its own name is allowed. Names are compared
		// case-sensitively, and init must have set the container first.
		for (IPyroObject other : d_container.getMembers())
			if (other != obj && other instanceof INamed named && name.equals(named.getName()))
				return false;
		d_dlg.runTask(Intl.intl("Rename"), undo -> SetNameTask.setName(undo, obj, name), obj);
		return true;
	}
}
