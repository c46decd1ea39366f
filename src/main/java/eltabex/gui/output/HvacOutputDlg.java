package eltabex.gui.output;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.output.OutputQuantities;

/** Chooses the values of the HVAC nodes and ducts recorded for Smokeview. */
public class HvacOutputDlg extends OutputQuantitiesDlg {
	private static final long serialVersionUID = 1L;

	/** @param nodeRows, ductRows the rows of each list shown at once */
	public HvacOutputDlg(PyroMod mod, JFrame owner, String title, OutputQuantities.HvacNode nodeOut,
		OutputQuantities.HvacDuct ductOut, int nodeRows, int ductRows, String prefX, String prefY) {
		super(owner, title);
		addQuantities(Intl.intl("Node Quantities"), nodeOut, nodeRows);
		addQuantities(Intl.intl("Duct Quantities"), ductOut, ductRows);
		// The two keys hold the width and height, restored on opening and stored on closing.
		rememberSize(prefX, prefY);
	}
}
