package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import org.jscience.physics.units.Unit;

import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.units.UnitDouble;

/**
 * Base of the controls with one input pin, which the subclass builds, and one on/off output. A
 * control whose set values are in the unit of its input takes a {@link ValueInPin} and changes the
 * values in {@link #reunit}.
 */
public abstract class ALogicOutCtrl extends AControl {
	private static final long serialVersionUID = 1L;

	private IInPin d_inPin = buildInputPin();
	private IOutPin d_outPin = new LogicOutPin(this);

	/** @return the input pin; called while the control is built, before the subclass's fields are set */
	protected abstract IInPin buildInputPin();

	/** Changes each set value by {@code f}; a control without values in the unit of its input has none. */
	protected void reunit(UnaryOperator<UnitDouble> f) {
	}

	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}

	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	/** The control changes the signal: never a wire. */
	@Override
	public boolean isWire() {
		return false;
	}

	@Override
	public Object clone() {
		ALogicOutCtrl clone = (ALogicOutCtrl) super.clone();
		// The clone gets its own pins, attached to itself; sharing this control's pins would tie
		// the two controls together.
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		clone.d_outPin = (IOutPin) d_outPin.clone(clone);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		// The cast holds only if the superclass's equals is true just for objects of this class.
		return super.equals(obj) && d_inPin.equals(((ALogicOutCtrl) obj).d_inPin);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + d_inPin.hashCode();
	}

	/**
	 * The input of one value that the control's set values follow: when the input's unit changes
	 * they keep their meaning, for a new input they keep their numbers in its unit.
	 */
	protected static class ValueInPin extends AOneDoubleInPin {
		private static final long serialVersionUID = 1L;

		public ValueInPin(ALogicOutCtrl ctrl) {
			super(ctrl);
		}

		@Override
		public void updateInputUnit(Unit newUnit) {
			((ALogicOutCtrl) getAttachedSink()).reunit(value -> value.reinterpret(newUnit));
		}

		@Override
		protected void changeInputUnit(Unit unit) {
			((ALogicOutCtrl) getAttachedSink()).reunit(value -> new UnitDouble(value.getValueNoUnit(), unit));
		}
	}
}
