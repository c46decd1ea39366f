package eltabex.domain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

import eltabex.Intl;

/**
 * The archives of the model's FDS results: copies of a results folder, kept under a name beside
 * the model's file by one of the archive methods, and the records of those the model made.
 */
public class ResultsArchive implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A way of keeping a results folder under a name in a directory, and of getting it back. */
	public interface IMethod extends Serializable {
		/** True when the directory holds an archive of this method with the name. */
		boolean exists(File dir, String name);

		/**
		 * Archives the files of srcDir under the name in destDir; without keepCurrent they are then
		 * deleted from srcDir.
		 */
		void archive(File srcDir, File destDir, String name, boolean keepCurrent, Object options)
			throws IOException;

		/**
		 * Puts the files of the archive with the name in workingDir into outDir; without
		 * retainArchive the archive is then deleted.
		 */
		void restore(File workingDir, String name, File outDir, boolean retainArchive) throws IOException;
	}

	/** The record of one archive: its name, method and when it was made. */
	public static class Record implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String name;
		public final IMethod method;
		public final long timeMillis;

		public Record(String name, IMethod method, long timeMillis) {
			this.name = name;
			this.method = method;
			this.timeMillis = timeMillis;
		}
	}

	/** The archive methods; their options are none. */
	private enum Method implements IMethod {
		/** A copy of the folder, named as the archive. */
		FOLDER(Intl.intl("Folder")) {
			@Override
			public boolean exists(File dir, String name) {
				// Any file of that name counts, not only a folder.
				return new File(dir, name).exists();
			}

			@Override
			void store(File srcDir, File destDir, String name) throws IOException {
				FileUtils.copyDirectory(srcDir, new File(destDir, name));
			}

			@Override
			public void restore(File workingDir, String name, File outDir, boolean retainArchive)
				throws IOException {
				File archive = new File(workingDir, name);
				FileUtils.copyDirectory(archive, outDir);
				// The archive is deleted only after the copy succeeds.
				if (!retainArchive)
					FileUtils.deleteDirectory(archive);
			}
		},

		/** A ZIP file named as the archive. */
		ZIP(Intl.intl("ZIP File")) {
			@Override
			public boolean exists(File dir, String name) {
				return zipFile(dir, name).exists();
			}

			@Override
			void store(File srcDir, File destDir, String name) throws IOException {
				Path src = srcDir.toPath();
				try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile(destDir, name)));
					Stream<Path> files = Files.walk(src)) {
					// Only regular files are stored, so empty folders are lost.
					for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
						// Entry names are relative to srcDir and use '/', as ZIP requires.
						zip.putNextEntry(new ZipEntry(src.relativize(file).toString().replace(File.separatorChar, '/')));
						Files.copy(file, zip);
						zip.closeEntry();
					}
				}
			}

			@Override
			public void restore(File workingDir, String name, File outDir, boolean retainArchive)
				throws IOException {
				File archive = zipFile(workingDir, name);
				Path out = outDir.toPath().toAbsolutePath().normalize();
				try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
					for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
						Path file = out.resolve(entry.getName()).normalize();
						// An entry that resolves outside outDir, through ".." or an absolute name,
						// stops the restore; entries before it are already written.
						if (!file.startsWith(out))
							throw new IOException(String.format(Intl.intl("%s lies outside of %s."), entry.getName(), out));
						if (entry.isDirectory()) {
							Files.createDirectories(file);
						} else {
							Files.createDirectories(file.getParent());
							// Files.copy refuses to overwrite an existing file, so restoring onto
							// existing results fails there.
							Files.copy(zip, file);
						}
					}
				}
				// The ZIP file is deleted only after every entry is written.
				if (!retainArchive)
					Files.delete(archive.toPath());
			}
		};

		private final String d_text;

		Method(String text) {
			d_text = text;
		}

		private static File zipFile(File dir, String name) {
			return new File(dir, name + ".zip");
		}

		/** Stores the files of srcDir as the archive with the name in destDir. */
		abstract void store(File srcDir, File destDir, String name) throws IOException;

		@Override
		public void archive(File srcDir, File destDir, String name, boolean keepCurrent, Object options)
			throws IOException {
			// the archive would hold itself, and deleting the results would delete it
			if (destDir.getCanonicalFile().toPath().startsWith(srcDir.getCanonicalFile().toPath()))
				throw new IOException(String.format(Intl.intl("%s lies inside of %s."), destDir, srcDir));
			// An existing archive is never overwritten.
			if (exists(destDir, name))
				throw new IOException(String.format(Intl.intl("An archive named %s exists."), name));
			store(srcDir, destDir, name);
			// The results are emptied only after store succeeded, and srcDir itself is kept.
			if (!keepCurrent)
				FileUtils.cleanDirectory(srcDir);
		}

		@Override
		public String toString() {
			return d_text;
		}
	}

	public static final Iterable<IMethod> ALL_METHODS = List.of(Method.values());

	private final List<Record> d_records = new ArrayList<>();

	/** Records an archive made; it takes the place of a record of the same name and method. */
	public void addArchive(Record rec) {
		// Methods are compared by identity; enum constants keep their identity through
		// deserialization.
		d_records.removeIf(r -> r.name.equals(rec.name) && r.method == rec.method);
		d_records.add(rec);
	}

	/** @return the records, in the order made, of the archives that are still in workingDir */
	public List<Record> getActiveArchives(File workingDir) {
		List<Record> active = new ArrayList<>();
		for (Record rec : d_records)
			if (rec.method.exists(workingDir, rec.name))
				active.add(rec);
		return active;
	}
}
