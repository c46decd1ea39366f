/*
 * Records whether a PyroMod is write-protected and under which optional password, and offers two
 * Swing dialogs for adding and removing that protection. The static methods swap the model's
 * WriteProtect through its package-level setter: a null protection means the model is unprotected,
 * and a protection whose password is null needs none. AddProtectionDlg checks the typed password
 * pair before OK is accepted. RemoveProtectionDlg compares the typed password with the running
 * model's protection, which it gets through the application mediator.
 */
package eltabex;

import java.io.Serializable;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;

/** A model's protection against changes, with an optional password; saved with the model. */
public class WriteProtect implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the protection has no password; otherwise the text as typed, serialized with the
	 * model.
	 */
	private final String d_password;

	private WriteProtect(String password) {
		d_password = password;
	}

	/** Protects the model; a null or empty password protects it without one. */
	public static void addProtection(PyroMod mod, String password) {
		// An empty password becomes null, so isPasswordProtected tests only for null; for example,
		// "" gives a protection without a password.
		mod.setWriteProtect(new WriteProtect(password == null || password.isEmpty() ? null : password));
	}

	public static void removeProtection(PyroMod mod) {
		mod.setWriteProtect(null);
	}

	public static boolean isPasswordProtected(PyroMod mod) {
		// True only when a protection exists and it holds a password.
		return mod.getWriteProtect() != null && mod.getWriteProtect().d_password != null;
	}

	/** Asks whether the protection has a password, and the password, typed twice. */
	public static class AddProtectionDlg extends guiDialog {
		private static final long serialVersionUID = 1L;

		private final guiCheckBox d_usePassword = new guiCheckBox(Intl.intl("Protect with a password"));
		private final JPasswordField d_password = new JPasswordField(16);
		private final JPasswordField d_confirm = new JPasswordField(16);

		public AddProtectionDlg(JFrame owner) {
			super(owner, Intl.intl("Write Protection"), OK | CANCEL);
			getDialogPane().setLayout(new MigLayout("wrap 2", "[][grow]"));
			getDialogPane().add(new guiLabel(Intl.intl("The model cannot be changed while it is protected.")), "span");
			getDialogPane().add(d_usePassword, "span");
			getDialogPane().add(new guiLabel(Intl.intl("Password:")));
			getDialogPane().add(d_password, "growx");
			getDialogPane().add(new guiLabel(Intl.intl("Confirm password:")));
			getDialogPane().add(d_confirm, "growx");
			// Keeps both password fields enabled only while the box is ticked; the call after it
			// sets their first state.
			d_usePassword.addItemListener(e -> enablePassword());
			enablePassword();
		}

		private void enablePassword() {
			d_password.setEnabled(d_usePassword.isSelected());
			d_confirm.setEnabled(d_usePassword.isSelected());
		}

		public boolean getPasswordProtection() {
			return d_usePassword.isSelected();
		}

		public String getPassword() {
			return new String(d_password.getPassword());
		}

		@Override
		protected boolean buttonPressed(int id) {
			// Cancel, or OK without a password, is accepted with no checks.
			if (id != OK || !getPasswordProtection())
				return true;
			// The empty check comes first, so two empty fields report "Enter a password."; "abc"
			// against "abd" reports the mismatch.
			String problem = getPassword().isEmpty() ? Intl.intl("Enter a password.")
				: !Arrays.equals(d_password.getPassword(), d_confirm.getPassword())
					? Intl.intl("The passwords do not match.") : null;
			if (problem != null)
				JOptionPane.showMessageDialog(this, problem, getTitle(), JOptionPane.WARNING_MESSAGE);
			return problem == null;
		}
	}

	/** Confirms the removal of the running model's protection, asking its password if it has one. */
	public static class RemoveProtectionDlg extends guiDialog {
		private static final long serialVersionUID = 1L;

		private final JPasswordField d_password = new JPasswordField(16);
		private final boolean d_checkPassword;

		public RemoveProtectionDlg(JFrame owner, boolean checkPassword) {
			super(owner, Intl.intl("Write Protection"), OK | CANCEL);
			d_checkPassword = checkPassword;
			getDialogPane().setLayout(new MigLayout("wrap 2", "[][grow]"));
			getDialogPane().add(new guiLabel(Intl.intl("Remove the protection of the model?")), "span");
			if (checkPassword) {
				getDialogPane().add(new guiLabel(Intl.intl("Password:")));
				getDialogPane().add(d_password, "growx");
			}
		}

		@Override
		protected boolean buttonPressed(int id) {
			// Accepted on Cancel, when no password is asked, or when the typed one matches.
			if (id != OK || !d_checkPassword || passwordMatches())
				return true;
			JOptionPane.showMessageDialog(this, Intl.intl("The password is wrong."), getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		/** @return whether the password typed is the running model's */
		private boolean passwordMatches() {
			WriteProtect protect = EltaBex.getApp().getMediator().getWriteProtect();
			// Fails when the model has no protection or its password is null; otherwise the text
			// must match exactly, case included.
			return protect != null && new String(d_password.getPassword()).equals(protect.d_password);
		}
	}
}
