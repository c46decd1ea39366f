package thunderheadeng.gui;

import javax.swing.JLabel;

/** Replacement of the maker's label, written from its callers: a Swing label. */
public class guiLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public guiLabel(String text) {
		super(text);
	}
}
