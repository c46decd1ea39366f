package eltabex.gui;

import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;

import net.miginfocom.swing.MigLayout;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.SelectTask;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;

/** Finds the objects of the model whose name holds the text typed in, and selects them. */
public class PyroFindDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final PyroMod d_mod;
	private final guiTextField d_text = new guiTextField();
	private final guiLabel d_found = new guiLabel(" ");

	public PyroFindDlg(JFrame owner, PyroMod mod) {
		// There is only Cancel, so the dialog stays open across searches.
		super(owner, Intl.intl("Find"), CANCEL);
		d_mod = mod;
		JButton find = new JButton(Intl.intl("Find"));
		find.addActionListener(e -> find());
		// As the default button, Find runs when Enter is pressed in the text field.
		getRootPane().setDefaultButton(find);
		getDialogPane().setLayout(new MigLayout("wrap 3", "[][grow][]"));
		getDialogPane().add(new guiLabel(Intl.intl("Name contains:")));
		getDialogPane().add(d_text, "growx, width 200");
		getDialogPane().add(find);
		getDialogPane().add(d_found, "span");
	}

	/** Selects the objects found, as an undoable step, and tells how many there are. */
	private void find() {
		List<IPyroObject> found = findObjects(d_mod, d_text.getText());
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin(Intl.intl("Find"))) {
				SelectTask.select(undo, d_mod, found);
			}
		});
		d_found.setText(String.format(Intl.intl("%d objects found."), found.size()));
	}

	/** @return the objects shown in the model tree whose name holds the text, ignoring case, in tree order */
	private static List<IPyroObject> findObjects(PyroMod mod, String text) {
		// Locale.ROOT keeps case folding the same whatever the user's locale.
		String lower = text.trim().toLowerCase(Locale.ROOT);
		if (lower.isEmpty())
			return List.of();
		return Hierarchy.flatten(mod.getMembers(), IPyroObject.class).stream()
			.filter(obj -> obj instanceof INamed named && named.getName().toLowerCase(Locale.ROOT).contains(lower))
			.filter(obj -> {
				TVEntryPoint<Object> ep = TVEntryPoints.ep(obj);
				// Objects with no tree entry point, or hidden from the tree, are left out.
				return ep != null && ep.showInTree(mod, obj);
			}).toList();
	}
}
