package eltabex.domain.devices;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

import eltabex.domain.AShownFDSObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.signals.ISignalSink;

import thunderheadeng.geometry.AABox;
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
public abstract class ADevice extends AShownFDSObject implements IDevice {
	private static final long serialVersionUID = 1L;

	protected ADevice(String name) {
		super(name);
	}

	/** A device writes a DEVC record. */
	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add("DEVC");
	}

	/** The input pin, for a device that takes signals. */
	@Override
	public Collection<? extends IPyroObject> getMembers() {
		// Only a sink whose pin is a model object lists that pin; any other device has no members.
		return this instanceof ISignalSink sink && sink.getInputPin() instanceof IPyroObject pin ? List.of(pin) : List.of();
	}

	/** The device's name, at the middle of its geometry; nothing for a device without geometry. */
	@Override
	public List<RenderString> getStrings(IDisplayProps drawProps, Object3D geomRender) {
		// An invalid box means there is no geometry, so no label is drawn.
		AABox box = getBounds();
		if (!box.isValid())
			return List.of();
		Point3d middle = box.getMin();
		// Interpolating by 0.5 moves min halfway to max: min (0,0,0) and max (2,4,6) give (1,2,3).
		middle.interpolate(box.getMax(), 0.5);
		return List.of(new RenderString(getName(), middle));
	}

	/** Takes over the name, switches, visibility, tags and FDS parameters of a device of the same class. */
	@Override
	public void imprint(IDevice refObject) {
		// The imprint and its change event sit between pause and resume, so resumeUpdates must
		// stay last.
		pauseUpdates();
		// refObject must be an ADevice, or the cast throws.
		imprintShown((ADevice) refObject);
		changedEvt();
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// Visibility and the FDS parameters count as well as what super.equals compares; null
		// parameters on both sides count as equal.
		return super.equals(obj) && isVisible() == ((ADevice) obj).isVisible()
			&& Objects.equals(getCustomFDSProps(), ((ADevice) obj).getCustomFDSProps());
	}
}
