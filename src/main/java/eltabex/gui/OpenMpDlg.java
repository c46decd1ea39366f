package eltabex.gui;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.SimParams;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiDialog;

/** The OpenMP environment FDS runs in: how many threads (0: as many as the computer has cores). */
public class OpenMpDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final PropsEditor<SimParams.OpenMp> d_editor = new PropsEditor<>();

	public OpenMpDlg(JFrame owner) {
		super(owner, Intl.intl("OpenMP"), OK | CANCEL);
		// A minimum of 0 lets 0 through, which the label gives as one thread per core. Negative
		// and fractional entries are refused by the field.
		d_editor.integer(Intl.intl("Threads (0: one per core)"), 0, SimParams.OpenMp::getNumThreads,
			SimParams.OpenMp::setNumThreads);
		getDialogPane().add(d_editor.done());
	}

	public void initFrom(SimParams.OpenMp openMp) {
		d_editor.init(openMp);
	}

	@Override
	protected boolean buttonPressed(int id) {
		// Cancel always closes. OK closes only when the value is valid; otherwise the error is
		// shown and the dialog stays open.
		return id != OK || d_editor.validateData(true, true);
	}

	/** Saves the value entered, in the session. */
	public void taskSave(UndoSession undo, SimParams.OpenMp openMp) {
		d_editor.taskSave(undo, openMp);
	}
}
