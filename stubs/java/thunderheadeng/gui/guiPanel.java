package thunderheadeng.gui;

import javax.swing.JPanel;

/**
 * Replacement of the maker's panel, written from its callers: a Swing panel of an editor that
 * remembers whether its content was changed since it was last loaded or saved.
 */
public class guiPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private boolean d_modified;

	public void setModified(boolean modified) {
		d_modified = modified;
	}

	/** @return whether the content was changed since it was last loaded or saved */
	public boolean isModified() {
		return d_modified;
	}

	/**
	 * Checks the values entered in the panel; panels with values that can be wrong override it.
	 *
	 * @param showErrors whether to tell the user which value is wrong
	 * @param focus whether to move the focus to the wrong value
	 * @return whether every value is valid
	 */
	public boolean validateData(boolean showErrors, boolean focus) {
		return true;
	}
}
