package thunderheadeng.gui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Replacement of the maker's Swing helpers, written from their callers.
 */
public final class guiUtil {
	private guiUtil() {
	}

	/** How an image is shown: as it is, or greyed out as for a disabled control. */
	public enum ImageFilter {
		NORMAL, DISABLED
	}

	/** Shows an error message over the application's window, with the cause's own message under it. */
	public static void showError(Application app, String title, String msg, Throwable cause) {
		showError(app.getActiveFrame(), title, msg, cause);
	}

	/** Shows an error message, with the cause's own message (if any) under it. */
	public static void showError(Component parent, String title, String msg, Throwable cause) {
		String detail = cause == null ? null : cause.getLocalizedMessage();
		JOptionPane.showMessageDialog(parent, detail == null ? msg : msg + "\n" + detail, title,
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Asks a question whose safe answer is No: the No button has the focus.
	 *
	 * @param optionType {@link JOptionPane#YES_NO_OPTION} or {@link JOptionPane#YES_NO_CANCEL_OPTION}
	 * @return 0 for Yes, 1 for No, 2 for Cancel, -1 when the dialog was closed
	 */
	public static int showNegativeConfirmDialog(Component parent, String msg, String title, int optionType) {
		String no = UIManager.getString("OptionPane.noButtonText");
		Object[] options = optionType == JOptionPane.YES_NO_CANCEL_OPTION
			? new Object[] { UIManager.getString("OptionPane.yesButtonText"), no,
				UIManager.getString("OptionPane.cancelButtonText") }
			: new Object[] { UIManager.getString("OptionPane.yesButtonText"), no };
		return JOptionPane.showOptionDialog(parent, msg, title, optionType, JOptionPane.WARNING_MESSAGE, null, options,
			no);
	}

	/**
	 * A combo box of values shown by label, each with a tool tip.
	 *
	 * @param valueLabelTips the entries as triples: value, label, tool tip
	 */
	@SuppressWarnings("unchecked")
	public static <T> guiComboBox<T> newCombo(Object... valueLabelTips) {
		Object[] values = new Object[valueLabelTips.length / 3];
		Map<Object, String[]> texts = new HashMap<>();
		for (int v = 0; v < values.length; v++) {
			values[v] = valueLabelTips[3 * v];
			texts.put(values[v], new String[] { (String) valueLabelTips[3 * v + 1], (String) valueLabelTips[3 * v + 2] });
		}
		guiComboBox<T> combo = new guiComboBox<>((T[]) values);
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
				boolean focus) {
				String[] text = texts.get(value);
				JComponent label = (JComponent) super.getListCellRendererComponent(list, text == null ? value : text[0],
					index, selected, focus);
				label.setToolTipText(text == null ? null : text[1]);
				return label;
			}
		});
		return combo;
	}

	/** A label with a tool tip. */
	public static guiLabel lbl(String text, String tip) {
		guiLabel label = new guiLabel(text);
		label.setToolTipText(tip);
		return label;
	}
}
