package thunderheadeng.scene3d.geom;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.image.IImage;

/**
 * Replacement of the renderer's texture, written from its callers: an image laid on primitives
 * through the named UV set of their geometry, repeated in both directions. Two textures are equal
 * when they read the same UV set and show the same image (the same object, or images of the same
 * file). Kept in the attributes of appearances, so it is saved in model files.
 */
public final class Texture implements Serializable {
	private static final long serialVersionUID = 1L;

	private final IImage d_image;
	private final String d_uvSet;

	private Texture(IImage image, String uvSet) {
		d_image = image;
		d_uvSet = uvSet;
	}

	/** @return a texture that repeats {@code image} over the coordinates of UV set {@code uvSet} */
	public static Texture repeated(IImage image, String uvSet) {
		return new Texture(image, uvSet);
	}

	/** @return the name of the UV set this texture reads */
	public String getUVSet() {
		return d_uvSet;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Texture other) || !d_uvSet.equals(other.d_uvSet)) return false;
		if (d_image == other.d_image) return true;
		return d_image != null && other.d_image != null && d_image.getFilename() != null
				&& d_image.getFilename().equals(other.d_image.getFilename());
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_uvSet, d_image == null ? null : d_image.getFilename());
	}
}
