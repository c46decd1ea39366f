package eltabex;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** The keyboard shortcuts of the shared actions, with the platform's menu key (Ctrl, or Command). */
public final class Accelerators {
	/**
	 * The extended mask (Ctrl, or Command on macOS) is combined with SHIFT_DOWN_MASK below, so the
	 * older non-extended masks must not be mixed in.
	 */
	private static final int MENU = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

	public static final KeyStroke COPY = KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU);
	public static final KeyStroke CUT = KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU);
	public static final KeyStroke PASTE = KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU);
	public static final KeyStroke FIND = KeyStroke.getKeyStroke(KeyEvent.VK_F, MENU);
	public static final KeyStroke UNDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU);
	/** Undoes the last major step with the minor ones after it (view changes, selections). */
	public static final KeyStroke UNDO_MAJOR = KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU | InputEvent.SHIFT_DOWN_MASK);
	public static final KeyStroke REDO = KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU);
	/**
	 * Shift with the plain key takes the major step, as with undo.
	 */
	public static final KeyStroke REDO_MAJOR = KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU | InputEvent.SHIFT_DOWN_MASK);
	/** Hides the selected objects. */
	public static final KeyStroke HIDE = KeyStroke.getKeyStroke(KeyEvent.VK_H, MENU);
	/** Hides all but the selected objects. */
	public static final KeyStroke FILTER = KeyStroke.getKeyStroke(KeyEvent.VK_H, MENU | InputEvent.SHIFT_DOWN_MASK);
	/** Shows the selected objects. */
	public static final KeyStroke SHOW = KeyStroke.getKeyStroke(KeyEvent.VK_J, MENU);
	/** Shows every object. */
	public static final KeyStroke SHOW_ALL = KeyStroke.getKeyStroke(KeyEvent.VK_J, MENU | InputEvent.SHIFT_DOWN_MASK);

	/**
	 * Holds constants only and is never instantiated.
	 */
	private Accelerators() {
	}
}
