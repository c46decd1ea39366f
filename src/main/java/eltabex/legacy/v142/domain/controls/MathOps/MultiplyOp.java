package eltabex.legacy.v142.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;

import eltabex.Intl;
import eltabex.domain.controls.MathOps.ADualInputMathOp;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.io.EltaBexObjectInputStream;

/**
 * Legacy multiply operation read from older streams, with pin repair on read; on read it becomes
 * the current many-input MultiplyOp.
 */
public class MultiplyOp extends ADualInputMathOp {
	static final long serialVersionUID = 1L;

	@Override
	public String getDefaultName() {
		return Intl.intl("multiply"); //$NON-NLS-1$
	}

	/**
	 * <p>
	 * Fixes inconsistent signal pins in streams written before version 180.
	 */
	private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		// Runs after the default fields are read, so the pins it repairs are already in place.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MultiplyOp && super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + 198937768;
	}

	@Override
	public boolean isEquiv(final Object obj) {
		return equals(obj);
	}

	/**
	 * The current op takes the name, the two inputs (in their order), the value pin and the alarm
	 * settings; the old pins are pointed at it, so the inputs connected to them stay connected to it.
	 */
	private Object readResolve() throws ObjectStreamException {
		final eltabex.domain.controls.MathOps.MultiplyOp op = new eltabex.domain.controls.MathOps.MultiplyOp();
		op.setName(getName());
		op.setEnabled(isEnabled());
		getInputPin().getConnections().forEach(op.getInputPin()::connect);
		final MeasureOutInfo info = getMeasureInfo();
		if (info != null) {
			info.legacySetSource(op);
			op.getMeasureInfo().legacySetPin(info.getPin());
			op.getMeasureInfo().setAlarmInfo(info.getAlarmInfo());
			op.getMeasureInfo().setEnabled(info.isEnabled());
		}
		return op;
	}
}
