package eltabex.gui;

import java.math.BigDecimal;
import java.math.MathContext;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;

/** A field for a number in a unit: the value is shown and typed in that unit. */
public class UnitField extends guiTextField {
	private static final long serialVersionUID = 1L;

	private final Unit d_unit;

	public UnitField(Unit unit, double value) {
		super();
		d_unit = unit;
		setColumns(7);
		setNumber(value);
	}

	/** @return the unit the number is in */
	public Unit getUnit() {
		return d_unit;
	}

	/** Shows the number, with at most 10 significant digits. */
	public void setNumber(double value) {
		// new BigDecimal(value) is the exact binary value. Rounding to 10 digits shows 0.1 as
		// "0.1", not its long expansion. toPlainString keeps 1000 from being shown as "1E+3" after
		// stripTrailingZeros.
		setText(new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros().toPlainString());
	}

	/**
	 * @return the number typed in
	 * @throws NumberFormatException if the text is not a number
	 */
	public double getNumber() {
		return Double.parseDouble(getText().trim());
	}

	/** @return the value typed in, in the field's unit */
	public UnitDouble getValue() {
		return new UnitDouble(getNumber(), d_unit);
	}

	/** @return whether the text is a finite number */
	public boolean isValidNumber() {
		try {
			// parseDouble accepts "NaN" and "Infinity"; both are rejected here.
			return Double.isFinite(getNumber());
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
