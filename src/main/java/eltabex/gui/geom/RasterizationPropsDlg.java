package eltabex.gui.geom;

import net.miginfocom.swing.MigLayout;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.rasterization.RasterizationOptions;

import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;

/** Asks how objects are converted to blocks that follow the cells of the meshes. */
public class RasterizationPropsDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final guiCheckBox d_mergeIdentical = new guiCheckBox(Intl.intl("Convert identical objects together into one"));
	private final guiCheckBox d_geomGroups = new guiCheckBox(Intl.intl("Keep the blocks of each object together as one object"));
	/**
	 * These defaults stand if load is never called.
	 */
	private RasterizationOptions d_options = new RasterizationOptions();

	public RasterizationPropsDlg() {
		super(EltaBex.getApp().getActiveFrame(), Intl.intl("Convert to Blocks"), OK | CANCEL);
		getDialogPane().setLayout(new MigLayout("wrap 1"));
		getDialogPane().add(d_mergeIdentical);
		getDialogPane().add(d_geomGroups);
	}

	/** Shows the options. */
	public void load(RasterizationOptions options) {
		// The options are kept so that save carries over the settings this dialog does not show.
		d_options = options;
		d_mergeIdentical.setSelected(options.mergeIdentical);
		d_geomGroups.setSelected(options.geomGroups);
	}

	/** @return a copy of the options shown, with the choices made */
	public RasterizationOptions save() {
		// save returns a clone, so the options passed to load change only if the caller uses the
		// returned copy.
		RasterizationOptions options = d_options.clone();
		options.mergeIdentical = d_mergeIdentical.isSelected();
		options.geomGroups = d_geomGroups.isSelected();
		return options;
	}
}
