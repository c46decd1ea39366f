package eltabex.domain.geom;

import java.util.Collections;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Base of the objects of the model's geometry tree that are written to FDS: a description,
 * visibility, tags, and the user's own parameters for the object's FDS record. Subclasses keep
 * their geometry.
 */
public abstract class AModelObj extends NamedPyroObject
	implements IModelObj, ICustomFDSPropsContainer, ITaggable {
	private static final long serialVersionUID = 1L;

	private String d_desc = "";
	private boolean d_visible = true;
	private Set<Tag> d_tags = Collections.emptySet();
	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected AModelObj(String name) {
		super(name);
	}

	@Override
	public String getDesc() {
		return d_desc;
	}

	@Override
	public void setDesc(String desc) {
		if (d_desc.equals(desc))
			return;
		d_desc = desc;
		changedEvt();
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	@Override
	public void setVisible(boolean visible) {
		if (d_visible == visible)
			return;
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

	/** @return the user's parameters of the object's FDS record */
	public CustomFDSProps getCustomFDSProps() {
		return d_customProps;
	}

	public void setCustomFDSProps(CustomFDSProps props) {
		if (d_customProps.equals(props))
			return;
		d_customProps = props;
		changedEvt();
	}

	/** The object writes one record, so every record type shares the same parameters. */
	@Override
	public CustomFDSProps getCustomFDSProps(String recType) {
		return getCustomFDSProps();
	}

	@Override
	public void setCustomFDSProps(String recType, CustomFDSProps props) {
		setCustomFDSProps(props);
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

	/** @return a copy, part of no model, to restore this object's state from */
	@Override
	public IModelObj getRestoreObject() {
		return (IModelObj) clone();
	}

	/**
	 * Takes over the state of an object of the same class: the name, switches, description,
	 * visibility, tags, FDS parameters and geometry, with one change event. Subclasses add their
	 * own state.
	 */
	@Override
	public void imprint(IModelObj obj) {
		if (obj == null || obj.getClass() != getClass()) {
			assert false : obj;
			return;
		}
		final AModelObj ref = (AModelObj) obj;
		pauseUpdates();
		setName(ref.getName());
		setEnabled(ref.isEnabled());
		setForceWrite(ref.isForceWrite());
		d_desc = ref.d_desc;
		setVisible(ref.d_visible);
		d_tags = ref.d_tags;
		d_customProps = ref.d_customProps;
		setGeom(ref.getGeom());
		changedEvt();
		resumeUpdates();
	}
}
