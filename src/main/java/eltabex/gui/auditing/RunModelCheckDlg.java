package eltabex.gui.auditing;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.auditing.ModelCheck;
import eltabex.util.Util;

import thunderheadeng.gui.guiDialog;

/**
 * Runs the model's checks and lists, for each, whether the model passes it and what it found:
 * shown first ({@link #doModeless()}), then filled by {@link #process()}.
 */
public class RunModelCheckDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final PyroMod d_mod;
	/**
	 * Shown until process() replaces it.
	 */
	private final JTextArea d_report = new JTextArea(Intl.intl("Running the model checks..."), 24, 80);

	public RunModelCheckDlg(JFrame owner, PyroMod mod) {
		super(owner, Intl.intl("Model Check Results"), OK);
		d_mod = mod;
		d_report.setEditable(false);
		getDialogPane().setLayout(new BorderLayout());
		getDialogPane().add(new JScrollPane(d_report));
	}

	/** Runs every check of the model and shows the results. */
	public void process() {
		Collection<ModelCheck> checks = d_mod.getModelCheckMgr().flatten();
		StringBuilder text = new StringBuilder();
		int passed = 0;
		// The checks run one after another on the caller's thread. The text area changes only once
		// all are done.
		for (ModelCheck check : checks) {
			ModelCheck.Result result = check.run(d_mod);
			if (result.passed())
				passed++;
			text.append(result.passed() ? Intl.intl("PASSED") : Intl.intl("FAILED")).append("  ").append(check.getName());
			if (!check.getDescription().isEmpty())
				text.append(": ").append(check.getDescription());
			text.append('\n');
			// Each found object's name gets a 4-space indent on every line: "a\nb" becomes "
			// a\n    b".
			for (Object found : result.found())
				text.append("    ").append(Util.getName(found).replace("\n", "\n    ")).append('\n');
		}
		// For example "3 of 4 checks passed."; with no checks, "0 of 0".
		text.append(String.format(Intl.intl("%d of %d checks passed."), passed, checks.size()));
		d_report.setText(text.toString());
		// The caret goes to the start, so the report shows from its top.
		d_report.setCaretPosition(0);
	}

	/** @return the results shown */
	String getReport() {
		return d_report.getText();
	}
}
