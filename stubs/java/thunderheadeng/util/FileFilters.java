package thunderheadeng.util;

import javafx.stage.FileChooser.ExtensionFilter;

/** Replacement of the maker's file-chooser filters, written from their callers: one per kind of file. */
public final class FileFilters {
	private FileFilters() {
	}

	public static final ExtensionFilter EXT_FILTER_ELTABEX = new ExtensionFilter("EltaBex Models (*.psm)", "*.psm");
	public static final ExtensionFilter EXT_FILTER_PSLIB = new ExtensionFilter("EltaBex Libraries (*.pslib)", "*.pslib");
	public static final ExtensionFilter EXT_FILTER_FDS6_DATABASE = new ExtensionFilter("FDS Files (*.fds)", "*.fds");
	public static final ExtensionFilter EXT_FILTER_SMOKEVIEW = new ExtensionFilter("Smokeview Files (*.smv)", "*.smv");
	public static final ExtensionFilter EXT_FILTER_ELTABEX_RESULTS_VISUALIZATION = new ExtensionFilter(
		"EltaBex Results Visualizations (*.pvz)", "*.pvz");
	public static final ExtensionFilter EXT_FILTER_CSV = new ExtensionFilter("CSV Files (*.csv)", "*.csv");
	public static final ExtensionFilter EXT_FILTER_DXF = new ExtensionFilter("DXF Drawings (*.dxf)", "*.dxf");
}
