/*
 * Checks a model before an FDS run and works out FDS file paths. validateModel runs each
 * ARunFDSValidation rule in order, with a modal prompt for any rule that reports objects, and then
 * shows collected SimError warnings in one dialog. A false result means the run should stop. The
 * path helpers build the input file location and the names of the files that sit beside it.
 */
package eltabex.gui.actions;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;

import org.apache.commons.io.FilenameUtils;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.RefinementZoneUtil;
import eltabex.domain.SimError;
import eltabex.io.fds.FDSRenderer;

import thunderheadeng.gui.WarningDlg;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.util.WarningReport;
import thunderheadeng.util.theUtil;

public class FdsIoUtil {
	/**
	 * These values index the array returned by getFDSFiles, so each must match the position of its
	 * file there.
	 */
	public final static int FDSFILE_INPUT = 0;
	public final static int FDSFILE_OUTPUT = 1;
	public final static int FDSFILE_SMOKEVIEW = 2;
	public final static int FDSFILE_HRR = 3;
	public final static int FDSFILE_DEVC = 4;
	public final static int FDSFILE_CTRL = 5;
	

	public static boolean validateModel(EltaBex app, PyroMod pyMod, FDSRenderer.RENDER_ORIGIN callFrom)
	{
		WarningReport<SimError> warnings = SimError.makeWarningReport();
		
		// Mesh refinement warnings go into a new report, which the full overload shows later
		// through PriorWarningsValidation.
		RefinementZoneUtil.RefinementResults results = RefinementZoneUtil.refineMeshesNoInterrupt(pyMod, warnings::addWarning);
		
		return validateModel(app, pyMod, results, warnings, callFrom);
	}
	
	public static boolean validateModel(EltaBex app, PyroMod pyMod, RefinementZoneUtil.RefinementResults refinementResults, WarningReport<SimError> priorWarnings, FDSRenderer.RENDER_ORIGIN callFrom)
	{
		// The three Geom rules below share this one instance.
		GeomNamelistValidation geomVal = new GeomNamelistValidation(app, pyMod);
		// Rules run in list order, so an earlier rule's prompt can end the check before later
		// rules are evaluated.
		List<ARunFDSValidation> validationRules = Arrays.asList(new ExposedOverlapValidation(app, pyMod, refinementResults),
				new FlameConditionValidation(app, pyMod),
				new VentCollapseValidation(app, pyMod),
				new AspiratorSamplerValidation(app, pyMod),
				new ControlInputValidation(app, pyMod),
				new MPIProcessConflictValidation(app, pyMod, callFrom),
				new DomainSealedValidation(app, pyMod),
				new Domain3DHeatTransferModelValidation(app, pyMod),
				new GeomNamelistValidation.GeomControlValidation(geomVal, app, pyMod),
				new GeomNamelistValidation.GeomHt3dValidation(geomVal, app, pyMod),
				new GeomNamelistValidation.GeomBurnAwayValidation(geomVal, app, pyMod),
				new DefaultStopTimeValidation(app, pyMod),
				new FuelMolecularWeightValidation(app, pyMod),
				new MultipleSimpleReactionValidation(app,pyMod),
				new SimpleChemReactionValidation(app, pyMod),
				new HvacLeakValidation(app,pyMod));
		
		for(ARunFDSValidation rule : validationRules) {
			Collection<IPyroObject> warnFor = rule.validateModel();
			if(!warnFor.isEmpty()) {
				guiDialog dlg = rule.getPrompt(app.getMainFrame(), warnFor.size());
				
				int userSelection = dlg.doModal();
				// Running the supplier here means any side effect a rule ties to a button, such as
				// changing settings or scheduling a selection, happens only after that button is
				// picked.
				boolean ignoreWarning = rule.getResponse(userSelection, warnFor).get();
				if(!ignoreWarning) {
					// The first rule that is not ignored stops validation, so later rules and the
					// warning dialog are skipped.
					return false;
				}
			}
		}
		
		WarningReport<SimError> warnings = SimError.makeWarningReport();
		List<ISimErrorValidation> simErrorValidations = List.of(new PriorWarningsValidation(priorWarnings));
		for(ISimErrorValidation val : simErrorValidations) {
			val.addWarnings(warnings);
		}
		
		
		if(!warnings.isEmpty()) {
			
			Collection<? extends SimError> criticalErrors = theUtil.filter(warnings.getWarnings(), (SimError e) -> e.level == SimError.Level.CRITICAL);
			
			// button id used for the "Ignore" choice; 8 is the dialog's OK button
			int ignore = 16;
			// With critical errors only the OK id is requested, so the dialog cannot return the
			// ignore id and the method returns false.
			WarningDlg<SimError> dlg = new WarningDlg<SimError>(app.getActiveFrame(),
					!criticalErrors.isEmpty() ? Intl.intl("Model Errors") : Intl.intl("Model Warnings"),
					!criticalErrors.isEmpty() ? Intl.intl("The following errors must be fixed before continuing.") : Intl.intl("The following issues might cause problems with the simulation. What would you like to do?"),
					warnings,
					!criticalErrors.isEmpty() ? 8 : ( ignore | 8),
					!criticalErrors.isEmpty() ? WarningDlg.Severity.ERROR : WarningDlg.Severity.WARNING
			);
			JButton ignoreBtn = dlg.getButton(ignore); 
			if(ignoreBtn != null) {
				// Clearing the preferred size lets Swing recompute it for the new label.
				ignoreBtn.setPreferredSize(null);
				ignoreBtn.setText(Intl.intl("Ignore"));
			}
			
			// Any result other than the ignore id stops the run.
			if(dlg.doModal() != ignore) {
				return false;
			}
			
		}
		
		return true;
	}
	
	public static File getDefaultFDSInputFile(PyroMod pyMod, File psmFile, String scenarioNameOrNull) {
		String baseName = psmFile.getName();
		
		if(scenarioNameOrNull == null)
			scenarioNameOrNull = FDSRenderer.getDefaultScenarioNameForChid(pyMod.getScenarios());
		// The US-ASCII CHID names the .fds file and the UTF-8 form names its folder, giving <model
		// folder>/<UTF-8 name>/<ASCII name>.fds.
		String chid = FDSRenderer.getChidUsAscii(baseName, scenarioNameOrNull);
		String inFolder = FDSRenderer.getChidUtf8(baseName, scenarioNameOrNull);
	
		return new File(new File(psmFile.getParentFile(), inFolder), chid + ".fds");
	}
	
	public static File[] getFDSFiles(File fdsFile) {
		// removeExtension drops only the last extension, so "run.v2.fds" gives "run.v2".
		String basename = FilenameUtils.removeExtension(fdsFile.getName()); 
		
		// For "fire.fds" this gives fire.fds, fire.out, fire.smv, fire_hrr.csv, fire_devc.csv and
		// fire_ctrl.csv, all in the input's folder and in FDSFILE_* order.
		return new File[]{fdsFile, new File(fdsFile.getParentFile(), basename+".out"), new File(fdsFile.getParentFile(), basename+".smv"), new File(fdsFile.getParentFile(), basename+"_hrr.csv"), new File(fdsFile.getParentFile(), basename+"_devc.csv"), new File(fdsFile.getParentFile(), basename+"_ctrl.csv")};
	}


}
