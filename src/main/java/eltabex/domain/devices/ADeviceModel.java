package eltabex.domain.devices;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;

/** Base of the device models: named objects with the user's parameters for their PROP record. */
public abstract class ADeviceModel extends NamedPyroObject implements IDeviceModel {
	private static final long serialVersionUID = 1L;

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected ADeviceModel(String name) {
		super(name);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String recType) {
		return d_customProps;
	}

	@Override
	public void setCustomFDSProps(String recType, CustomFDSProps props) {
		d_customProps = props;
		changedEvt();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_customProps.equals(((ADeviceModel) obj).d_customProps);
	}
}
