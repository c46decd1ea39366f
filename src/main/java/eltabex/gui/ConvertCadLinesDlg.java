/*
 * Shows a dialog with OK and Cancel that asks for a wall thickness and height in the application's
 * current length unit. Both fields start from defaults of 0.2 and 2.4 in Geometry.LU. OK is
 * refused with a warning unless both fields hold numbers above zero. Callers then read the two
 * values through the getters.
 */
package eltabex.gui;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.geom.Geometry;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.units.UnitDouble;

/** Asks the thickness and height of the walls that CAD lines become. */
public class ConvertCadLinesDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final UnitField d_thickness;
	private final UnitField d_height;

	public ConvertCadLinesDlg(JFrame owner) {
		super(owner, Intl.intl("Convert Lines to Walls"), OK | CANCEL);
		Unit unit = EltaBex.getApp().getUnitSystem().getLengthUnit();
		// The defaults are converted from Geometry.LU into the display unit, so each field's
		// number matches the unit label beside it.
		d_thickness = new UnitField(unit, new UnitDouble(0.2, Geometry.LU).getValue(unit));
		d_height = new UnitField(unit, new UnitDouble(2.4, Geometry.LU).getValue(unit));
		// Each row has three cells: a label, a field that takes the spare width, and the unit
		// name; "wrap 3" starts a new row after every unit label.
		getDialogPane().setLayout(new MigLayout("wrap 3", "[][grow][]"));
		getDialogPane().add(new guiLabel(Intl.intl("Wall thickness:")));
		getDialogPane().add(d_thickness, "growx");
		getDialogPane().add(new guiLabel(unit.toString()));
		getDialogPane().add(new guiLabel(Intl.intl("Wall height:")));
		getDialogPane().add(d_height, "growx");
		getDialogPane().add(new guiLabel(unit.toString()));
	}

	public UnitDouble getWallThickness() {
		return d_thickness.getValue();
	}

	public UnitDouble getWallHeight() {
		return d_height.getValue();
	}

	@Override
	protected boolean buttonPressed(int id) {
		// Cancel closes with no check; OK closes only when both values are above zero, so 0,
		// negatives or text that is not a number keep the dialog open.
		if (id != OK || (isPositive(d_thickness) && isPositive(d_height)))
			return true;
		JOptionPane.showMessageDialog(this, Intl.intl("The thickness and height must be numbers above zero."),
			getTitle(), JOptionPane.WARNING_MESSAGE);
		return false;
	}

	private static boolean isPositive(UnitField field) {
		// The validity check comes first, so getNumber is only read for text that parses.
		return field.isValidNumber() && field.getNumber() > 0;
	}
}
