package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Replacement of the maker's dialog, written from its callers: a modal dialog with a pane for its
 * content above a row of buttons. The buttons are chosen by OR-ing their ids ({@link #OK},
 * {@link #CANCEL}); {@link #doModal()} returns the id of the button that closed the dialog.
 */
public class guiDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** The id of the button that accepts the dialog. */
	public static final int OK = 1;
	/** The id of the button that closes the dialog without accepting it. */
	public static final int CANCEL = 8;

	private final JPanel d_pane = new JPanel();
	private final Map<Integer, JButton> d_buttons = new LinkedHashMap<>();
	private int d_result;

	/** @param buttons the ids of the buttons to show, OR-ed together */
	public guiDialog(Window parent, String title, int buttons) {
		super(parent, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton(buttonRow, buttons, OK, UIManager.getString("OptionPane.okButtonText"));
		addButton(buttonRow, buttons, CANCEL, UIManager.getString("OptionPane.cancelButtonText"));
		getRootPane().setDefaultButton(d_buttons.get(OK));
		getContentPane().add(d_pane, BorderLayout.CENTER);
		getContentPane().add(buttonRow, BorderLayout.SOUTH);
	}

	private void addButton(JPanel row, int buttons, int id, String label) {
		if ((buttons & id) == 0)
			return;
		JButton button = new JButton(label);
		button.addActionListener(e -> {
			if (buttonPressed(id)) {
				d_result = id;
				dispose();
			}
		});
		d_buttons.put(id, button);
		row.add(button);
	}

	/**
	 * Called when a button is pressed, before the dialog closes.
	 *
	 * @return false to keep the dialog open
	 */
	protected boolean buttonPressed(int id) {
		return true;
	}

	/** @return the pane that holds the dialog's content */
	public Container getDialogPane() {
		return d_pane;
	}

	/** @return the button with the id, null if the dialog has none */
	public JButton getButton(int id) {
		return d_buttons.get(id);
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 *
	 * @return the id of the button that closed it, 0 if it was closed otherwise
	 */
	public int doModal() {
		d_result = 0;
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return d_result;
	}

	/** Shows the dialog without waiting for it. */
	public void doModeless() {
		setModalityType(ModalityType.MODELESS);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
