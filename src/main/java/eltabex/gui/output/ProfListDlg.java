/*
 * Edits solid profiles as table rows. init fills the rows from a ProfList in the given length
 * unit, and the Add and Remove buttons change them. getProfiles parses every row back into
 * ProfList.Prof records. buttonPressed runs getProfiles so that OK is refused while a row is bad.
 * taskSaveTo parses the rows again and sets them as the list's profiles in the undo session.
 */
package eltabex.gui.output;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.output.ProfList;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.units.UnitPoint3D;

/**
 * The solid profiles (FDS PROF): a row for each, with its ID, the point on the solid's surface (in
 * the length unit given), the direction the surface faces (IOR: ±1 x, ±2 y, ±3 z) and the quantity.
 */
public class ProfListDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Only solid quantities whose outputs include the BNDF bit are offered.
	 */
	private static final Object[] QUANTITIES = Arrays.stream(Quantity.values())
		.filter(q -> q.quantityType == QuantityType.SOLID && (q.outputs & Quantity.BNDF) != 0).toArray();

	private final Unit d_length;
	private final DefaultTableModel d_rows = new DefaultTableModel(new Object[] { Intl.intl("ID"), "X", "Y", "Z",
		Intl.intl("IOR"), Intl.intl("Quantity") }, 0);
	private final JTable d_table = new JTable(d_rows);

	public ProfListDlg(JFrame owner, Unit length) {
		super(owner, Intl.intl("Solid Profiles"), OK | CANCEL);
		d_length = length;
		// Column 5 is the quantity. It is edited with a combo box of these choices, so the cell
		// holds a quantity object rather than text.
		d_table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new guiComboBox<>(QUANTITIES)));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton(Intl.intl("Add"));
		// A new row is named from the row count, e.g. PROF3 when two rows exist. It sits at the
		// origin, faces +z (IOR 3) and takes the first quantity.
		add.addActionListener(e -> d_rows.addRow(new Object[] { "PROF" + (d_rows.getRowCount() + 1), 0.0, 0.0, 0.0, 3,
			QUANTITIES[0] }));
		JButton remove = new JButton(Intl.intl("Remove"));
		remove.addActionListener(e -> {
			// With no row selected the index is -1, and nothing is removed.
			if (d_table.getSelectedRow() >= 0)
				d_rows.removeRow(d_table.getSelectedRow());
		});
		buttons.add(add);
		buttons.add(remove);
		getDialogPane().setLayout(new BorderLayout());
		getDialogPane().add(new JScrollPane(d_table), BorderLayout.CENTER);
		getDialogPane().add(buttons, BorderLayout.SOUTH);
	}

	public void init(ProfList profiles) {
		// The rows are cleared first, so calling init again replaces them instead of appending.
		d_rows.setRowCount(0);
		for (ProfList.Prof prof : profiles.getProfiles()) {
			Point3d p = prof.location().getPoint3dValue(d_length);
			d_rows.addRow(new Object[] { prof.id(), p.x, p.y, p.z, prof.orientation(), prof.quantity() });
		}
	}

	/** @return the profiles of the rows; @throws IllegalArgumentException for a row that is not valid */
	public List<ProfList.Prof> getProfiles() {
		// A cell still being edited is committed first; otherwise its typed value would not yet be
		// in the model.
		if (d_table.isEditing())
			d_table.getCellEditor().stopCellEditing();
		List<ProfList.Prof> profiles = new ArrayList<>();
		for (int row = 0; row < d_rows.getRowCount(); row++) {
			try {
				double[] xyz = new double[3];
				for (int m = 0; m < 3; m++)
					xyz[m] = Double.parseDouble(d_rows.getValueAt(row, m + 1).toString());
				profiles.add(new ProfList.Prof(d_rows.getValueAt(row, 0).toString().trim(),
					new UnitPoint3D(xyz[0], xyz[1], xyz[2], d_length),
					Integer.parseInt(d_rows.getValueAt(row, 4).toString().trim()),
					(eltabex.domain.quantity.IQuantity) d_rows.getValueAt(row, 5)));
			} catch (RuntimeException e) {
				// Any failure in the row is reported with a 1-based row number, e.g. Profile 1 for
				// the first row. This covers a bad number, a null cell or a cell that is not a
				// quantity.
				throw new IllegalArgumentException(String.format(Intl.intl("Profile %d is not valid."), row + 1), e);
			}
		}
		return profiles;
	}

	@Override
	protected boolean buttonPressed(int id) {
		if (id != OK)
			return true;
		try {
			// The profiles are built only to check them. The result is dropped, and taskSaveTo
			// builds them again.
			getProfiles();
			return true;
		} catch (IllegalArgumentException e) {
			guiUtil.showError(this, getTitle(), e.getMessage(), null);
			return false;
		}
	}

	/** Saves the profiles of the rows as the model's, in the session. */
	public void taskSaveTo(UndoSession undo, PyroMod mod, ProfList profiles) {
		profiles.taskSetProfiles(undo, getProfiles());
	}
}
