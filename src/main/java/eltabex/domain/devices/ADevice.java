package eltabex.domain.devices;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;

import thunderheadeng.geometry.AABox;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.text.RenderString;

/**
 * Base of the devices: a named object of the devices category, shown or hidden in the 3D view and
 * labelled there with its name, with tags and the user's parameters for its FDS record. A device
 * that takes signals has its input pin as a member, so that the model's dependencies find the
 * pin's connections. Subclasses keep their geometry and settings, imprint them after this
 * class's and give themselves copies of their pins when cloned.
 */
public abstract class ADevice extends NamedPyroObject implements IDevice {
	private static final long serialVersionUID = 1L;

	private boolean d_visible = true;
	private Set<Tag> d_tags = Collections.emptySet();
	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected ADevice(String name) {
		super(name);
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

	/** @return the user's parameters of the device's FDS record */
	public CustomFDSProps getCustomFDSProps() {
		return d_customProps;
	}

	public void setCustomFDSProps(CustomFDSProps props) {
		if (d_customProps.equals(props))
			return;
		d_customProps = props;
		changedEvt();
	}

	/** The device's records share the same parameters. */
	@Override
	public CustomFDSProps getCustomFDSProps(String recType) {
		return getCustomFDSProps();
	}

	@Override
	public void setCustomFDSProps(String recType, CustomFDSProps props) {
		setCustomFDSProps(props);
	}

	/** A device writes a DEVC record. */
	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add("DEVC");
	}

	/** The input pin, for a device that takes signals. */
	@Override
	public Collection<? extends IPyroObject> getMembers() {
		return this instanceof ISignalSink sink && sink.getInputPin() instanceof IPyroObject pin ? List.of(pin) : List.of();
	}

	/** The device's name, at the middle of its geometry; nothing for a device without geometry. */
	@Override
	public List<RenderString> getStrings(IDisplayProps drawProps, Object3D geomRender) {
		AABox box = getBounds();
		if (!box.isValid())
			return List.of();
		Point3d middle = box.getMin();
		middle.interpolate(box.getMax(), 0.5);
		return List.of(new RenderString(getName(), middle));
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

	/** Takes over the name, switches, visibility, tags and FDS parameters of a device of the same class. */
	@Override
	public void imprint(IDevice refObject) {
		ADevice ref = (ADevice) refObject;
		pauseUpdates();
		setName(ref.getName());
		setEnabled(ref.isEnabled());
		setForceWrite(ref.isForceWrite());
		setVisible(ref.d_visible);
		d_tags = ref.d_tags;
		d_customProps = ref.d_customProps;
		changedEvt();
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_visible == ((ADevice) obj).d_visible
			&& Objects.equals(d_customProps, ((ADevice) obj).d_customProps);
	}
}
