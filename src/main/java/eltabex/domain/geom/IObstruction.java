package eltabex.domain.geom;

import java.awt.Color;

/**
 * An obstruction: a solid written to FDS as OBST blocks, or as a GEOM when option
 * {@link #OPT_GEOM} is set. Its options are bits that hold its on/off settings.
 */
public interface IObstruction extends FDSObject, ISurfObj {
	/** The option that writes the obstruction as an FDS GEOM. */
	int OPT_GEOM = 0x80;

	/** @return the option bits that are set */
	int getSetOptions();

	/** Sets (on) or clears (off) the option bits. */
	void setOptions(int bits, boolean on);

	/** @return whether all of the option bits are set */
	boolean getOptions(int bits);

	/** Sets the colours of the faces: one for all faces, or one per face. */
	void setColors(Color[] colors);
}
