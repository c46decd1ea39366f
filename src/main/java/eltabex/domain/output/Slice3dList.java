package eltabex.domain.output;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's category of slices over boxes (3D slices). */
public class Slice3dList extends Composite<VolumeSlice> {
	private static final long serialVersionUID = 1L;

	public Slice3dList() {
		// Holds volume slices only; the label goes through Intl.
		super(Intl.intl("3D Slices"), VolumeSlice.class);
	}
}
