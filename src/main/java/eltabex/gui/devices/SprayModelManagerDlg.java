/*
 * Builds a modal manager of the spray models; init must be called after the constructor to fill it
 * with the models and an editor of each one's particle and flow rate.
 */
package eltabex.gui.devices;

import java.util.ArrayList;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.particle.ParticleList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.UnitSystem;

/** The manager of the spray models (FDS PROP of nozzles and sprinklers): their particles and flow rates. */
public class SprayModelManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public SprayModelManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Spray Models"), true);
	}

	public void init(Composite<SprayModel> models, SprayModel init) {
		// The models' domain must be a PyroMod, or this cast throws ClassCastException.
		PyroMod mod = (PyroMod) models.getDomain();
		PropsEditor<SprayModel> editor = new PropsEditor<>();
		// The particle choices are flattened from the model's particle list into a new mutable
		// list each time the choices are asked for.
		editor.choice(Intl.intl("Particle"), () -> new ArrayList<>(mod.getPartList().flatten()), SprayModel::getParticle,
			SprayModel::setParticle);
		editor.number(Intl.intl("Flow rate"), UnitSystem.VOLUME_FLOW, SprayModel::getFlowRate, SprayModel::setFlowRate);
		// A new spray model starts with the water particle of the model's particle list, so no
		// model is left without a particle.
		init(models, editor.done(), standardActions(SprayModel.class,
			name -> new SprayModel(name, mod.getPartList().get(ParticleList.WATER))), init);
	}
}
