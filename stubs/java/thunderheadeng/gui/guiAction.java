package thunderheadeng.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Replacement of the maker's action, written from its callers: a Swing action whose name may mark
 * its mnemonic with '&' ("&Undo"), and whose enabled state can be worked out again on demand from an
 * enabled-updator.
 */
public abstract class guiAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** The key under which {@link #addAccelerator(KeyStroke)} lists all the action's keys. */
	public static final String ACCELERATOR_KEYS = "AcceleratorKeys";

	private final ActionListener d_listener;
	private BooleanSupplier d_enabledUpdator;

	/** An action that subclasses carry out by overriding {@link #actionPerformed(ActionEvent)}. */
	protected guiAction(String name) {
		this(name, null, null);
	}

	protected guiAction(String name, Icon icon) {
		this(name, icon, null);
	}

	/** An action carried out by the listener. */
	protected guiAction(String name, ActionListener listener) {
		this(name, null, listener);
	}

	private guiAction(String name, Icon icon, ActionListener listener) {
		d_listener = listener;
		setName(name);
		putValue(SMALL_ICON, icon);
	}

	/** Sets the shown name; an '&' marks the letter after it as the mnemonic and is not shown. */
	public void setName(String name) {
		int amp = name.indexOf('&');
		if (amp >= 0 && amp + 1 < name.length()) {
			name = name.substring(0, amp) + name.substring(amp + 1);
			putValue(MNEMONIC_KEY, (int) Character.toUpperCase(name.charAt(amp)));
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, amp);
		}
		putValue(NAME, name);
	}

	/** @return the shown name */
	public String getName() {
		return (String) getValue(NAME);
	}

	/**
	 * Adds a key that runs the action: the first one is shown in menus ({@link #ACCELERATOR_KEY}),
	 * all of them are listed under {@link #ACCELERATOR_KEYS} for the windows that bind them.
	 */
	public void addAccelerator(KeyStroke key) {
		if (getValue(ACCELERATOR_KEY) == null)
			putValue(ACCELERATOR_KEY, key);
		KeyStroke[] keys = (KeyStroke[]) getValue(ACCELERATOR_KEYS);
		KeyStroke[] more = keys == null ? new KeyStroke[1] : java.util.Arrays.copyOf(keys, keys.length + 1);
		more[more.length - 1] = key;
		putValue(ACCELERATOR_KEYS, more);
	}

	/** Sets the test {@link #updateEnabled()} enables or disables the action by. */
	public void setEnabledUpdator(BooleanSupplier updator) {
		d_enabledUpdator = updator;
	}

	/** Enables or disables the action by its enabled-updator; without one, leaves it as it is. */
	public void updateEnabled() {
		if (d_enabledUpdator != null)
			setEnabled(d_enabledUpdator.getAsBoolean());
	}

	/** Runs the listener the action was made with; subclasses without one override this. */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (d_listener != null)
			d_listener.actionPerformed(e);
	}
}
