package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javafx.stage.FileChooser;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.AutoRenameTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.io.dxf.DXFReader;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseResult;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.util.FileFilters;

/** Reads the records of an FDS input file, or the layers of a DXF drawing, the user chooses into the model, as one undoable step. */
public class ImportAction extends guiAction {
	private static final long serialVersionUID = 1L;

	public ImportAction() {
		super(Intl.intl("Import..."));
		putValue(SHORT_DESCRIPTION, Intl.intl("Add the records of an FDS input file, or the layers of a DXF drawing, to the model"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EltaBex app = EltaBex.getApp();
		File file = new guiJFXFileChooser(null, PyroPrefs.getString(PyroPrefs.OPEN_DIR_PREF), getName(), true, false,
			false, new FileChooser.ExtensionFilter[] { FileFilters.EXT_FILTER_FDS6_DATABASE, FileFilters.EXT_FILTER_DXF }).showOpenDialog();
		// Null means the user cancelled the chooser.
		if (file == null)
			return;
		// The folder is remembered before reading, so it is kept even when the import fails.
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, file.getParent());
		try {
			// The extension is matched regardless of case. Any other file is read as FDS text.
			if (file.getName().toLowerCase().endsWith(".dxf")) {
				importDXF(app.getMediator(), DXFReader.read(file.toPath()));
				return;
			}
			FDSParseResult result = importText(app.getMediator(), Files.readString(file.toPath()));
			if (result != null)
				result.warningReport.showWarnings(true);
		} catch (IOException | FDSParseException ex) {
			guiUtil.showError(app, getName(), String.format(Intl.intl("%s cannot be imported."), file.getName()), ex);
		}
	}

	/**
	 * Reads the FDS records into the model and selects the objects read, as one undoable step; the
	 * records no object stands for are kept with the model. An object read that has the name of one
	 * the model had gets a free name, as a pasted one does.
	 *
	 * @return what was read; null when the model is protected from changes
	 */
	static FDSParseResult importText(PyroMod mod, String text) throws FDSParseException {
		// One-element arrays carry the result and the failure out of the task, which cannot assign
		// locals or throw a checked exception.
		FDSParseResult[] result = { null };
		FDSParseException[] failure = { null };
		// When the task does not run, both holders stay null and null is returned.
		mod.getTaskManager().exec(() -> {
			// Parsing, renaming and selecting share one session, so a single undo reverses them
			// all.
			try (UndoSession undo = mod.undoStack().begin(Intl.intl("Import FDS File"))) {
				result[0] = FDS.newParser(6).parseBuffer(text, mod, mod);
				List<IPyroObject> read = result[0].extractedObjs;
				AutoRenameTask.autoRename(undo, mod, clashing(read));
				SelectTask.select(undo, mod, read);
			} catch (FDSParseException e) {
				// The session is already closed here, because try-with-resources closes it before
				// the catch runs.
				failure[0] = e;
			}
		});
		// The parse failure is thrown again on the caller's side, which reports it.
		if (failure[0] != null)
			throw failure[0];
		return result[0];
	}

	/** Adds the layers of a drawing to the model as imported geometry and selects them, as one undoable step. */
	static void importDXF(PyroMod mod, List<GenericGeomSrc> layers) {
		mod.getTaskManager().exec(() -> {
			try (UndoSession undo = mod.undoStack().begin(Intl.intl("Import DXF File"))) {
				AddTask.addAutoRename(undo, mod.getObstructions(), layers);
				SelectTask.select(undo, mod, layers);
			}
		});
	}

	/** @return the objects read that have the name of another object of their category, which they must give way to */
	private static List<INamed> clashing(List<IPyroObject> read) {
		// Membership goes by identity, so an object read never counts as clashing with itself or
		// with an equal object that was also read.
		Set<IPyroObject> readSet = Collections.newSetFromMap(new IdentityHashMap<>());
		readSet.addAll(read);
		// Composites and objects without a category root are never renamed. Names are compared
		// exactly, and only against objects that were not just read.
		return read.stream().filter(obj -> obj instanceof INamed && !(obj instanceof ModelComposite)
			&& Hierarchy.getCategoryRoot(obj) != null).map(INamed.class::cast)
			.filter(named -> Hierarchy.flatten(List.of(Hierarchy.getCategoryRoot((IPyroObject) named)), INamed.class).stream()
				.anyMatch(other -> !readSet.contains(other) && named.getName().equals(other.getName())))
			.toList();
	}
}
