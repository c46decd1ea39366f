package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import eltabex.EltaBex;
import eltabex.PyroPrefs;

/**
 * Replacement of the maker's library dialog, written from its callers: the objects of the model
 * (left) and of a library file (right), with buttons that copy the chosen ones from one to the
 * other, delete them, and open and save the library. The subclass reads and writes the library and
 * copies the objects; the library last opened is kept in a preference.
 */
public abstract class ALibraryDlg<T> extends guiDialog {
	private static final long serialVersionUID = 1L;

	/** Draws an object of the lists, as the subclass decorates it. */
	public class ManagerRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			decorateCells(this, list, value, index, isSelected, cellHasFocus);
			return this;
		}
	}

	protected final EltaBex d_app;
	protected final JList<T> d_modelObjs = new JList<>(), d_libObjs = new JList<>();
	/** The library file's path. */
	protected String d_currentLib;
	private final String d_ext;
	private final guiLabel d_libLabel = new guiLabel("");
	private String d_libPref, d_dirPref;
	private Class<T> d_type;
	private boolean d_unsaved;

	/** @param ext the extension of the library files, without the dot */
	protected ALibraryDlg(JFrame owner, EltaBex app, String title, String ext) {
		super(owner, title, OK);
		d_app = app;
		d_ext = ext;
		d_modelObjs.setCellRenderer(new ManagerRenderer());
		d_libObjs.setCellRenderer(new ManagerRenderer());
		JPanel middle = new JPanel(new GridLayout(0, 1, 0, 4));
		middle.add(button("<< " + eltabex.Intl.intl("Add to Model"), this::loadFromLibrary));
		middle.add(button(eltabex.Intl.intl("Add to Library") + " >>", this::saveToLibrary));
		JPanel libButtons = new JPanel();
		libButtons.add(button(eltabex.Intl.intl("Open") + "...", this::openLibrary));
		libButtons.add(button(eltabex.Intl.intl("Save"), () -> saveLibrary(false)));
		libButtons.add(button(eltabex.Intl.intl("Save As") + "...", () -> saveLibrary(true)));
		libButtons.add(button(eltabex.Intl.intl("Delete"), this::deleteLibObjs));
		JPanel lib = new JPanel(new BorderLayout());
		lib.add(d_libLabel, BorderLayout.NORTH);
		lib.add(new JScrollPane(d_libObjs), BorderLayout.CENTER);
		lib.add(libButtons, BorderLayout.SOUTH);
		JPanel model = new JPanel(new BorderLayout());
		model.add(new guiLabel(eltabex.Intl.intl("Current Model")), BorderLayout.NORTH);
		model.add(new JScrollPane(d_modelObjs), BorderLayout.CENTER);
		model.add(button(eltabex.Intl.intl("Delete"), this::deleteModObjs), BorderLayout.SOUTH);
		JPanel middleTop = new JPanel(new BorderLayout());
		middleTop.add(middle, BorderLayout.NORTH);
		getDialogPane().setLayout(new BorderLayout(8, 8));
		getDialogPane().add(model, BorderLayout.WEST);
		getDialogPane().add(middleTop, BorderLayout.CENTER);
		getDialogPane().add(lib, BorderLayout.EAST);
		((JPanel) getDialogPane()).setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
	}

	private static JButton button(String label, Runnable run) {
		JButton button = new JButton(label);
		button.addActionListener(e -> run.run());
		return button;
	}

	/**
	 * Opens the library last opened, else starts a new one in the folder of application data.
	 *
	 * @param libPref the preference that keeps the library last opened
	 * @param dirPref the preference of the folder the file chooser opens at
	 */
	protected void init(String libPref, String dirPref, Class<T> type) {
		d_libPref = libPref;
		d_dirPref = dirPref;
		d_type = type;
		Object last = PyroPrefs.get(libPref);
		if (!(last instanceof String path && path.endsWith("." + d_ext) && new File(path).isFile() && openLibrary(path, false))) {
			resetLibModel();
			d_currentLib = new File(getAppDataPath(), "library." + d_ext).getPath();
			loadList(getLibModel(), d_libObjs, type);
			setUnsaved(false);
		}
	}

	private void openLibrary() {
		File file = new guiJFXFileChooser(null, (String) PyroPrefs.get(d_dirPref), null, true, false, false,
			getFileFilter()).showOpenDialog();
		if (file != null)
			openLibrary(file.getPath(), true);
	}

	/** @return whether the library file could be read, and is now shown */
	public boolean openLibrary(String file, boolean showWarnings) {
		List<T> objs = deserialize(file, showWarnings);
		if (objs == null)
			return false;
		d_currentLib = file;
		PyroPrefs.set(d_libPref, file);
		loadList(objs, d_libObjs, d_type);
		setUnsaved(false);
		return true;
	}

	/**
	 * Writes the library to its file; to another the user chooses when asked to, or when the file
	 * is one of those installed with the program.
	 *
	 * @return whether it was written
	 */
	public boolean saveLibrary(boolean saveAs) {
		String predefined = getPredefinedPath();
		File file = serialize(getLibModel(), saveAs || predefined != null && d_currentLib.startsWith(predefined));
		if (file == null)
			return false;
		d_currentLib = file.getPath();
		PyroPrefs.set(d_libPref, d_currentLib);
		setUnsaved(false);
		return true;
	}

	/** Shows those of the objects of the type in the list. */
	@SuppressWarnings("unchecked")
	protected void loadList(List<T> objs, JList<T> list, Class<T> type) {
		list.setListData((T[]) objs.stream().filter(type::isInstance).toArray());
	}

	/** Marks the library changed since it was last written (or not). */
	protected void setUnsaved(boolean unsaved) {
		d_unsaved = unsaved;
		d_libLabel.setText((unsaved ? "* " : "") + new File(d_currentLib).getName());
	}

	public boolean isUnsaved() {
		return d_unsaved;
	}

	/** Closing offers to write a changed library first. */
	@Override
	protected boolean buttonPressed(int id) {
		if (!d_unsaved)
			return true;
		int answer = JOptionPane.showConfirmDialog(this, eltabex.Intl.intl("Save the changes to the library?"),
			getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
		return answer == JOptionPane.NO_OPTION || answer == JOptionPane.YES_OPTION && saveLibrary(false);
	}

	/** Copies the library objects chosen into the model. */
	protected abstract void loadFromLibrary();

	/** Copies the model objects chosen into the library. */
	protected abstract void saveToLibrary();

	/** @return the file written, null when none was (prompt: ask the user for the file) */
	protected abstract File serialize(List<T> objs, boolean prompt);

	/** @return the objects of the library file, null when it cannot be read */
	protected abstract List<T> deserialize(String filename, boolean showWarnings);

	/** Sets the text (and so on) the object is shown with in a list. */
	protected abstract void decorateCells(ManagerRenderer r, JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus);

	protected abstract void deleteModObjs();

	protected abstract void deleteLibObjs();

	/** @return the library's objects */
	protected abstract List<T> getLibModel();

	/** Starts an empty library. */
	protected abstract void resetLibModel();

	protected abstract IDomainObject getDomain();

	protected abstract FileChooser.ExtensionFilter[] getFileFilter();

	/** @return the folder of the libraries installed with the program, null for none */
	protected abstract String getPredefinedPath();

	/** @return the folder a new library is made in */
	protected abstract String getAppDataPath();
}
