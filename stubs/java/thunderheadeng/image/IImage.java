package thunderheadeng.image;

import java.io.Serializable;

/**
 * Replacement of the maker's image, written from its callers: an image read from a file, known by
 * that file. Kept in the textures of appearances, so it is saved in model files.
 */
public interface IImage extends Serializable {
	/** @return the absolute path of the image's file */
	String getFilename();
}
