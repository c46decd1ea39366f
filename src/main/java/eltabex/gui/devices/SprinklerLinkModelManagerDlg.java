/*
 * Builds a modal manager of the sprinkler link models: after construction, init fills it with the
 * models and an editor of each one's RTI, activation temperature and C-factor, each read and
 * written through the model's getter and setter.
 */
package eltabex.gui.devices;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.UnitSystem;

/** The manager of the sprinkler link models (FDS PROP of sprinkler links). */
public class SprinklerLinkModelManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public SprinklerLinkModelManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Sprinkler Link Models"), true);
	}

	public void init(Composite<SprinklerLinkModel> models, SprinklerLinkModel init) {
		PropsEditor<SprinklerLinkModel> editor = new PropsEditor<>();
		editor.number(Intl.intl("RTI"), UnitSystem.RTI, SprinklerLinkModel::getRti, SprinklerLinkModel::setRti);
		editor.number(Intl.intl("Activation temperature"), UnitSystem.TEMPERATURE, SprinklerLinkModel::getActivationTemp,
			SprinklerLinkModel::setActivationTemp);
		editor.number(Intl.intl("C-factor"), UnitSystem.C_FACTOR, SprinklerLinkModel::getCFactor, SprinklerLinkModel::setCFactor);
		// New models come from SprinklerLinkModel's name constructor through the standard actions,
		// and the editor's finished panel is handed to the base dialog.
		init(models, editor.done(), standardActions(SprinklerLinkModel.class, SprinklerLinkModel::new), init);
	}
}
