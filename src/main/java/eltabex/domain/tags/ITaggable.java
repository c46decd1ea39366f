/*
 * Defines objects that carry a set of tags, with static helpers that record those tags as weak
 * dependencies and that swap or drop one tag on a dependent inside an undo session.
 * taskReplaceTagDep keeps the dependent's previous tag set so its undo step can put it back
 * unchanged.
 */
package eltabex.domain.tags;

import static eltabex.domain.tasks.Tasks.taskConvertToUndoOpAndPerform;
import static eltabex.util.Util.keepIfNullOrMatchesType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashSet;

public interface ITaggable extends IDirectDependent {
	
	// --------------------------    CONTENT    ---------------------------------

	/**
	 * Tags currently assigned to this object. 
	 */
	Set<Tag> getTags();
	
	/**
	 * Set the tags linked to this object. 
	 */
	void setTags(Set<Tag> tags);

	
	// --------------------------    TASKS    ---------------------------------

	
	static void addTagsToDepSnapshot(ITaggable taggable, DepList deps) {
		// Every current tag is recorded as a WEAK link in the dependency snapshot.
		deps.add(DLink.WEAK, taggable.getTags());
	}
	
	/**
	 * If old is not a Tag, nothing runs and no undo step is registered. A null replacement removes
	 * the old tag instead of replacing it.
	 */
	static void taskReplaceTagDep(UndoSession undo, IPyroObject old, IPyroObject replacement, ITaggable dependent) {
		if (old instanceof Tag oldTag) {
			var repl = new Object() {
				// Null means run changed nothing, so undo does nothing. Otherwise it holds the
				// exact set that getTags returned before the change.
				private Set<Tag> oldTags = null;
				
				private void undo() {
					if (oldTags != null) {
						dependent.setTags(oldTags);
						oldTags = null;
					}
				}
				
				private void run() {
					if (dependent.getTags().contains(oldTag)) {
						oldTags = dependent.getTags();
						if (replacement != null) {
							// A list copy keeps the replacement at the old tag's position; for
							// example, tags [a, b, c] with b replaced by d become [a, d, c].
							List<Tag> tagsList = new ArrayList<>(oldTags);
							int replacementIx = tagsList.indexOf(oldTag);
							// Precondition: a non-null replacement must be a Tag, or this cast
							// throws ClassCastException.
							tagsList.set(replacementIx, (Tag)replacement);
							dependent.setTags(new LinkedIdentityHashSet<>(tagsList));
						} else {
							LinkedIdentityHashSet<Tag> newTags = new LinkedIdentityHashSet<>(oldTags);
							newTags.remove(oldTag);
							dependent.setTags(newTags);
						}
					}
				}
			};
			
			// The change is performed at once, and run and undo are registered together.
			taskConvertToUndoOpAndPerform(undo, repl::run, repl::undo);
		}
	}
	
	/**
	 * Returns true only when old is a Tag, after narrowing objs with keepIfNullOrMatchesType
	 * against Tag.class. This tells the caller the tag case was handled.
	 */
	static <T extends IPyroObject> boolean removeInvalidTagReplacements(T old, Set<T> objs) {
		if (old instanceof Tag) {
			keepIfNullOrMatchesType(objs, Tag.class);
			return true;
		}
		
		return false;
	}
}
