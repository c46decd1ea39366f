/*
 * Shows the given jobs in a read-only table inside a scroll pane, with only an OK button. The
 * table model keeps a reference to the list and reads it on each call rather than copying it.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import eltabex.Intl;
import eltabex.gui.actions.CloudFDSUtil;

import thunderheadeng.gui.guiDialog;

/** Lists the user's simulations on the cloud FDS job service: folder, id and status. */
public class CloudFDSJobsDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	/** A simulation on the service. */
	public record CloudFDSJob(String folder, long id, CloudFDSUtil.FDS_FEA_STATUS status) {
	}

	public CloudFDSJobsDlg(JFrame owner, ArrayList<CloudFDSJob> jobs) {
		super(owner, Intl.intl("Cloud FDS Jobs"), OK);
		// This one array gives both the column count and the column names.
		String[] headings = { Intl.intl("Folder"), Intl.intl("ID"), Intl.intl("Status") };
		JTable table = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return jobs.size();
			}

			@Override
			public int getColumnCount() {
				return headings.length;
			}

			@Override
			public String getColumnName(int col) {
				return headings[col];
			}

			@Override
			public Object getValueAt(int row, int col) {
				CloudFDSJob job = jobs.get(row);
				// Column 0 is the folder, column 1 the id (boxed to a Long), and any other index
				// the status.
				return col == 0 ? job.folder() : col == 1 ? job.id() : job.status();
			}
		});
		// Clicking a heading sorts the rows. The sorter maps view rows to model rows, and
		// getValueAt always receives model rows.
		table.setAutoCreateRowSorter(true);
		getDialogPane().setLayout(new BorderLayout());
		getDialogPane().add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
