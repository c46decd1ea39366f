/*
 * Lets the user pick one archived FDS results record from a list, a destination folder typed or
 * browsed for, and whether to keep the archive. The caller fills the list with load and may
 * prefill the folder with setDefaultDestination before showing the dialog; after OK it reads
 * getSelectedRecord, getDestinationDir and getRetainArchive. A selection listener turns OK on and
 * off as the list selection changes.
 */
package eltabex.gui.fds;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import eltabex.Intl;
import eltabex.domain.ResultsArchive;
import eltabex.gui.PyroGuiUtil;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;

/**
 * Asks which archive of FDS results to restore, into which folder, and whether the archive is
 * kept afterwards.
 */
public class RestoreResultsDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final JList<ResultsArchive.Record> d_records = new JList<>();
	private final guiTextField d_dest = new guiTextField();
	private final guiCheckBox d_retain = new guiCheckBox(Intl.intl("Keep the archive"));

	public RestoreResultsDlg(Window owner) {
		super(owner, Intl.intl("Restore FDS Results"), OK | CANCEL);
		d_records.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		d_records.setVisibleRowCount(8);
		// Each row shows the record's name, then its method and its time, formatted by the default
		// locale's date-time style.
		d_records.setCellRenderer(PyroGuiUtil.labelRenderer((value, index) -> {
			ResultsArchive.Record rec = (ResultsArchive.Record) value;
			return String.format("%s (%s, %s)", rec.name, rec.method,
				DateFormat.getDateTimeInstance().format(new Date(rec.timeMillis)));
		}));
		// OK stays usable only while a record is selected, so getSelectedRecord after OK returns
		// the chosen record.
		d_records.addListSelectionListener(e -> getButton(OK).setEnabled(d_records.getSelectedValue() != null));
		d_dest.setColumns(30);
		d_retain.setSelected(true);
		JButton browse = new JButton(Intl.intl("Browse..."));
		browse.addActionListener(e -> {
			// The chooser opens at the folder currently typed in the field.
			JFileChooser chooser = new JFileChooser(getDestinationDir());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Only an approved choice replaces the text; cancelling the chooser leaves the typed
			// folder as it was.
			if (chooser.showDialog(this, Intl.intl("Select")) == JFileChooser.APPROVE_OPTION)
				d_dest.setText(chooser.getSelectedFile().getAbsolutePath());
		});
		JPanel dest = new JPanel(new BorderLayout(4, 0));
		dest.add(d_dest, BorderLayout.CENTER);
		dest.add(browse, BorderLayout.EAST);
		GridBagHelper rows = new GridBagHelper(getDialogPane());
		rows.addRow(new guiLabel(Intl.intl("Archives:")), new JScrollPane(d_records));
		rows.addRow(new guiLabel(Intl.intl("Restore to:")), dest);
		rows.addRow(d_retain, 0);
		rows.finalizeRows();
	}

	/**
	 * The dir must not be null, since its absolute path is read at once.
	 */
	public void setDefaultDestination(File dir) {
		d_dest.setText(dir.getAbsolutePath());
	}

	/** Lists the archives, the newest selected. */
	public void load(List<ResultsArchive.Record> records) {
		d_records.setListData(records.toArray(new ResultsArchive.Record[0]));
		// The last record is taken as the newest: with three records, index 2 is selected.
		d_records.setSelectedIndex(records.size() - 1);
	}

	public File getDestinationDir() {
		// The folder is built from the trimmed text and is not checked for existence here.
		return new File(d_dest.getText().trim());
	}

	public boolean getRetainArchive() {
		return d_retain.isSelected();
	}

	public ResultsArchive.Record getSelectedRecord() {
		return d_records.getSelectedValue();
	}
}
