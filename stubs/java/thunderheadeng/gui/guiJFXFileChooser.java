package thunderheadeng.gui;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import javafx.stage.FileChooser;

/**
 * Replacement of the maker's JavaFX file chooser, written from its callers: a Swing
 * {@link JFileChooser} offering the JavaFX extension filters it is given ("*.png" patterns), over
 * the window that is active. Each show method returns null when the user cancels.
 */
public class guiJFXFileChooser {
	private final JFileChooser d_chooser = new JFileChooser();

	/**
	 * @param initName the file name offered first, null for none
	 * @param initPath the file, or the folder, the chooser opens at; null for the user's home
	 * @param title the chooser's title, null for the default one
	 * @param allSupported whether a filter of all the given filters' files comes first
	 * @param allFiles whether a filter of all files is offered too
	 * @param unused an option of the maker's chooser that no caller sets
	 * @param filters the filters of the files offered
	 */
	public guiJFXFileChooser(String initName, String initPath, String title, boolean allSupported,
		boolean allFiles, boolean unused, FileChooser.ExtensionFilter[] filters) {
		d_chooser.setDialogTitle(title);
		d_chooser.setAcceptAllFileFilterUsed(false);
		if (allSupported && filters.length > 1)
			d_chooser.addChoosableFileFilter(new PatternFilter(new FileChooser.ExtensionFilter(
				"All supported files", Arrays.stream(filters).flatMap(f -> f.getExtensions().stream()).toList())));
		for (FileChooser.ExtensionFilter filter : filters)
			d_chooser.addChoosableFileFilter(new PatternFilter(filter));
		if (allFiles)
			d_chooser.addChoosableFileFilter(d_chooser.getAcceptAllFileFilter());
		if (initPath != null) {
			File init = new File(initPath);
			d_chooser.setCurrentDirectory(init.isDirectory() ? init : init.getParentFile());
		}
		if (initName != null)
			d_chooser.setSelectedFile(new File(d_chooser.getCurrentDirectory(), initName));
	}

	/** @return the file chosen to open */
	public File showOpenDialog() {
		return d_chooser.showOpenDialog(activeWindow()) == JFileChooser.APPROVE_OPTION
			? d_chooser.getSelectedFile() : null;
	}

	/** @return the files chosen to open */
	public List<File> showOpenMultipleDialog() {
		d_chooser.setMultiSelectionEnabled(true);
		return d_chooser.showOpenDialog(activeWindow()) == JFileChooser.APPROVE_OPTION
			? List.of(d_chooser.getSelectedFiles()) : null;
	}

	/** @return the file chosen to save to */
	public File showSaveDialog() {
		return d_chooser.showSaveDialog(activeWindow()) == JFileChooser.APPROVE_OPTION
			? d_chooser.getSelectedFile() : null;
	}

	private static Window activeWindow() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	/** A Swing filter of the files a JavaFX filter's patterns ("*.png", "*") match. */
	private static final class PatternFilter extends FileFilter {
		private final FileChooser.ExtensionFilter d_filter;

		PatternFilter(FileChooser.ExtensionFilter filter) {
			d_filter = filter;
		}

		@Override
		public boolean accept(File f) {
			String name = f.getName().toLowerCase(Locale.ROOT);
			return f.isDirectory() || d_filter.getExtensions().stream().map(p -> p.toLowerCase(Locale.ROOT))
				.anyMatch(p -> p.equals("*") || p.equals("*.*") || name.endsWith(p.substring(p.indexOf('*') + 1)));
		}

		@Override
		public String getDescription() {
			return d_filter.getDescription();
		}
	}
}
