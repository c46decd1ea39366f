package eltabex.gui.auditing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import eltabex.Intl;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.RecordCheckDesc;

/**
 * The rows of a record check in the check editor: a record type, a parameter and its value a row.
 * Rows without a record type are dropped when the check is saved.
 */
class RecordCheckRenderer extends JPanel {
	private static final long serialVersionUID = 1L;

	private final DefaultTableModel d_rows = new DefaultTableModel(
		new String[] { Intl.intl("Record"), Intl.intl("Parameter"), Intl.intl("Value") }, 0);
	private final JTable d_table = new JTable(d_rows);

	RecordCheckRenderer() {
		super(new MigLayout("insets 0, gap 6, fill", "[grow]"));
		JButton add = new JButton(Intl.intl("Add Row"));
		// New rows hold empty strings. cell() still copes with null.
		add.addActionListener(e -> d_rows.addRow(new String[] { "", "", "" }));
		JButton remove = new JButton(Intl.intl("Remove Row"));
		remove.addActionListener(e -> {
			// The cell being edited is committed first, so its editor does not write into a row
			// that is gone or shifted.
			stopEditing();
			int[] sel = d_table.getSelectedRows();
			// Rows go from the highest index down, so each removal leaves the lower indexes still
			// to come in place. With rows 1 and 3 selected, 3 goes first and 1 stays row 1.
			for (int m = sel.length - 1; m >= 0; m--)
				d_rows.removeRow(sel[m]);
		});
		add(new JScrollPane(d_table), "grow, h 150::, wrap");
		add(add, "split 2");
		add(remove);
	}

	/** Adds the rows to the editor, which they mark modified when changed. */
	void render(ModelCheckEditor editor) {
		editor.add(this, "span, grow, wrap");
		// Every call adds another listener, so this is meant for one call per editor.
		d_rows.addTableModelListener(e -> editor.setModified(true));
	}

	void init(ModelCheck mc) {
		// A check that is not a record check shows no rows.
		clearRows();
		if (mc.getCheckDesc() instanceof RecordCheckDesc desc)
			for (RecordCheckDesc.Row row : desc.rows())
				d_rows.addRow(new String[] { row.record(), row.param(), row.value() });
	}

	void clearRows() {
		stopEditing();
		d_rows.setRowCount(0);
	}

	/** Gives the check a record check description of the rows. */
	void updateCheck(ModelCheck mc) {
		// The cell being typed into is committed, so its text is read too.
		stopEditing();
		List<RecordCheckDesc.Row> rows = new ArrayList<>();
		for (int r = 0; r < d_rows.getRowCount(); r++) {
			String record = cell(r, 0);
			// A record blank after trimming drops the row. The parameter and value may be empty.
			if (!record.isEmpty())
				rows.add(new RecordCheckDesc.Row(record, cell(r, 1), cell(r, 2)));
		}
		mc.setCheckDesc(new RecordCheckDesc(rows));
	}

	private String cell(int row, int col) {
		Object value = d_rows.getValueAt(row, col);
		// null reads as empty; all text is trimmed.
		return value == null ? "" : value.toString().trim();
	}

	private void stopEditing() {
		if (d_table.isEditing())
			d_table.getCellEditor().stopCellEditing();
	}
}
