/*
 * Contract for checks that append SimError entries to a shared report.
 */
package eltabex.gui.actions;

import eltabex.domain.SimError;

import thunderheadeng.util.WarningReport;

public interface ISimErrorValidation {
	void addWarnings(WarningReport<SimError> warnings);
}
