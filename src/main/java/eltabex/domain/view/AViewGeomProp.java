package eltabex.domain.view;

import java.util.Collections;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** Base of the objects a view keeps (a saved camera, a section box): a value, visible or hidden. */
public abstract class AViewGeomProp<T> extends NamedPyroObject implements IPyroGeomSrc, ITaggable {
	private static final long serialVersionUID = 1L;

	private final T d_value;
	private boolean d_visible = true;
	private Set<Tag> d_tags = Collections.emptySet();

	protected AViewGeomProp(T value) {
		d_value = value;
	}

	public T get() {
		return d_value;
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	@Override
	public void setVisible(boolean visible) {
		d_visible = visible;
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}

	@Override
	public Set<Tag> getTags() {
		return d_tags;
	}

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
	public <V extends IPyroObject> void removeInvalidReplacements(V old, Set<V> objs) {
		ITaggable.removeInvalidTagReplacements(old, objs);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		ITaggable.taskReplaceTagDep(undo, old, replacement, this);
	}
}
