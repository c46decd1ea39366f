package eltabex.domain.geom;

import java.awt.Color;
import java.util.Arrays;

/**
 * Base of the FDS objects (obstructions, holes, vents): model objects with colours for their
 * faces, which FDS makes into solid geometry on its meshes.
 */
public abstract class AFDSObject extends AModelObj implements FDSObject {
	private static final long serialVersionUID = 1L;

	/** One colour for all faces, or one per face. */
	private Color[] d_colors = { null };

	protected AFDSObject(String name) {
		super(name);
	}

	/** @return the colours of the faces; not to be changed */
	@Override
	public Color[] getColors() {
		return d_colors;
	}

	/** Sets the colours of the faces: one for all faces, or one per face. */
	public void setColors(Color[] colors) {
		if (Arrays.equals(colors, d_colors))
			return;
		d_colors = colors.clone();
		changedEvt();
	}

	@Override
	public void imprint(IModelObj obj) {
		pauseUpdates();
		super.imprint(obj);
		if (obj instanceof AFDSObject ref)
			d_colors = ref.d_colors;
		resumeUpdates();
	}
}
