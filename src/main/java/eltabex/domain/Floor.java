package eltabex.domain;

import java.awt.Color;

import thunderheadeng.image.IImage;
import thunderheadeng.units.UnitDouble;

/**
 * A floor of the building: the band of heights from its elevation up through its height, which
 * the 3D view can be limited to. It is not written to FDS.
 */
public class Floor extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	/** The colour of a new floor. */
	public static final Color DEFAULT_COLOR = new Color(0x99, 0xcc, 0xff);

	/**
	 * There are no setters; a changed floor is a new Floor.
	 */
	private final UnitDouble d_elevation;
	private final UnitDouble d_clipOffset;
	private final UnitDouble d_height;
	private final IImage d_background;
	private final Color d_color;

	/**
	 * @param elevation the height of the floor's level
	 * @param clipOffset how far below the elevation the floor reaches, so that the slab it stands
	 *        on is shown with it
	 * @param height the distance from the elevation up to the next floor
	 * @param background the picture laid on the floor's level, such as its plan; null for none
	 * @param color the colour the floor is drawn in
	 */
	public Floor(String name, UnitDouble elevation, UnitDouble clipOffset, UnitDouble height,
		IImage background, Color color) {
		// The shown band runs from elevation minus clip offset up to elevation plus height. For
		// example, elevation 3 m, offset 0.2 m and height 3 m give 2.8 m to 6 m.
		super(name);
		d_elevation = elevation;
		d_clipOffset = clipOffset;
		d_height = height;
		d_background = background;
		d_color = color;
	}

	public UnitDouble getElevation() {
		return d_elevation;
	}

	public UnitDouble getClipOffset() {
		return d_clipOffset;
	}

	public UnitDouble getHeight() {
		return d_height;
	}

	/** @return the picture laid on the floor's level, null for none */
	public IImage getBackground() {
		return d_background;
	}

	public Color getColor() {
		return d_color;
	}
}
