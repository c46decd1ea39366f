package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Replacement of the maker's check list, written from its callers: a table of objects, each with a
 * check box that is checked, unchecked or (until the user clicks it) mixed, shown dimmed. A search
 * field above it hides the rows whose label does not contain its text.
 */
public class MultiSelectTableWithSearch<T> {
	private final String d_header;
	private final Function<T, String> d_label;
	private final List<T> d_objs = new ArrayList<>();
	/** TRUE checked, FALSE unchecked, null mixed. */
	private final Map<T, Boolean> d_state = new IdentityHashMap<>();
	private final Model d_model = new Model();
	private final JPanel d_editor = new JPanel(new BorderLayout(0, 4));

	private class Model extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return d_objs.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int col) {
			return col == 0 ? "" : d_header;
		}

		@Override
		public Class<?> getColumnClass(int col) {
			return col == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return col == 0;
		}

		@Override
		public Object getValueAt(int row, int col) {
			T obj = d_objs.get(row);
			return col == 0 ? d_state.get(obj) : d_label.apply(obj);
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			d_state.put(d_objs.get(row), (Boolean) value);
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * @param header the heading of the label column
	 * @param label how an object is named in its row
	 */
	public MultiSelectTableWithSearch(String header, Function<T, String> label) {
		d_header = header;
		d_label = label;
		JTable table = new JTable(d_model);
		table.getColumnModel().getColumn(0).setMaxWidth(30);
		JCheckBox mixed = new JCheckBox();
		table.setDefaultRenderer(Boolean.class, (tbl, value, selected, focus, row, col) -> {
			mixed.setSelected(value == null || (Boolean) value);
			mixed.setEnabled(value != null);
			mixed.setBackground(selected ? tbl.getSelectionBackground() : tbl.getBackground());
			mixed.setHorizontalAlignment(JCheckBox.CENTER);
			return mixed;
		});
		TableRowSorter<Model> sorter = new TableRowSorter<>(d_model);
		table.setRowSorter(sorter);
		JTextField search = new JTextField();
		search.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				String text = search.getText().toLowerCase(Locale.ROOT);
				sorter.setRowFilter(new RowFilter<Model, Integer>() {
					@Override
					public boolean include(Entry<? extends Model, ? extends Integer> entry) {
						return entry.getStringValue(1).toLowerCase(Locale.ROOT).contains(text);
					}
				});
			}
		});
		d_editor.add(search, BorderLayout.NORTH);
		d_editor.add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Lists the objects, each checked if it is among {@code checked}, mixed if among
	 * {@code mixed}, unchecked otherwise.
	 */
	public void setObjs(Collection<T> objs, Collection<T> checked, Collection<T> mixed) {
		d_objs.clear();
		d_objs.addAll(objs);
		d_state.clear();
		for (T obj : objs)
			d_state.put(obj, mixed.contains(obj) ? null : checked.contains(obj));
		d_model.fireTableDataChanged();
	}

	/** @return the table with its search field above it */
	public JComponent getEditor() {
		return d_editor;
	}

	/** @return whether the object's box is checked */
	public boolean isSelected(T obj) {
		return d_state.get(obj) == Boolean.TRUE;
	}

	/** @return whether the object's box is unchecked (not checked, nor still mixed) */
	public boolean isDeselected(T obj) {
		return d_state.get(obj) == Boolean.FALSE;
	}
}
