/*
 * Edits the model's simulated start and end times and its default surface, and writes them back as
 * undoable steps. The constructor builds one editor over the time parameters and one over the misc
 * parameters, adds both to the pane and fills them from the current model. For OK, buttonPressed
 * runs validateValues and shows any error it finds, and it returns whether the press is accepted.
 * taskSave then writes both editors into the given parameters within the caller's undo session.
 */
package eltabex.gui;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.units.UnitDouble;

/**
 * The simulation parameters of the model: the simulated time (FDS TIME) and the surface of the
 * faces that name none (FDS MISC SURF_DEFAULT). Saved by {@link eltabex.gui.tasks.SimulationTask}.
 */
public class SimulationPropertiesDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final PropsEditor<SimParams.Time> d_time = new PropsEditor<>();
	private final PropsEditor<SimParams.Misc> d_misc = new PropsEditor<>();
	private final PropsEditor<SimParams.Time>.Field<UnitDouble> d_start, d_end;

	public SimulationPropertiesDlg(JFrame owner) {
		super(owner, Intl.intl("Simulation Parameters"), OK | CANCEL);
		PyroMod mod = EltaBex.getApp().getMediator();
		d_start = d_time.number(Intl.intl("Start time"), UnitSystem.TIME, SimParams.Time::getStartTime,
			SimParams.Time::setStartTime);
		d_end = d_time.number(Intl.intl("End time"), UnitSystem.TIME, SimParams.Time::getStopTime,
			SimParams.Time::setStopTime);
		// The surface choice has no plain setter; it is saved through the misc parameters' own
		// undoable task. The list it offers is only the model's surfaces that are valid defaults.
		d_misc.choice(Intl.intl("Default surface"), () -> defaultSurfaces(mod), SimParams.Misc::getSurfDefault, null)
			.setInTask((undo, misc, surf) -> misc.taskSetSurfDefault(undo, surf));
		getDialogPane().setLayout(new BoxLayout(getDialogPane(), BoxLayout.Y_AXIS));
		getDialogPane().add(d_time.done());
		getDialogPane().add(d_misc.done());
		// The editors are filled only after their fields exist and are in the pane, so they show
		// the model's current values.
		d_time.init(mod.getSimParams().getTime());
		d_misc.init(mod.getSimParams().getMisc());
	}

	private static List<Surface> defaultSurfaces(PyroMod mod) {
		return mod.getSurfaceMgr().getMembers().stream().filter(Surface::isValidDefault).toList();
	}

	/** @return what is wrong with the values entered, null when nothing is */
	public String validateValues() {
		// This check comes first, so the comparison below only reads times that parsed as numbers.
		if (!d_time.validateData(false, false))
			return Intl.intl("The times must be numbers.");
		// Both times are compared in SI time units, so the units the fields show do not matter. An
		// end equal to the start, such as 0 and 0, is rejected as well.
		if (d_end.value().getValue(SIUS.unit(UnitSystem.TIME)) <= d_start.value().getValue(SIUS.unit(UnitSystem.TIME)))
			return Intl.intl("The end time must come after the start time.");
		return null;
	}

	@Override
	protected boolean buttonPressed(int id) {
		// Buttons other than OK skip validation, so Cancel is always accepted.
		String error = id == OK ? validateValues() : null;
		if (error != null)
			guiUtil.showError(this, getTitle(), error, null);
		return error == null;
	}

	/** Saves the values entered into the parameters, in the session. */
	public void taskSave(UndoSession undo, SimParams params) {
		d_time.taskSave(undo, params.getTime());
		d_misc.taskSave(undo, params.getMisc());
	}
}
