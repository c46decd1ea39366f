package eltabex.domain.output;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's category of slices over planes (2D slices). */
public class SliceList extends Composite<PlanarSlice> {
	private static final long serialVersionUID = 1L;

	public SliceList() {
		// Holds planar slices only; the label goes through Intl.
		super(Intl.intl("2D Slices"), PlanarSlice.class);
	}
}
