package thunderheadeng.gui;

import javax.swing.JTextField;

/** Replacement of the maker's text field, written from its callers: a Swing text field. */
public class guiTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public guiTextField() {
	}

	public guiTextField(String text) {
		super(text);
	}
}
