package eltabex.domain.tags;

import java.util.Collections;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepList;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Base of the named objects that carry tags: the tags are its weak dependencies, and a tag that
 * goes is replaced in them (see {@link ITaggable}). Subclasses add their own dependencies after
 * these.
 */
public abstract class ATaggedObject extends NamedPyroObject implements ITaggable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the shared immutable empty set. setTags replaces the whole set rather than adding
	 * to it, so this default is never modified.
	 */
	private Set<Tag> d_tags = Collections.emptySet();

	protected ATaggedObject() {
	}

	protected ATaggedObject(String name) {
		super(name);
	}

	@Override
	public Set<Tag> getTags() {
		return d_tags;
	}

	/**
	 * Keeps the given set itself, not a copy, so later changes made to it do not fire changedEvt.
	 */
	@Override
	public void setTags(Set<Tag> tags) {
		d_tags = tags;
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		ITaggable.addTagsToDepSnapshot(this, deps);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		ITaggable.removeInvalidTagReplacements(old, objs);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		ITaggable.taskReplaceTagDep(undo, old, replacement, this);
	}
}
