package eltabex.domain.rasterization;

import java.awt.Color;
import java.util.Objects;

/**
 * What a face of a block takes over from the face of the object it was made from. Blocks whose
 * faces have equal properties can be joined into one.
 */
public class FaceProps {
	private final Color d_color;

	public FaceProps(Color color) {
		d_color = color;
	}

	public Color getColor() {
		return d_color;
	}

	@Override
	public boolean equals(Object obj) {
		// Exact class equality keeps a subclass from equalling a FaceProps; a null colour is
		// allowed, and hashCode uses the same field.
		return obj != null && obj.getClass() == getClass()
			&& Objects.equals(d_color, ((FaceProps) obj).d_color);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(d_color);
	}
}
