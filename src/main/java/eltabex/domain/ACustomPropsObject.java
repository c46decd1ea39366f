package eltabex.domain;

/** A named object whose FDS record carries parameters of the user's own (or kept as they were read). */
public abstract class ACustomPropsObject extends NamedPyroObject implements ICustomFDSPropsContainer {
	private static final long serialVersionUID = 1L;

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected ACustomPropsObject(String name) {
		super(name);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String recType) {
		// One set of parameters serves every record type; recType is not used.
		return d_customProps;
	}

	@Override
	public void setCustomFDSProps(String recType, CustomFDSProps props) {
		d_customProps = props;
		// Sends an event even when the props are unchanged.
		changedEvt();
	}

	@Override
	public boolean equals(Object obj) {
		// The cast is reached only when super.equals is true.
		return super.equals(obj) && d_customProps.equals(((ACustomPropsObject) obj).d_customProps);
	}
}
