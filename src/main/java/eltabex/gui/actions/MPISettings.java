package eltabex.gui.actions;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.GridProcessUtil;
import eltabex.io.fds.FDSRenderProps;

/** The setting up of Run FDS with MPI: how many processes it starts and how the meshes are given to them. */
public final class MPISettings {
	private MPISettings() {
	}

	/**
	 * Asks the user for the MPI settings of the application's FDS input and keeps those chosen.
	 *
	 * @return false when the user cancels the run
	 */
	public static boolean ask(EltaBex app) {
		FDSRenderProps props = app.getFDSRenderProps();
		JComboBox<GridProcessUtil.PROC_COUNT> count = new JComboBox<>(GridProcessUtil.PROC_COUNT.values());
		// The current settings are preselected, so OK without changes keeps them.
		count.setSelectedItem(props.getMPIProcessRule());
		JComboBox<GridProcessUtil.PREF> pref = new JComboBox<>(GridProcessUtil.PREF.values());
		pref.setSelectedItem(props.getGridProcessSetting());
		JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
		panel.add(new JLabel(Intl.intl("MPI processes:")));
		panel.add(count);
		panel.add(new JLabel(Intl.intl("Meshes given to processes (MPI_PROCESS):")));
		panel.add(pref);
		// Cancel, or closing the dialog, leaves both settings as they were.
		if (JOptionPane.showConfirmDialog(app.getMainFrame(), panel, Intl.intl("Run FDS with MPI"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return false;
		// Both settings are stored only after OK, and together.
		props.setMPIProcessRule((GridProcessUtil.PROC_COUNT) count.getSelectedItem());
		props.setGridProcessSetting((GridProcessUtil.PREF) pref.getSelectedItem());
		return true;
	}
}
