package eltabex.domain.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.units.UnitDouble;

/**
 * Control whose on/off output follows one value: it has its initial state while the value is
 * below the first trip value, and changes state each time the value passes the next one (FDS
 * CUSTOM, a RAMP of the value). The trip values are in the unit of the input.
 */
public class CustomCtrl extends AControl {
	private static final long serialVersionUID = 1L;

	private final boolean d_initiallyOn;
	private List<UnitDouble> d_tripValues;
	private IInPin d_inPin = new InPin(this);
	private IOutPin d_outPin = new LogicOutPin(this);

	/**
	 * @param initiallyOn the output below the first trip value
	 * @param tripValues the values where the output changes, increasing
	 */
	public CustomCtrl(boolean initiallyOn, List<UnitDouble> tripValues) {
		d_initiallyOn = initiallyOn;
		d_tripValues = List.copyOf(tripValues);
	}

	@Override
	protected String getDefaultName() {
		return Intl.intl("custom");
	}

	public boolean isInitiallyOn() {
		return d_initiallyOn;
	}

	/** @return the values where the output changes, increasing; unmodifiable */
	public List<UnitDouble> getTripValues() {
		return d_tripValues;
	}

	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}

	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	@Override
	public boolean isWire() {
		return false;
	}

	@Override
	public Object clone() {
		CustomCtrl clone = (CustomCtrl) super.clone();
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		clone.d_outPin = (IOutPin) d_outPin.clone(clone);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_initiallyOn == ((CustomCtrl) obj).d_initiallyOn
			&& d_tripValues.equals(((CustomCtrl) obj).d_tripValues) && d_inPin.equals(((CustomCtrl) obj).d_inPin);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + d_tripValues.hashCode() + d_inPin.hashCode();
	}

	/** The input; the trip values follow the unit of what it is connected to. */
	private static class InPin extends AOneDoubleInPin {
		private static final long serialVersionUID = 1L;

		InPin(ISignalSink sink) {
			super(sink);
		}

		private CustomCtrl ctrl() {
			return (CustomCtrl) getAttachedSink();
		}

		/** The trip values keep their meaning in the new unit. */
		@Override
		public void updateInputUnit(Unit newUnit) {
			List<UnitDouble> values = new ArrayList<>();
			for (UnitDouble value : ctrl().d_tripValues)
				values.add(value.reinterpret(newUnit));
			ctrl().d_tripValues = List.copyOf(values);
			ctrl().changedEvt();
		}

		/** The trip values keep their numbers, now in the unit of the new input. */
		@Override
		protected void changeInputUnit(Unit unit) {
			List<UnitDouble> values = new ArrayList<>();
			for (UnitDouble value : ctrl().d_tripValues)
				values.add(new UnitDouble(value.getValueNoUnit(), unit));
			ctrl().d_tripValues = List.copyOf(values);
			ctrl().changedEvt();
		}
	}
}
