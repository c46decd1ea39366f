package eltabex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import eltabex.domain.APyroObject;
import eltabex.domain.Serialized;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.EltaBexObjectOutputStream;
import eltabex.mv.ModelView;

import thunderheadeng.io.FilenameManager;

/**
 * Opens model files into a model, and saves models to them: a {@link Serialized} written after
 * the file version, files of older versions read through the legacy layouts.
 */
public final class OpenModel {
	/** What opening a file asks of, and hands to, the one who opens it. */
	public interface Callbacks {
		/** The file could not be read; the model is left as it was. */
		void setError(Throwable t);

		/**
		 * Whether a copy is kept of a file saved by an older version (saving over it makes it
		 * unreadable to that version).
		 */
		boolean doBackup();

		/** The spacing of the 3D view's snap grid saved with the model. */
		void setSnapToSpacing(double meters);

		/** What points in the 3D view snapped to when the model was saved. */
		void setActiveSnapper(int snapper);

		/** What the 3D view showed when the model was saved. */
		void setModelViewFilters(ModelView.ModelViewFilterProps mvProps);

		/** Whether a file saved by a newer version, which this one may not read whole, is opened. */
		boolean confirmOpenUnsupported(int version);
	}

	private OpenModel() {
	}

	/**
	 * Reads the file and, when it was read whole, makes its parts the model's (not undoable) and
	 * hands the saved view state to the callbacks.
	 *
	 * @param openUnsupported whether a file of a newer version is opened without asking
	 * @return true when the model was opened
	 */
	public static boolean openModel(PyroMod mod, File file, boolean openUnsupported, Callbacks callbacks) {
		Serialized read;
		// A null stream means the user declined; try-with-resources skips closing a null resource.
		try (EltaBexObjectInputStream in = newStream(file, openUnsupported, callbacks)) {
			if (in == null)
				return false;
			read = (Serialized) in.readObject();
			int version = EltaBexObjectInputStream.getVersion(in);
			// The copy is made only after a full read, so a damaged file is never backed up. An
			// older backup of the same version is replaced.
			if (version < EltaBexObjectInputStream.CURRENT_VERSION && callbacks.doBackup())
				Files.copy(file.toPath(), getBackupFile(file, version).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			callbacks.setError(new IOException(String.format(Intl.intl("%s cannot be read: %s"), file.getName(),
				e.getLocalizedMessage() != null ? e.getLocalizedMessage() : Intl.intl("the file is damaged or incomplete.")), e));
			return false;
		}
		mod.getTaskManager().exec(() -> {
			// Breaks the undo chain, so undo cannot step back from the opened model into the one
			// it replaced.
			mod.undoStack().insertEntry_breakChain();
			mod.takeParts(read);
		}, Intl.intl("Open"), PyroTaskManager.OPT_IGNORE_WRITE_PROTECT);
		// View state is handed over only after the model holds the new parts.
		callbacks.setSnapToSpacing(read.snapSpacing);
		callbacks.setActiveSnapper(read.activeSnapper);
		callbacks.setModelViewFilters(read.viewFilters);
		return true;
	}

	/** The stream of the file's objects; null when the file is of a newer version and may not be opened. */
	private static EltaBexObjectInputStream newStream(File file, boolean openUnsupported, Callbacks callbacks)
		throws IOException {
		try {
			return newStream(file, openUnsupported);
		} catch (EltaBexObjectInputStream.UnsupportedVersionException e) {
			// A declined newer file gives null, and openModel returns false without calling
			// setError.
			return callbacks.confirmOpenUnsupported(e.getVersion()) ? newStream(file, true) : null;
		}
	}

	private static EltaBexObjectInputStream newStream(File file, boolean openUnsupported) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return new EltaBexObjectInputStream(in, openUnsupported, Optional.of(file));
		} catch (IOException e) {
			// The caller never gets the stream when the constructor throws, so it is closed here.
			in.close();
			throw e;
		}
	}

	/** The copy kept of a file of an older version: "name_backup_v154.psm" beside "name.psm". */
	private static File getBackupFile(File file, int version) {
		String[] nameExt = FilenameManager.splitFilename(file.getName());
		return new File(file.getAbsoluteFile().getParentFile(),
			nameExt[0] + "_backup_v" + version + (nameExt[1].isEmpty() ? "" : "." + nameExt[1]));
	}

	/**
	 * Saves the model, with the state of the 3D view, to the file. The file is written whole
	 * beside it first, so a failed save leaves it as it was.
	 */
	public static void saveModel(PyroMod mod, File file, ModelView.ModelViewFilterProps viewFilters, double snapSpacing,
		int activeSnapper) throws IOException {
		// Written beside the target, so "tunnel.psm" is first written as "tunnel.psm.part".
		File part = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".part");
		// Resources close in reverse order, so the stream is flushed and closed before the write
		// lock is released.
		try (PyroMod.Lock lock = mod.beginWrite();
			ObjectOutputStream out = new EltaBexObjectOutputStream(new BufferedOutputStream(new FileOutputStream(part)))) {
			out.writeObject(new Serialized(mod.getMembers().stream().map(APyroObject.class::cast).toList(),
				mod.getHiddenParts(), mod.getWriteProtect(), viewFilters, snapSpacing, activeSnapper, mod.getResultsArchive(),
				mod.getLastFDSRun()));
		} catch (IOException | RuntimeException e) {
			// Removes the partial file; the target has not been touched.
			Files.deleteIfExists(part.toPath());
			throw e;
		}
		// Runs after the stream is closed, so only a complete file replaces the old one.
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
