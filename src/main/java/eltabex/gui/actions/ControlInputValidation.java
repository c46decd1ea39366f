package eltabex.gui.actions;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.ControlBridge;

/**
 * Finds the controls FDS is given that have no input: FDS is not given them (or stops on a control
 * without INPUT_ID), so what they would activate never is.
 */
public class ControlInputValidation extends ARunFDSValidation {
	public ControlInputValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		// Stream.toList gives an unmodifiable list; the copy returned here can be changed.
		return new ArrayList<>(written(Hierarchy.flatten(d_pyroMod.getControls().getMembers(), ControlBridge.class))
			.filter(ControlBridge::lacksInput).toList());
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d controls have no input and are not written to FDS."),
			issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Control Input Validation");
	}
}
