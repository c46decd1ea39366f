package eltabex.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** File helpers. */
public final class IOUtil {
	private IOUtil() {
	}

	/** The files and folders in the folder; none when it is not a readable folder. */
	public static List<File> listFiles(File dir) {
		File[] files = dir.listFiles();
		// File.listFiles gives null for a non-folder or on an I/O error.
		return files == null ? List.of() : List.of(files);
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void delete(File file) throws IOException {
		// A symbolic link to a folder is deleted as the link only, and what it points to is left
		// untouched.
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
			for (File child : listFiles(file))
				delete(child);
		Files.delete(file.toPath());
	}
}
