/*
 * Adds the tags the user types to the selected taggable objects. actionPerformed asks for the text
 * in a dialog, and addTags splits it into names. It then creates the tags the model lacks and adds
 * them to the objects, all in one undoable step run through the model's task manager.
 */
package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Set;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.TagsUtil;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;

/** Gives the selected objects (and those in the selected groups) the tags typed in. */
public class AddTagsAction extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	public AddTagsAction() {
		super(Intl.intl("Add Tags..."));
		putValue(SHORT_DESCRIPTION, Intl.intl("Add Tags"));
	}

	@Override
	public void updateEnabled() {
		// Uses getTaggables instead of the plain selection test, so a selection with nothing
		// taggable leaves the action disabled.
		setEnabled(!EditTagsAction.getTaggables(EltaBex.getApp().getMediator()).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EltaBex app = EltaBex.getApp();
		EditTagsAction.ReceiveTextInputDialog dlg = new EditTagsAction.ReceiveTextInputDialog(app.getActiveFrame(),
			Intl.intl("Add Tags"), Intl.intl("Tags to add:"), new guiTextField());
		if (dlg.doModal() == guiDialog.OK)
			addTags(app.getMediator(), EditTagsAction.getTaggables(app.getMediator()), dlg.getUserInput());
	}

	/** Gives the objects the tags named in the text, creating the tags the model lacks. */
	static void addTags(PyroMod mod, Collection<ITaggable> objs, String text) {
		Set<String> names = TagsUtil.splitStrings(text);
		// When the text names no tags, returning here records no undo step at all.
		if (names.isEmpty())
			return;
		// taskAddRequiredTags runs first, and its result, the tags for the names, is what
		// taskAddRemoveTags adds; the empty set means nothing is removed.
		exec(mod, Intl.intl("Add Tags"), undo -> TagsUtil.taskAddRemoveTags(undo, objs,
			TagsUtil.taskAddRequiredTags(undo, mod.getTags(), names), Set.of()));
	}
}
