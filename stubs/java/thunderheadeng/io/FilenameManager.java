package thunderheadeng.io;

/** Replacement of the maker's file name helper, written from its callers. */
public final class FilenameManager {
	private FilenameManager() {
	}

	/**
	 * @return the file name without its extension, and the extension without its dot ("" if there is
	 *         none): "brick.png" gives {"brick", "png"}; a folder in front stays with the first part
	 */
	public static String[] splitFilename(String filename) {
		int dot = filename.lastIndexOf('.');
		if (dot <= Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1)
			return new String[] { filename, "" };
		return new String[] { filename.substring(0, dot), filename.substring(dot + 1) };
	}
}
