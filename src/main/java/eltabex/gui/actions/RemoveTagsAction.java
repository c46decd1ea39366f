/*
 * Menu action that removes user-entered tags from every selected taggable object as one undoable
 * task. It is enabled only while the selection holds a taggable.
 */
package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.Action;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.tags.TagsUtil;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.guiDialog;

public class RemoveTagsAction extends ComponentSensitiveAction {
	
	private static final long serialVersionUID = 1L;

	public RemoveTagsAction() {
		super(Intl.intl("Remove Tags..."));
		putValue(Action.SHORT_DESCRIPTION, Intl.intl("Remove Tags"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		EltaBex app = EltaBex.getApp();
		PyroMod pyMod = app.getMediator();
		
		EditTagsAction.ReceiveTextInputDialog dlg = EditTagsAction.newRemoveTagsDialog(app.getActiveFrame());
		
		if(dlg.doModal() == guiDialog.OK) {
			
			// The input is split into tag strings and then resolved to existing Tag objects in the
			// model's tag root.
			Set<String> tagStrings = TagsUtil.splitStrings(dlg.getUserInput());
			TagRoot tagsRoot = pyMod.getTags();
			Set<Tag> removeTags = tagsRoot.getTagsForTagStrings(tagStrings);
			
			// The selection is captured now, before the task runs, so the task acts on what was
			// selected when OK was pressed.
			Collection<ITaggable> taggables = pyMod.getSelectionModel().flattenSel(ITaggable.class);
			pyMod.getTaskManager().exec(() -> {
				try(UndoFramework.UndoSession undo = pyMod.undoStack().begin(Intl.intl("Remove Tags"))){
					// An empty add set makes this call remove tags only.
					TagsUtil.taskAddRemoveTags(undo, taggables, Collections.emptySet(), removeTags);
				}
			});
			
		}
	}
	
	@Override
	public void updateEnabled() {
		EltaBex app = EltaBex.getApp();
		PyroMod pyMod = app.getMediator();
		// The enabled state uses the same selection query as actionPerformed.
		setEnabled(!pyMod.getSelectionModel().flattenSel(ITaggable.class).isEmpty());
	}
}
