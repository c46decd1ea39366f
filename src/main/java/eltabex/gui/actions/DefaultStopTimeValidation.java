package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.jscience.physics.units.SI;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;

import thunderheadeng.gui.guiDialog;

/**
 * Finds a simulated time left at FDS's default end of one second, which is seldom what a fire
 * simulation needs: the time settings are then the problem.
 */
public class DefaultStopTimeValidation extends ARunFDSValidation {
	/** FDS's default end time, in seconds. */
	private static final double DEFAULT_STOP_TIME = 1.0;

	public DefaultStopTimeValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		SimParams.Time time = d_pyroMod.getSimParams().getTime();
		// Exact comparison: only an end time of exactly 1.0 once in seconds is flagged. A time of
		// 1.0001 s is not.
		return time.getStopTime().get(SI.SECOND) == DEFAULT_STOP_TIME ? List.of(time) : List.of();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		Prompt prompt = new Prompt(owner, Intl.intl("The simulation ends after 1 s, FDS's default end time.\n\n"
			+ "Click OK to stop and set the end time in the simulation parameters.\n\n"
			+ "Click Ignore to run FDS for 1 s."));
		// Cancel is relabelled Ignore, and getResponse treats it as the go-ahead.
		prompt.overrideButtonDesc(guiDialog.CANCEL, Intl.intl("Ignore"));
		return prompt;
	}

	/** Only Ignore runs FDS; there is nothing to select. */
	@Override
	public Supplier<Boolean> getResponse(int button, Collection<IPyroObject> flagged) {
		// OK yields false, so the run stops and the user can set the time. The flagged time object
		// is never selected.
		return () -> button == guiDialog.CANCEL;
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Default Stop Time Validation");
	}
}
