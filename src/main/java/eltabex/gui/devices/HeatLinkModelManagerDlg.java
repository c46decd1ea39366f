/*
 * Builds a modal manager of the heat detector models. The constructor makes the dialog, and init
 * must then be called to fill it with the models and with an editor of each model's RTI and
 * activation temperature.
 */
package eltabex.gui.devices;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.UnitSystem;

/** The manager of the heat detector models (FDS PROP of heat detectors). */
public class HeatLinkModelManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public HeatLinkModelManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Heat Detector Models"), true);
	}

	public void init(Composite<HeatLinkModel> models, HeatLinkModel init) {
		PropsEditor<HeatLinkModel> editor = new PropsEditor<>();
		editor.number(Intl.intl("RTI"), UnitSystem.RTI, HeatLinkModel::getRti, HeatLinkModel::setRti);
		editor.number(Intl.intl("Activation temperature"), UnitSystem.TEMPERATURE, HeatLinkModel::getActivationTemp,
			HeatLinkModel::setActivationTemp);
		// Hands the editor's finished panel to the base dialog, with the standard actions, whose
		// new models are made from a name by HeatLinkModel's constructor.
		init(models, editor.done(), standardActions(HeatLinkModel.class, HeatLinkModel::new), init);
	}
}
