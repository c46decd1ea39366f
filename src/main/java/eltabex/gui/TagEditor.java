package eltabex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagsUtil;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiTextField;

/**
 * Edits the tags of objects as text, the tag names separated by spaces, commas or semicolons. It
 * shows the tags all the objects have; saving adds the tags typed in and removes those taken out,
 * and leaves the tags only some of the objects have as they are.
 */
public class TagEditor {
	private final guiTextField d_field = new guiTextField();
	private Set<String> d_shown = Set.of();

	/** @return the text field the tags are typed in */
	public guiTextField getEditor() {
		return d_field;
	}

	public void initTags(ITaggable obj) {
		initTags(List.of(obj));
	}

	/** Shows the tags all the objects have. */
	public void initTags(Collection<? extends ITaggable> objs) {
		// The result holds the tag names every object has. With no objects it stays null, and
		// nothing is shown.
		Set<String> common = null;
		for (ITaggable obj : objs) {
			Set<String> tags = TagsUtil.tagsToStrings(obj.getTags());
			if (common == null)
				common = tags;
			else
				common.retainAll(tags);
		}
		d_shown = common == null ? Set.of() : common;
		d_field.setText(TagsUtil.renderTagsAsString(d_shown));
	}

	/** Shows no tags. */
	public void clear() {
		d_shown = Set.of();
		d_field.setText("");
	}

	/**
	 * Gives the objects the tags typed in that were not shown, creating the tags the model lacks,
	 * and takes from them the shown tags that were taken out.
	 */
	public void taskUpdateTags(PyroMod mod, UndoSession undo, Collection<? extends ITaggable> objs) {
		Set<String> typed = TagsUtil.splitStrings(d_field.getText());
		Set<String> added = new LinkedHashSet<>(typed);
		// Names that were already shown are not added again. A name that only some objects had is
		// typed in as new, so it is added to all of them.
		added.removeAll(d_shown);
		Set<Tag> removeTags = new LinkedHashSet<>();
		Map<String, Tag> tags = mod.getTags().getNameToTagMap();
		for (String name : d_shown)
			if (!typed.contains(name) && tags.containsKey(name))
				removeTags.add(tags.get(name));
		// The task that creates tags is skipped when nothing is added.
		Set<Tag> addTags = added.isEmpty() ? Set.of() : TagsUtil.taskAddRequiredTags(undo, mod.getTags(), added);
		TagsUtil.taskAddRemoveTags(undo, new ArrayList<>(objs), addTags, removeTags);
		// What was typed becomes what is shown, so saving again without edits adds and removes
		// nothing.
		d_shown = typed;
	}
}
