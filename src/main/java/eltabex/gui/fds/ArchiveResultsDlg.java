package eltabex.gui.fds;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.domain.ResultsArchive;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;

/**
 * Asks how to archive the FDS results: under what name, by which archive method, and whether the
 * results stay in place. {@link #setName}/{@link #getName} are the archive's name.
 */
public class ArchiveResultsDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final guiTextField d_name = new guiTextField();
	private final guiComboBox<ResultsArchive.IMethod> d_method;
	private final guiCheckBox d_retain = new guiCheckBox(Intl.intl("Keep the current results"));

	public ArchiveResultsDlg(Window owner) {
		super(owner, Intl.intl("Archive FDS Results"), OK | CANCEL);
		List<ResultsArchive.IMethod> methods = new ArrayList<>();
		ResultsArchive.ALL_METHODS.forEach(methods::add);
		d_method = new guiComboBox<>(methods.toArray(new ResultsArchive.IMethod[0]));
		d_name.setColumns(30);
		d_retain.setSelected(true);
		GridBagHelper rows = new GridBagHelper(getDialogPane());
		rows.addRow(new guiLabel(Intl.intl("Name:")), d_name);
		rows.addRow(new guiLabel(Intl.intl("Archive as:")), d_method);
		rows.addRow(d_retain, 0);
		rows.finalizeRows();
	}

	/** OK needs a name that can be a file's. */
	@Override
	protected boolean buttonPressed(int id) {
		// The name must have at least one character and none of / \ : * ? " < > |. Because getName
		// trims, a name of only blanks fails: "run 1" passes, "run/1" does not.
		if (id == OK && !getName().matches("[^/\\\\:*?\"<>|]+")) {
			JOptionPane.showMessageDialog(this, Intl.intl("Enter a name that can be a file name."), getTitle(),
				JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/** Sets the archive's name. */
	@Override
	public void setName(String name) {
		// The field is null only while the superclass constructor runs, before field initialisers.
		// A call made then is ignored here, and getName answers an empty name.
		if (d_name != null)
			d_name.setText(name);
	}

	/** @return the archive's name */
	@Override
	public String getName() {
		// Surrounding blanks are dropped, so the check in buttonPressed and the caller see the
		// same name.
		return d_name == null ? "" : d_name.getText().trim();
	}

	public ResultsArchive.IMethod getMethod() {
		return (ResultsArchive.IMethod) d_method.getSelectedItem();
	}

	public boolean getRetainCurrentResults() {
		return d_retain.isSelected();
	}

	/** @return the options of the method chosen: the methods take none */
	public Object getOptions() {
		return null;
	}
}
