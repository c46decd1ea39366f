package eltabex.domain.controls;

import java.util.List;
import java.util.function.UnaryOperator;

import eltabex.Intl;
import eltabex.domain.signals.IInPin;

import thunderheadeng.units.UnitDouble;

/**
 * Control whose on/off output follows one value: it has its initial state while the value is
 * below the first trip value, and changes state each time the value passes the next one (FDS
 * CUSTOM, a RAMP of the value). The trip values are in the unit of the input.
 */
public class CustomCtrl extends ALogicOutCtrl {
	private static final long serialVersionUID = 1L;

	private final boolean d_initiallyOn;
	private List<UnitDouble> d_tripValues;

	/**
	 * @param initiallyOn the output below the first trip value
	 * @param tripValues the values where the output changes, increasing
	 */
	public CustomCtrl(boolean initiallyOn, List<UnitDouble> tripValues) {
		d_initiallyOn = initiallyOn;
		// The copy keeps later changes to the caller's list from reaching the control. List.copyOf
		// throws on a null list or null elements, and its result is unmodifiable, as getTripValues
		// promises.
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
	protected IInPin buildInputPin() {
		return new ValueInPin(this);
	}

	@Override
	protected void reunit(UnaryOperator<UnitDouble> f) {
		// The held list is unmodifiable, so the values in the new unit go into a new list that
		// replaces it.
		d_tripValues = d_tripValues.stream().map(f).toList();
		changedEvt();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_initiallyOn == ((CustomCtrl) obj).d_initiallyOn
			&& d_tripValues.equals(((CustomCtrl) obj).d_tripValues);
	}

	@Override
	public int hashCode() {
		// The initial state is left out, though equals compares it; equal controls still get equal
		// hashes.
		return super.hashCode() + d_tripValues.hashCode();
	}
}
