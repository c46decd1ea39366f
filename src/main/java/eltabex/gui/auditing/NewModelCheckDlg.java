package eltabex.gui.auditing;

import java.awt.Window;

import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.ModelCheckManager;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;

/** Asks for the name and the type of a new model check; the name must be new among the model's checks. */
class NewModelCheckDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final ModelCheckManager d_mgr;
	private final guiTextField d_name;
	private final guiComboBox<String> d_type = new guiComboBox<>(
		new String[] { ModelCheckEditor.SURFACE_CHECK, ModelCheckEditor.RECORD_CHECK });

	NewModelCheckDlg(Window owner, ModelCheckManager mgr) {
		super(owner, Intl.intl("New Model Check"), OK | CANCEL);
		d_mgr = mgr;
		// The name offered at first is one generated from the model's check names.
		d_name = new guiTextField(((PyroMod) mgr.getDomain()).getNames(ModelCheck.class).generateName());
		// The label column takes its minimum width; the field column grows and is at least 200
		// wide.
		getDialogPane().setLayout(new MigLayout("", "[min!][grow, 200::]"));
		getDialogPane().add(new guiLabel(Intl.intl("Name:")));
		getDialogPane().add(d_name, "growx, wrap");
		getDialogPane().add(new guiLabel(Intl.intl("Check Type:")));
		getDialogPane().add(d_type);
	}

	/** @return the name entered for the check */
	@Override
	public String getName() {
		// called by the dialog's own construction before the field exists
		return d_name == null ? super.getName() : d_name.getText().trim();
	}

	/** @return {@link ModelCheckEditor#SURFACE_CHECK} or {@link ModelCheckEditor#RECORD_CHECK} */
	String getCheckType() {
		return (String) d_type.getSelectedItem();
	}

	/** @return why the name entered cannot be the new check's, null if it can */
	String checkName() {
		if (getName().isEmpty())
			return Intl.intl("Enter a name for the check.");
		// The entered name, trimmed, must differ exactly (case included) from every check's name.
		if (d_mgr.flatten().stream().anyMatch(check -> check.getName().equals(getName())))
			return String.format(Intl.intl("A check named %s exists already."), getName());
		return null;
	}

	@Override
	protected boolean buttonPressed(int id) {
		// Cancel never checks the name. OK warns and returns false while the name is empty or
		// taken.
		String error = id == OK ? checkName() : null;
		if (error != null)
			JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.WARNING_MESSAGE);
		return error == null;
	}
}
