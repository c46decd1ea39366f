package eltabex.gui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.stage.FileChooser;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.ExSpec;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.actions.Actions;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseResult;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;

import thunderheadeng.gui.ALibraryDlg;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.util.FileFilters;

/**
 * Copies surfaces, materials, reactions, species and particles between the model and a library:
 * a file of their FDS records, read and written with the FDS reader and writer. The objects chosen
 * are copied with those they refer to (a surface's materials, a reaction's fuel). Objects copied
 * into the model are read from their records, so the references between them hold; an object whose name the model
 * already gives an object of its kind is not copied, the model's one is referred to instead.
 */
public class FDSLibraryDlg extends ALibraryDlg<IPyroObject> {
	private static final long serialVersionUID = 1L;

	/** The kinds of objects libraries hold. */
	private static final List<Class<? extends INamed>> KINDS = List.of(Surface.class, Material.class, Reaction.class,
		ExSpec.class, Particle.class);

	private final PyroMod d_mod;
	private final Class<?> d_kind;
	/** The model the library's objects were read into. */
	private PyroMod d_libMod = new PyroMod();
	private List<IPyroObject> d_library = new ArrayList<>();

	/** @param kind the kind of objects shown; null for all kinds libraries hold */
	public FDSLibraryDlg(JFrame owner, EltaBex app, Class<?> kind) {
		super(owner, app, Intl.intl("FDS Libraries"), "fds");
		d_mod = app.getMediator();
		d_kind = kind;
		loadList(modelObjects(), d_modelObjs, IPyroObject.class);
		init(PyroPrefs.PREF_LASTLIBRARY, PyroPrefs.LastFDSDatabaseDirProp, IPyroObject.class);
	}

	/** @return whether libraries hold objects of the kind */
	public static boolean holds(Class<?> kind) {
		// The test is assignable-from, so a subclass of a listed kind is held too.
		return KINDS.stream().anyMatch(k -> k.isAssignableFrom(kind));
	}

	private boolean isShown(Object obj) {
		// Predefined surfaces are never listed, so this dialog never copies or deletes them.
		return (d_kind == null ? KINDS.stream().anyMatch(k -> k.isInstance(obj)) : d_kind.isInstance(obj))
			&& !(obj instanceof Surface surf && surf.isPredefined());
	}

	private List<IPyroObject> modelObjects() {
		List<IPyroObject> objs = new ArrayList<>();
		for (IPyroObject obj : Hierarchy.flatten(d_mod.getMembers(), IPyroObject.class))
			if (isShown(obj))
				objs.add(obj);
		return objs;
	}

	/** @return the library's objects of the kind shown; those of other kinds are kept in the library too */
	private List<IPyroObject> libraryShown() {
		return d_library.stream().filter(this::isShown).toList();
	}

