package thunderheadeng.gui;

import javax.swing.JComboBox;

/** Replacement of the maker's combo box, written from its callers: a Swing combo box of the items. */
public class guiComboBox<T> extends JComboBox<T> {
	private static final long serialVersionUID = 1L;

	public guiComboBox(T[] items) {
		super(items);
	}
}
