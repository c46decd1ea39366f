package eltabex.gui.actions;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import eltabex.Intl;

import thunderheadeng.gui.guiDialog;

/**
 * The question a pre-run check asks when it finds problems: its instructions above OK and a
 * second button (id 8), which a check may relabel (most make it "Ignore").
 */
public class Prompt extends guiDialog {
	private static final long serialVersionUID = 1L;

	public Prompt(Window owner, String instructions) {
		super(owner, Intl.intl("Run FDS"), OK | CANCEL);
		// A text area keeps the line breaks of the instructions. Made read-only, transparent and
		// in the label font, it reads as a label.
		JTextArea text = new JTextArea(instructions);
		text.setEditable(false);
		text.setOpaque(false);
		text.setFont(UIManager.getFont("Label.font"));
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getDialogPane().setLayout(new BorderLayout());
		getDialogPane().add(text, BorderLayout.CENTER);
	}

	/** Gives the button a label of its own. */
	public void overrideButtonDesc(int button, String label) {
		// The id must be one of the buttons the dialog was built with.
		getButton(button).setText(label);
	}
}
