/*
 * Resolves tag names into Tag objects and edits tag sets on many taggable objects as undoable
 * steps, plus string helpers to show and parse tag lists. taskAddRequiredTags looks names up in
 * the root's name map, adds only the newly built tags under the root, and returns all resolved
 * tags in input order. taskEditTagsDirect gives every object one set, while taskAddRemoveTags
 * merges additions and removals per object. Both skip objects whose tags would not change and keep
 * each changed object's prior set for undo.
 */
package eltabex.domain.tags;

import static java.util.stream.Collectors.toCollection;
import static eltabex.domain.tasks.AddTask.add;
import static eltabex.domain.tasks.Tasks.taskConvertToUndoOpAndPerform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import thunderheadeng.gui.framework.UndoFramework.UndoOp;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;

public class TagsUtil {
	public static Set<Tag> taskAddRequiredTags(UndoSession undo, TagRoot dataRoot, Set<String> tagStrings) {
		// Each pair holds a Tag and whether it already existed in the root.
		List<Pair<Tag,Boolean>> tagsPresentList = queueNewTagIds(dataRoot, tagStrings);
		
		// Only pairs flagged false, meaning newly built tags, are added under the root. add does
		// nothing when this set is empty.
		Set<Tag> inserts = tagsPresentList.stream().filter(kvPair->!kvPair.v2).map(pair->pair.v1).collect(toCollection(LinkedHashSet::new));
		add(undo, dataRoot, inserts);
		
		// The returned set holds both existing and newly created tags, in the iteration order of
		// tagStrings.
		return tagsPresentList.stream().map(p->p.v1).collect(toCollection(LinkedIdentityHashSet::new));
	}
	
	private static List<Pair<Tag, Boolean>> queueNewTagIds(TagRoot dataRoot, Set<String> ids) {
		List<Pair<Tag, Boolean>> tagIsPresentList = new ArrayList<>();
		Map<String, Tag> currTags = dataRoot.getNameToTagMap();
		for (String id : ids) {
			if (currTags.containsKey(id))
				tagIsPresentList.add(new Pair<>(currTags.get(id), true));
			else
				tagIsPresentList.add(new Pair<>(new Tag(id), false));
		}
		return tagIsPresentList;
	}
	
	/**
	 * perform applies the stored sets and returns a new op holding the sets it replaced. Undo and
	 * redo therefore alternate by swapping sets.
	 */
	private static class EditTagsDirectOp implements UndoOp {
		private final List<Pair<ITaggable, Set<Tag>>> d_tags;
		
		public EditTagsDirectOp(Collection<ITaggable> taggables, Set<Tag> tags) {
			this(organizeTags(taggables, tags));
		}

		private static List<Pair<ITaggable, Set<Tag>>> organizeTags(Collection<ITaggable> taggables, Set<Tag> assignTags) {
			List<Pair<ITaggable, Set<Tag>>> filteredUpdates = new ArrayList<>(taggables.size());
			for (ITaggable obj : taggables) {
				// Objects already holding an equal set are left out, so they are neither touched
				// nor recorded. Every kept object receives the same assignTags instance.
				if (! obj.getTags().equals(assignTags)) {
					filteredUpdates.add(new Pair<>(obj, assignTags));
				}
			}
			return filteredUpdates;
		}
		
		private EditTagsDirectOp(List<Pair<ITaggable, Set<Tag>>> tags) {
			d_tags = tags;
		}
		
		@Override
		public UndoOp perform() {
			List<Pair<ITaggable, Set<Tag>>> oldTags = new ArrayList<>(d_tags.size());
			for (Pair<ITaggable, Set<Tag>> taggableAndTags : d_tags) {
				ITaggable obj = taggableAndTags.v1;
				// The old set is saved before it is overwritten, and this list becomes the inverse
				// op.
				oldTags.add(new Pair<>(obj, obj.getTags()));
				obj.setTags(taggableAndTags.v2);
			}
			return new EditTagsDirectOp(oldTags);
		}

		@Override
		public boolean isMajor() {
			return true;
		}
	}

