package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import thunderheadeng.util.WarningReport;

/**
 * Replacement of the maker's warning dialog, written from its callers: a message, with an icon of
 * how grave the warnings are, over a table of the warnings of a report (a column for each of its
 * info types, sorted by its sort column), and the buttons asked for: OK (id 8) and a second choice
 * (id 16) that the caller labels. {@link #doModal()} returns the id of the button pressed.
 */
public class WarningDlg<T> extends guiDialog {
	private static final long serialVersionUID = 1L;

	/** How grave the warnings are. */
	public enum Severity {
		ERROR, WARNING
	}

	/** The id of the second choice. */
	private static final int CHOICE = 16;

	private final Map<Integer, JButton> d_buttons = new HashMap<>();
	private int d_pressed;

	/** A dialog of warnings with an OK button. */
	public WarningDlg(JFrame owner, String title, String msg, WarningReport<T> report) {
		this(owner, title, msg, report, CANCEL, Severity.WARNING);
	}

	/** @param buttons the ids of the buttons to show, OR-ed together: 8 (OK), 16 */
	public WarningDlg(JFrame owner, String title, String msg, WarningReport<T> report, int buttons,
		Severity severity) {
		super(owner, title, 0);
		JLabel message = new JLabel(msg,
			UIManager.getIcon(severity == Severity.ERROR ? "OptionPane.errorIcon" : "OptionPane.warningIcon"),
			JLabel.LEFT);
		JTable table = new JTable(new Warnings<>(report));
		table.setAutoCreateRowSorter(true);
		table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(report.getSortColumn(), SortOrder.ASCENDING)));
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(640, 240));
		JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton(row, buttons, CHOICE, "Continue");
		addButton(row, buttons, CANCEL, UIManager.getString("OptionPane.okButtonText"));
		JPanel pane = (JPanel) getDialogPane();
		pane.setLayout(new BorderLayout(0, 8));
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		pane.add(message, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
		pane.add(row, BorderLayout.SOUTH);
	}

	private void addButton(JPanel row, int buttons, int id, String label) {
		if ((buttons & id) == 0)
			return;
		JButton button = new JButton(label);
		button.addActionListener(e -> {
			d_pressed = id;
			dispose();
		});
		d_buttons.put(id, button);
		row.add(button);
	}

	/** @return the button with the id, null if the dialog has none */
	@Override
	public JButton getButton(int id) {
		return d_buttons.get(id);
	}

	/** @return the id of the button pressed, 0 when the dialog was closed otherwise */
	@Override
	public int doModal() {
		d_pressed = 0;
		super.doModal();
		return d_pressed;
	}

	/** The warnings as table rows: the values of their info-type fields. */
	private static class Warnings<T> extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private final List<T> d_rows;
		private final String[] d_fields, d_headings;

		Warnings(WarningReport<T> report) {
			d_rows = List.copyOf(report.getWarnings());
			d_fields = report.getInfoTypes();
			d_headings = report.getInfoDescriptions();
		}

		@Override
		public int getRowCount() {
			return d_rows.size();
		}

		@Override
		public int getColumnCount() {
			return d_fields.length;
		}

		@Override
		public String getColumnName(int col) {
			return d_headings[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			T warning = d_rows.get(row);
			try {
				return warning.getClass().getField(d_fields[col]).get(warning);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
