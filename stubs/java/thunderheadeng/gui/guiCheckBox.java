package thunderheadeng.gui;

import javax.swing.JCheckBox;

/** Replacement of the maker's check box, written from its callers: a Swing check box. */
public class guiCheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public guiCheckBox(String text) {
		super(text);
	}
}
