package eltabex.gui;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.gui.actions.CloudFDSUtil;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;

/**
 * Asks for the address of the cloud FDS job service and the user's API key there, and keeps them
 * in the preferences on OK once the service accepts them; OK on an address or key it refuses says
 * why and keeps the dialog open. {@link #doModal()} returns 8 when the user declines.
 */
public class CloudFDSDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final boolean d_keyNeeded;
	/**
	 * Both fields start from the saved preferences.
	 */
	private final guiTextField d_url = new guiTextField(PyroPrefs.getString(PyroPrefs.CLOUD_FDS_URL));
	private final guiTextField d_key = new guiTextField(PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey));

	/** @param keyNeeded whether an API key is needed to go on: the dialog says so, and OK needs one */
	public CloudFDSDlg(JFrame owner, boolean keyNeeded) {
		super(owner, Intl.intl("Cloud FDS"), OK | CANCEL);
		d_keyNeeded = keyNeeded;
		d_url.setColumns(30);
		GridBagHelper rows = new GridBagHelper(getDialogPane());
		if (keyNeeded)
			rows.addRow(new guiLabel(Intl.intl("An API key of the cloud FDS service is needed.")), 0);
		rows.addRow(new guiLabel(Intl.intl("Service address:")), d_url);
		rows.addRow(new guiLabel(Intl.intl("API key:")), d_key);
		rows.finalizeRows();
	}

	@Override
	protected boolean buttonPressed(int id) {
		// Buttons other than OK close the dialog without checks or saving.
		if (id != OK)
			return true;
		// A blank key is refused before any request is made, but only when a key is needed.
		if (d_keyNeeded && d_key.getText().isBlank()) {
			JOptionPane.showMessageDialog(this, Intl.intl("Enter your API key."), getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		String url = d_url.getText().trim(), key = d_key.getText().trim();
		// Listing the simulations tests the address and key; nothing is saved unless it succeeds.
		try {
			CloudFDSUtil.getSimsList(url, key);
		} catch (Exception e) {
			// An HttpException's message is shown as it is. Any other failure is reported as the
			// address being unreachable.
			JOptionPane.showMessageDialog(this, e instanceof CloudFDSUtil.HttpException ? e.getMessage()
				: String.format(Intl.intl("The cloud FDS service at %s cannot be reached."), url), getTitle(),
				JOptionPane.ERROR_MESSAGE);
			// Returning false keeps the dialog open for a correction.
			return false;
		}
		// The trimmed values are saved.
		PyroPrefs.set(PyroPrefs.CLOUD_FDS_URL, url);
		PyroPrefs.set(PyroPrefs.FDSFEA_ApiKey, key);
		return true;
	}
}
