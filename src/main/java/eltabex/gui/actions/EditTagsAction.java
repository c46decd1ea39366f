package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;

import net.miginfocom.swing.MigLayout;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.tags.ITaggable;
import eltabex.gui.TagEditor;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;

/** Edits the tags the selected objects (and those in the selected groups) have in common. */
public class EditTagsAction extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	/** A dialog that asks for one line of text. */
	public static class ReceiveTextInputDialog extends guiDialog {
		private static final long serialVersionUID = 1L;

		private final guiTextField d_field;

		/** @param field the field the text is typed in, with the text it starts with */
		public ReceiveTextInputDialog(JFrame owner, String title, String prompt, guiTextField field) {
			// OK and Cancel are the only buttons.
			super(owner, title, OK | CANCEL);
			d_field = field;
			getDialogPane().setLayout(new MigLayout("", "[][grow]"));
			getDialogPane().add(new guiLabel(prompt));
			// The field takes the second column, the one that grows with the dialog.
			getDialogPane().add(field, "growx, width 300");
		}

		/** @return the text typed in */
		public String getUserInput() {
			// The text exactly as typed: neither split nor trimmed. Callers read it after doModal
			// returns.
			return d_field.getText();
		}
	}

	public EditTagsAction() {
		super(Intl.intl("Edit Tags..."));
		putValue(SHORT_DESCRIPTION, Intl.intl("Edit Tags"));
	}

	/** The dialog that asks for the tags to take from the selected objects. */
	public static ReceiveTextInputDialog newRemoveTagsDialog(JFrame owner) {
		// A new empty field on each call, so no earlier text carries over.
		return new ReceiveTextInputDialog(owner, Intl.intl("Remove Tags"), Intl.intl("Tags to remove:"),
			new guiTextField());
	}

	/** @return the selected objects that can have tags, with those in the selected groups */
	static List<ITaggable> getTaggables(PyroMod mod) {
		// Copied, so the list stays fixed while the dialog is open and the edit runs.
		return new ArrayList<>(mod.getSelectionModel().flattenSel(ITaggable.class));
	}

	@Override
	public void updateEnabled() {
		setEnabled(!getTaggables(EltaBex.getApp().getMediator()).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EltaBex app = EltaBex.getApp();
		PyroMod mod = app.getMediator();
		List<ITaggable> objs = getTaggables(mod);
		TagEditor editor = new TagEditor();
		// The editor starts from the tags the objects have in common.
		editor.initTags(objs);
		if (new ReceiveTextInputDialog(app.getActiveFrame(), Intl.intl("Edit Tags"), Intl.intl("Tags:"),
			editor.getEditor()).doModal() == guiDialog.OK)
			editTags(mod, objs, editor);
	}

	/** Saves the tags typed in the editor to the objects. */
	static void editTags(PyroMod mod, Collection<ITaggable> objs, TagEditor editor) {
		// The whole change, across all the objects, is one undo step.
		exec(mod, Intl.intl("Edit Tags"), undo -> editor.taskUpdateTags(mod, undo, objs));
	}
}
