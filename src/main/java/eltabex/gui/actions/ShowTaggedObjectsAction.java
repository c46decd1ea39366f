package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tasks.SelectTask;

/** Selects the objects of the model that have any of the selected tags. */
public class ShowTaggedObjectsAction extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	public ShowTaggedObjectsAction() {
		super(Intl.intl("Show Tagged Objects"));
		putValue(SHORT_DESCRIPTION, Intl.intl("Select the objects that have the selected tags"));
	}

	@Override
	public void updateEnabled() {
		// Enabled only while a tag is selected.
		setEnabled(!EltaBex.getApp().getMediator().getSelectionModel().getSelected(Tag.class).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		List<ITaggable> tagged = getTaggedObjects(mod, mod.getSelectionModel().getSelected(Tag.class));
		// With no tag selected, the list is empty.
		exec(mod, getName(), undo -> SelectTask.select(undo, mod, tagged));
	}

	/** @return the objects of the model that have any of the tags, in tree order */
	static List<ITaggable> getTaggedObjects(PyroMod mod, Collection<Tag> tags) {
		return Hierarchy.flatten(mod.getMembers(), ITaggable.class).stream()
			.filter(obj -> !Collections.disjoint(obj.getTags(), tags)).toList();
	}
}
