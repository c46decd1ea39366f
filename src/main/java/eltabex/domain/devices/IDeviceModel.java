package eltabex.domain.devices;

import java.util.Collection;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

/**
 * The properties devices share by naming them (an FDS PROP: a sprinkler link, a spray, a
 * detector's response). It writes one record, so all record types share its FDS parameters.
 */
public interface IDeviceModel extends IPyroObject, INamed, ICustomFDSPropsContainer {
	@Override
	default void getCustomFDSTypes(Collection<String> recTypes) {
		// Only PROP is listed, so every parameter lookup uses that one record.
		recTypes.add("PROP");
	}

	/**
	 * Shortcut to the PROP record's parameters.
	 */
	default CustomFDSProps getCustomFDSProps() {
		return getCustomFDSProps("PROP");
	}

	default void setCustomFDSProps(CustomFDSProps props) {
		setCustomFDSProps("PROP", props);
	}
}
