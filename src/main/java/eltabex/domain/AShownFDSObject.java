package eltabex.domain;

import eltabex.PyroMod;
import eltabex.domain.tags.ATaggedObject;

/**
 * Base of the objects written to FDS that are shown or hidden in the 3D view (model objects,
 * devices): visibility, tags, and the user's own parameters for the object's record, which all its
 * record types share.
 */
public abstract class AShownFDSObject extends ATaggedObject implements ICustomFDSPropsContainer {
	private static final long serialVersionUID = 1L;

	private boolean d_visible = true;
	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected AShownFDSObject(String name) {
		super(name);
	}

	public boolean isVisible() {
		return d_visible;
	}

	public void setVisible(boolean visible) {
		// No event is sent when the visibility does not change.
		if (d_visible == visible)
			return;
		d_visible = visible;
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}

	/** @return the user's parameters of the object's FDS record */
	public CustomFDSProps getCustomFDSProps() {
		return d_customProps;
	}

	public void setCustomFDSProps(CustomFDSProps props) {
		// No event is sent when the props are equal.
		if (d_customProps.equals(props))
			return;
		d_customProps = props;
		changedEvt();
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String recType) {
		// recType is ignored, because all record types share one set.
		return getCustomFDSProps();
	}

	@Override
	public void setCustomFDSProps(String recType, CustomFDSProps props) {
		setCustomFDSProps(props);
	}

	/**
	 * Takes over the name, switches, visibility, tags and FDS parameters of the object, in the
	 * caller's pause of updates.
	 */
	protected void imprintShown(AShownFDSObject ref) {
		setName(ref.getName());
		setEnabled(ref.isEnabled());
		setForceWrite(ref.isForceWrite());
		setVisible(ref.d_visible);
		setTags(ref.getTags());
		// Set directly, without the event setCustomFDSProps would send; the setters above send
		// their own events.
		d_customProps = ref.d_customProps;
	}
}
