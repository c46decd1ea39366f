/*
 * Adds a field for the time between Plot3D files under the quantity list. validateValues checks
 * the interval before the base class checks the quantity counts. taskSaveValues saves the interval
 * and then the quantities, and inserts a restore entry only for what changed.
 */
package eltabex.gui.output;

import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

import eltabex.Intl;
import eltabex.domain.output.OutputQuantities;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;

/** Chooses the quantities of the Plot3D files and the time between them (FDS DUMP). */
public class Plot3dDlg extends OutputQuantitiesDlg {
	private static final long serialVersionUID = 1L;

	private final OutputQuantities.Plot3d d_plot3d;
	private final guiTextField d_interval = new guiTextField();

	/** @param rows the rows of the list shown at once */
	public Plot3dDlg(JFrame owner, String title, OutputQuantities.Plot3d plot3d, int rows, String prefX, String prefY) {
		super(owner, title);
		d_plot3d = plot3d;
		addQuantities(String.format(Intl.intl("Quantities (at most %d)"), plot3d.getMax()), plot3d, rows);
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new guiLabel(Intl.intl("Time between files") + " (" + SIUS.unit(UnitSystem.TIME) + ")"));
		d_interval.setColumns(8);
		// The interval is shown in the SI time unit, the same unit taskSaveValues reads it back
		// in.
		d_interval.setText(Double.toString(plot3d.getInterval().getValue(SIUS.unit(UnitSystem.TIME))));
		row.add(d_interval);
		addRow(row);
		rememberSize(prefX, prefY);
	}

	@Override
	public String validateValues() {
		try {
			// Surrounding spaces are trimmed. With input 0 or -5 the positive message is returned,
			// and with abc the number message; in both cases the quantity counts are not checked.
			if (Double.parseDouble(d_interval.getText().trim()) <= 0)
				return Intl.intl("The time between files must be positive.");
		} catch (NumberFormatException e) {
			return Intl.intl("The time between files must be a number.");
		}
		return super.validateValues();
	}

	@Override
	public void taskSaveValues(UndoSession undo) {
		// The text is parsed again here, so this relies on validateValues having accepted it.
		UnitDouble interval = SIUS.newud(Double.parseDouble(d_interval.getText().trim()), UnitSystem.TIME);
		// The restore entry is inserted before setInterval, so the session holds the old interval.
		if (!interval.equals(d_plot3d.getInterval())) {
			undo.insertUndoEntry_restore(d_plot3d);
			d_plot3d.setInterval(interval);
		}
		super.taskSaveValues(undo);
	}
}
