/*
 * Copies warnings collected earlier, such as mesh refinement warnings, into the report shown by
 * the final warning dialog.
 */
package eltabex.gui.actions;

import eltabex.domain.SimError;

import thunderheadeng.util.WarningReport;

public class PriorWarningsValidation implements ISimErrorValidation {
	private final WarningReport<SimError> d_priorWarnings;
	
	public PriorWarningsValidation(WarningReport<SimError> priorWarnings){
		d_priorWarnings = priorWarnings;
	}

	@Override
	public void addWarnings(WarningReport<SimError> warnings) {
		for(SimError warning : d_priorWarnings.getWarnings()) {
			warnings.addWarning(warning);
		}
		
	}
}