	/** For add/remove tags task. Computes new tags per object and restores the old tags on undo. */
	private static class AddRemoveTagsTask {
		/**
		 * This is a copy, so later changes to the caller's collection do not affect run or undo.
		 */
		private final List<ITaggable> d_taggables;
		private final Set<Tag> d_addTags;
		private final Set<Tag> d_removeTags;
		/**
		 * Stays null until run. It then holds only the objects that run actually changed, and undo
		 * clears it again.
		 */
		private List<Pair<ITaggable, Set<Tag>>> d_oldTags = null;
		
		private AddRemoveTagsTask(Collection<ITaggable> taggables, Set<Tag> addTags, Set<Tag> removeTags) {
			d_taggables = new ArrayList<>(taggables);
			d_addTags = addTags;
			d_removeTags = removeTags;
		}

		private void run() {
			// Objects that end up with equal tag sets share one Set instance; for example, two
			// objects that both end as {a, b} get the same set object.
			Map<Set<Tag>, Set<Tag>> tagCache = new HashMap<>();

			d_oldTags = new ArrayList<>(d_taggables.size());
			for (ITaggable obj : d_taggables) {
				// Skips the object when every add tag is already present and no remove tag is
				// present, so nothing is recorded for it.
				if (! (d_addTags.stream().anyMatch(t->! obj.getTags().contains(t)) 
						|| d_removeTags.stream().anyMatch(obj.getTags()::contains)))
					continue;
				
				d_oldTags.add(new Pair<>(obj, obj.getTags()));
				// Working on a copy leaves the set saved in d_oldTags untouched. Adds happen
				// before removes, so a tag found in both addTags and removeTags ends up removed.
				Set<Tag> tagsForObj = new LinkedIdentityHashSet<>(obj.getTags());
				tagsForObj.addAll(d_addTags);
				tagsForObj.removeAll(d_removeTags);
				if (tagsForObj.isEmpty())
					tagsForObj = Collections.emptySet();
				// putIfAbsent returns an earlier equal set if one was cached. Otherwise it stores
				// this set and returns null.
				Set<Tag> tags = tagCache.putIfAbsent(tagsForObj, tagsForObj);
				if (tags == null)
					tags = tagsForObj;
				obj.setTags(tags);
			}
		}
		
		private void undo() {
			// Restores objects in the reverse of the order run changed them.
			for (Pair<ITaggable, Set<Tag>> entry : d_oldTags.reversed()) {
				entry.v1.setTags(entry.v2);
			}
			d_oldTags = null;
		}
	}
	
	public static void taskEditTagsDirect(UndoSession undo, Collection<ITaggable> editObjs, Set<Tag> assignTags) {
		// Empty input registers no undo entry.
		if (editObjs.isEmpty())
			return;
		// The op is performed now, and the inverse op that perform returns is what gets inserted.
		undo.insertEntry(new EditTagsDirectOp(editObjs, assignTags).perform());
	}

	public static void taskAddRemoveTags(UndoSession undo, Collection<ITaggable> editObjs, Set<Tag> addTags, Set<Tag> removeTags) {
		if (editObjs.isEmpty())
			return;
		// With nothing to add or remove, no undo entry is registered.
		if (addTags.isEmpty() && removeTags.isEmpty())
			return;
		AddRemoveTagsTask task = new AddRemoveTagsTask(new ArrayList<>(editObjs), addTags, removeTags);
		taskConvertToUndoOpAndPerform(undo, 
				task::run,
				task::undo);
	}

	
	// --------------------------    UI    ---------------------------------

	public static String renderTagsAsString(Set<String> tags) {
		// Joins with single spaces, a format that splitStrings accepts back.
		return String.join(" ", tags);
	}

	public static Set<String> tagsToStrings(Collection<Tag> tags) {
		return tags.stream()
				.map(tag -> tag.getName())
				.collect(toCollection(LinkedHashSet::new));
	}

	public static Set<String> splitStrings(String input) {
		// For example, ",Wall, door;;Roof" splits into ["", "Wall", "door", "Roof"]; the empty
		// piece is filtered out, leaving {wall, door, roof}. Duplicates collapse, and
		// first-occurrence order is kept.
		return Stream.of(input
				.split("[ ,;]+")) // allow space, comma, or semicolon as separator
			.map((s)->s.trim().toLowerCase(Locale.ROOT))
			.filter(s -> !s.isEmpty())
			.collect(toCollection(LinkedHashSet::new));
	}
}