	/** Copies the library objects chosen, whose names are free, into the model as one undoable step. */
	@Override
	protected void loadFromLibrary() {
		List<IPyroObject> chosen = new ArrayList<>();
		// withReferences adds the objects the chosen ones refer to. An object is dropped when the
		// model already has an object of its class with its name.
		for (IPyroObject obj : newRenderer(d_libMod).withReferences(d_libObjs.getSelectedValuesList()))
			if (Hierarchy.flatten(d_mod.getMembers(), obj.getClass()).stream()
				.noneMatch(o -> ((INamed) o).getName().equals(((INamed) obj).getName())))
				chosen.add(obj);
		// When every name is taken, nothing is parsed and no undo step is made.
		if (chosen.isEmpty())
			return;
		// The objects are rendered to records and parsed into the model, not moved. This means the
		// model never holds objects of d_libMod.
		String records = render(d_libMod, chosen);
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin(Intl.intl("Add from Library"))) {
				// The lambda cannot throw the checked FDSParseException, so a parse error leaves
				// the task as an IllegalStateException.
				FDS.newParser(6).parseBuffer(records, d_mod, d_mod).warningReport.showWarnings(true);
			} catch (FDSParseException e) {
				throw new IllegalStateException(e);
			}
		});
		loadList(modelObjects(), d_modelObjs, IPyroObject.class);
	}

	/**
	 * Copies the model objects chosen into the library, in place of those of the same names and kinds:
	 * the library is read again from its records and theirs, so that its objects refer to the copies.
	 */
	@Override
	protected void saveToLibrary() {
		List<IPyroObject> chosen = d_modelObjs.getSelectedValuesList();
		if (chosen.isEmpty())
			return;
		try {
			Set<IPyroObject> copies = newRenderer(d_mod).withReferences(chosen);
			// Library objects with the class and name of a copy are dropped so the copies replace
			// them.
			d_library.removeIf(o -> copies.stream().anyMatch(obj -> o.getClass() == obj.getClass()
				&& ((INamed) o).getName().equals(((INamed) obj).getName())));
			// The whole library is parsed again, which replaces d_libMod and d_library. Objects
			// taken from them before this call belong to the old model.
			read(render(d_libMod, d_library) + render(d_mod, copies));
		} catch (FDSParseException e) {
			throw new IllegalStateException(e);
		}
		loadList(libraryShown(), d_libObjs, IPyroObject.class);
		setUnsaved(true);
	}

	private static FDSRenderer newRenderer(PyroMod mod) {
		return FDS.newRenderer(mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.LIBRARY);
	}

	private static String render(PyroMod mod, Collection<IPyroObject> objs) {
		FDSRenderer writer = newRenderer(mod);
		FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
		writer.renderObjects(out, objs, Map.of());
		return out.toString();
	}

	@Override
	protected File serialize(List<IPyroObject> objs, boolean prompt) {
		// d_currentLib is the path of the library now open.
		File file = new File(d_currentLib);
		// The user picks a file when asked to, or when the library has no file yet. Otherwise the
		// file is overwritten in place with UTF-8 FDS records.
		if (prompt || !file.exists())
			return Actions.exportToFile(this, file, d_libMod, objs, PyroPrefs.LastFDSDatabaseDirProp);
		try {
			Files.writeString(file.toPath(), render(d_libMod, objs), StandardCharsets.UTF_8);
			return file;
		} catch (IOException e) {
			guiUtil.showError(this, Intl.intl("Error"), Intl.intl("The library could not be written."), e);
			// null tells the caller nothing was written; the user has already been told.
			return null;
		}
	}

	/** Reads the library from its records, into a model of its own. */
	private FDSParseResult read(String records) throws FDSParseException {
		PyroMod libMod = new PyroMod();
		// The records are parsed into a new model, and the fields change only after parsing
		// succeeds. A parse error leaves the previous library in place.
		FDSParseResult result = FDS.newParser(6).parseBuffer(records, libMod, null);
		d_libMod = libMod;
		d_library = new ArrayList<>(result.extractedObjs);
		return result;
	}

	@Override
	protected List<IPyroObject> deserialize(String filename, boolean showWarnings) {
		try {
			FDSParseResult result = read(Files.readString(new File(filename).toPath(), StandardCharsets.UTF_8));
			if (showWarnings)
				result.warningReport.showWarnings(true);
			// Only the kinds shown are returned. The other kinds stay in d_library.
			return libraryShown();
		} catch (IOException | FDSParseException e) {
			if (showWarnings)
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), Intl.intl("Error"), JOptionPane.WARNING_MESSAGE);
			// null signals failure. With showWarnings false, the failure is not reported to the
			// user.
			return null;
		}
	}

	@Override
	protected void decorateCells(ManagerRenderer r, JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus) {
		// Names are unique only within a kind, so the kind is shown. A surface and a material both
		// named X list as "X (Surface)" and "X (Material)".
		r.setText(((INamed) value).getName() + " (" + value.getClass().getSimpleName() + ")");
	}

	/** Deletes the model objects chosen, unless objects outside them refer to them. */
	@Override
	protected void deleteModObjs() {
		// Either all chosen objects are deleted as one undo step, or none are. The list is
		// refreshed in both cases.
		if (!ManagerDlg.taskDeleteUnused(d_mod, d_modelObjs.getSelectedValuesList()))
			JOptionPane.showMessageDialog(this, Intl.intl("Objects in use cannot be deleted."), getTitle(),
				JOptionPane.WARNING_MESSAGE);
		loadList(modelObjects(), d_modelObjs, IPyroObject.class);
	}

	/** Deletes the library objects chosen, unless other library objects refer to them. */
	@Override
	protected void deleteLibObjs() {
		List<IPyroObject> chosen = d_libObjs.getSelectedValuesList();
		// Deletion runs in the library's own model first. The objects are dropped from d_library
		// only if that succeeds, and the library is marked unsaved only if something was removed.
		if (!ManagerDlg.taskDeleteUnused(d_libMod, chosen))
			JOptionPane.showMessageDialog(this, Intl.intl("Objects in use cannot be deleted."), getTitle(),
				JOptionPane.WARNING_MESSAGE);
		else if (d_library.removeAll(chosen)) {
			loadList(libraryShown(), d_libObjs, IPyroObject.class);
			setUnsaved(true);
		}
	}

	@Override
	protected List<IPyroObject> getLibModel() {
		return d_library;
	}

	@Override
	protected void resetLibModel() {
		// Both fields are replaced together, so d_library always holds objects of d_libMod.
		d_libMod = new PyroMod();
		d_library = new ArrayList<>();
	}

	@Override
	protected PyroMod getDomain() {
		return d_mod;
	}

	@Override
	protected FileChooser.ExtensionFilter[] getFileFilter() {
		return new FileChooser.ExtensionFilter[] { FileFilters.EXT_FILTER_FDS6_DATABASE };
	}

	/** No libraries are installed with the program. */
	@Override
	protected String getPredefinedPath() {
		return null;
	}

	@Override
	protected String getAppDataPath() {
		return (String) PyroPrefs.get(PyroPrefs.LastFDSDatabaseDirProp);
	}
}
