package eltabex.domain.geom;

import java.awt.Color;

import thunderheadeng.geometry.objs.IGeom;

/** A region of the domain that starts in its own state (FDS INIT). */
public class InitRegion extends AInitObj {
	private static final long serialVersionUID = 1L;

	/** The colour init regions are drawn in. */
	public static final Color DEF_COLOR = new Color(1f, 0.6f, 0.2f, 0.3f);

	public InitRegion(String name, IGeom geom) {
		super(name, geom);
	}

	@Override
	protected Color getDisplayColor() {
		// Every init region is drawn in the same colour, orange at 30% opacity.
		return DEF_COLOR;
	}
}
