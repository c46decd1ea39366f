package eltabex.domain;

import java.io.Serializable;
import java.util.List;

import eltabex.WriteProtect;
import eltabex.domain.auditing.ModelCheckManager;
import eltabex.mv.ModelView;

/**
 * The root of a model file: the model's parts, with the state of the 3D view saved with it. The
 * file's version is written before it (see {@link eltabex.io.EltaBexObjectOutputStream}).
 */
public class Serialized implements Serializable {
	/**
	 * Changing this makes model files already saved unreadable, as Java serialization rejects a
	 * stream with another value.
	 */
	private static final long serialVersionUID = 1L;

	/** The categories the model tree shows, in order. */
	public final List<APyroObject> categories;
	/** The parts of the model the tree does not show (simulation parameters, scenarios). */
	public final List<APyroObject> hiddenParts;
	/** The model's protection against changes, null when it has none. */
	public final WriteProtect writeProtect;
	/** What the 3D view shows. */
	public final ModelView.ModelViewFilterProps viewFilters;
	/** The spacing of the 3D view's snap grid, in meters. */
	public final double snapSpacing;
	/** What points in the 3D view snap to. */
	public final int activeSnapper;
	/** The model's checks (one of the categories), read alone from a model file by the check library. */
	public final ModelCheckManager modelCheckManager;
	/** The records of the model's results archives and its last run; null in files older than them. */
	public final ResultsArchive resultsArchive;
	public final FDSRun lastRun;

	public Serialized(List<APyroObject> categories, List<APyroObject> hiddenParts, WriteProtect writeProtect,
		ModelView.ModelViewFilterProps viewFilters, double snapSpacing, int activeSnapper, ResultsArchive resultsArchive,
		FDSRun lastRun) {
		this.categories = categories;
		this.hiddenParts = hiddenParts;
		this.writeProtect = writeProtect;
		this.viewFilters = viewFilters;
		this.snapSpacing = snapSpacing;
		this.activeSnapper = activeSnapper;
		// The first check manager among the categories, the same object the tree shows rather than
		// a copy. It is null when the categories hold none, and a null category list throws here.
		this.modelCheckManager = categories.stream().filter(ModelCheckManager.class::isInstance)
			.map(ModelCheckManager.class::cast).findFirst().orElse(null);
		this.resultsArchive = resultsArchive;
		this.lastRun = lastRun;
	}
}
