package thunderheadeng.gui;

import java.awt.Cursor;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Replacement of the maker's application base, written from its callers: the one running application,
 * its main window and its wait cursor.
 */
public abstract class Application {
	private static Application s_app;

	private final JFrame d_mainFrame;
	private int d_waitDepth;

	protected Application(JFrame mainFrame) {
		d_mainFrame = mainFrame;
		s_app = this;
	}

	public static Application getApp() {
		return s_app;
	}

	public JFrame getMainFrame() {
		return d_mainFrame;
	}

	/** The window the user works in now: the main window. */
	public JFrame getActiveFrame() {
		return d_mainFrame;
	}

	/** Tells the user about the error, over the window they work in. */
	public void error(guiSimpleError err) {
		JOptionPane.showMessageDialog(getActiveFrame(), err.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void beginWaitCursor() {
		if (d_waitDepth++ == 0)
			d_mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
		if (d_waitDepth > 0 && --d_waitDepth == 0)
			d_mainFrame.setCursor(Cursor.getDefaultCursor());
	}
}
