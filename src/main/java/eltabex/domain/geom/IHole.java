package eltabex.domain.geom;

import java.awt.Color;

/** A hole (FDS HOLE): a volume cut out of the obstructions it overlaps. */
public interface IHole extends FDSObject {
	/** Sets the colours of the faces: one for all faces, or one per face. */
	void setColors(Color[] colors);
}
