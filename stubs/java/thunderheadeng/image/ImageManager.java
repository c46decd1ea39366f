package thunderheadeng.image;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Replacement of the maker's image loader, written from its callers: checks that a file holds an
 * image Java can read and hands out an {@link IImage} for it.
 */
public final class ImageManager {
	private ImageManager() {
	}

	/**
	 * @param path the image file
	 * @param hint1 a loading hint of the maker's loader (callers pass 3); not needed here
	 * @param hint2 a loading hint of the maker's loader (callers pass 0); not needed here
	 * @return the image of the file
	 * @throws IOException if the file cannot be read or holds no image of a known format
	 */
	public static IImage getImage(String path, int hint1, int hint2) throws IOException {
		File file = new File(path).getAbsoluteFile();
		if (ImageIO.read(file) == null)
			throw new IOException("Not an image of a known format: " + file);
		return new FileImage(file.getPath());
	}

	/** An image known by its file. */
	private static final class FileImage implements IImage {
		private static final long serialVersionUID = 1L;

		private final String d_filename;

		FileImage(String filename) {
			d_filename = filename;
		}

		@Override
		public String getFilename() {
			return d_filename;
		}
	}
}
