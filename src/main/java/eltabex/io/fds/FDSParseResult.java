package eltabex.io.fds;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

/** What reading FDS text gave: the objects read, and what could not be read as it stands. */
public class FDSParseResult {
	/** A problem of the text read: a record or parameter not placed, an ID that names nothing. */
	public static class ParseWarning extends Warning {
		/** Whether the warning is of an ID that names no object read or in the model. */
		public final boolean missingRef;

		public ParseWarning(String msg, String detail, boolean missingRef) {
			super(msg, detail);
			this.missingRef = missingRef;
		}
	}

	/** The warnings of one read, in the order they came. */
	public static class Warnings extends WarningReport<ParseWarning> {
		public Warnings() {
			super(ParseWarning.class, Warning.getWarningInfoTypes(), Warning.getWarningInfoDescriptions(), 0);
		}

		/**
		 * Shows the user the warnings, where a window can show them.
		 *
		 * @param showMissingRefWarnings whether those of IDs that name nothing are shown too
		 * @return whether there were warnings to show
		 */
		public boolean showWarnings(boolean showMissingRefWarnings) {
			List<ParseWarning> shown = getWarnings().stream()
				.filter(w -> showMissingRefWarnings || !w.missingRef).toList();
			if (shown.isEmpty())
				return false;
			// Headless, or without the application, nothing is shown, but true is still returned
			// so the caller knows there were warnings.
			if (!GraphicsEnvironment.isHeadless() && EltaBex.getApp() != null) {
				// 12 rows by 60 columns are visible; the scroll pane takes longer lists.
				JTextArea text = new JTextArea(shown.stream().map(w -> w.msg + ": " + w.detail)
					.collect(Collectors.joining("\n")), 12, 60);
				text.setEditable(false);
				JOptionPane.showMessageDialog(EltaBex.getApp().getMainFrame(), new JScrollPane(text),
					Intl.intl("FDS Records"), JOptionPane.WARNING_MESSAGE);
			}
			return true;
		}
	}

	public final Warnings warningReport;
	/** The objects read, in the order of their records; they are part of the model read into. */
	public final List<IPyroObject> extractedObjs;

	FDSParseResult(Warnings warningReport, List<IPyroObject> extractedObjs) {
		this.warningReport = warningReport;
		this.extractedObjs = extractedObjs;
	}
}
