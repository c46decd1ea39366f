package eltabex.gui.actions;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.tasks.SelectTask;
import eltabex.io.fds.EnabledFilter;

import thunderheadeng.geometry.AABox;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.guiDialog;

/**
 * A check of the model before FDS runs on it ({@link FdsIoUtil#validateModel}): it finds the
 * objects that would make the run fail or mislead, and when there are some, asks the user (its
 * {@link Prompt}) whether to run anyway.
 */
public abstract class ARunFDSValidation {
	protected final EltaBex d_app;
	protected final PyroMod d_pyroMod;

	protected ARunFDSValidation(EltaBex app, PyroMod mod) {
		d_app = app;
		d_pyroMod = mod;
	}

	/** @return the objects of the model that are a problem; none when the model passes */
	public abstract Collection<IPyroObject> validateModel();

	/** @return the question asked about the problem objects found (issueCount of them) */
	public abstract Prompt getPrompt(Window owner, int issueCount);

	/** @return what the check is, as the undo step of its selection is named */
	public abstract String getValidationDescription();

	/**
	 * Turns the button the prompt was closed with into the decision, made when the supplier is
	 * asked: OK selects the problem objects (once the prompt has gone) and stops the run; the second
	 * button (Ignore) runs FDS all the same; closing the prompt stops the run.
	 */
	public Supplier<Boolean> getResponse(int button, Collection<IPyroObject> flagged) {
		// The Boolean is whether to go on and run FDS. CANCEL is the button newSelectPrompt labels
		// Ignore, so it runs FDS.
		if (button == guiDialog.CANCEL)
			return () -> true;
		return () -> {
			if (button == guiDialog.OK)
				EventQueue.invokeLater(() -> d_pyroMod.getTaskManager().exec(() -> {
					try (UndoFramework.UndoSession undo = d_pyroMod.undoStack().begin(getValidationDescription())) {
						SelectTask.select(undo, d_pyroMod, flagged);
					}
				}));
			// OK and every button other than CANCEL stop the run.
			return false;
		};
	}

	/**
	 * @return a prompt that tells the problem, offering to select the objects (OK) or to ignore it
	 *         and run FDS (the second button)
	 */
	protected static Prompt newSelectPrompt(Window owner, String problem) {
		Prompt prompt = new Prompt(owner, problem + "\n\n" + Intl.intl("Click OK to select them.\n\n"
			+ "Click Ignore to disregard the problem and run FDS."));
		prompt.overrideButtonDesc(guiDialog.CANCEL, Intl.intl("Ignore"));
		return prompt;
	}

	/** @return the objects FDS is given */
	protected static <T extends IPyroObject> Stream<T> written(Collection<T> objs) {
		// Only objects that EnabledFilter passes are checked, the ones that are written for FDS.
		return objs.stream().filter(new EnabledFilter<>());
	}

	/** @return whether a face of the object has a surface that passes the test */
	protected static boolean hasSurface(ISurfObj obj, Predicate<Surface> test) {
		return Arrays.stream(obj.getSurfaces()).anyMatch(test);
	}

	/** @return the box's corners by axis: {min, max}, in model length units */
	protected static double[][] corners(AABox box) {
		// corners[0] holds the min x, y, z and corners[1] the max.
		double[][] corners = new double[2][3];
		box.getMin().get(corners[0]);
		box.getMax().get(corners[1]);
		return corners;
	}
}
