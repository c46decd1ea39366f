/*
 * Builds a modal manager of the smoke detector models, whose one edited value is the
 * characteristic length, in the unit system's length unit.
 */
package eltabex.gui.devices;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.UnitSystem;

/** The manager of the smoke detector models (FDS PROP of smoke detectors). */
public class SmokeLinkModelMgrDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public SmokeLinkModelMgrDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Smoke Detector Models"), true);
	}

	public void init(Composite<SmokeLinkModel> models, SmokeLinkModel init) {
		PropsEditor<SmokeLinkModel> editor = new PropsEditor<>();
		editor.number(Intl.intl("Characteristic length"), UnitSystem.LENGTH, SmokeLinkModel::getLength, SmokeLinkModel::setLength);
		// Hands the editor's panel to the base dialog, with the standard actions, which make each
		// new model from its name alone.
		init(models, editor.done(), standardActions(SmokeLinkModel.class, SmokeLinkModel::new), init);
	}
}
