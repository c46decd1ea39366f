package eltabex.gui.output;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;

/** Chooses the quantities recorded on the solid boundaries (FDS BNDF). */
public class BoundariesDlg extends OutputQuantitiesDlg {
	private static final long serialVersionUID = 1L;

	public BoundariesDlg(JFrame owner, PyroMod mod) {
		super(owner, Intl.intl("Boundary Quantities"));
		// Twelve rows are shown at once; the rest scroll.
		addQuantities(Intl.intl("Quantities"), mod.getBoundaryQuantities(), 12);
	}
}
