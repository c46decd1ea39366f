package eltabex.mv;

/**
 * The parts of the meshes the 3D view can hide: each nested class is a key of the view's display
 * filter, filtered when that part is hidden.
 */
public final class GridVis {
	/**
	 * Never instanced: this class and its nested classes serve only as keys of the display filter.
	 */
	private GridVis() {
	}

	/** The outside faces of the merged meshes, where FDS puts the default surface */
	public static final class Boundary {
		private Boundary() {
		}
	}

	/** The box of each mesh */
	public static final class Outline {
		private Outline() {
		}
	}

	/** The cell divisions of each mesh */
	public static final class Divisions {
		private Divisions() {
		}
	}

	/**
	 * The meshes FDS is given, split by the refinement zones, shown in place of the model's meshes
	 * (hidden, that is filtered, unless the user asks for the preview)
	 */
	public static final class RefinementPreview {
		private RefinementPreview() {
		}
	}
}
