/*
 * Builds model checks, runs them against a model, edits them in their dialogs and stores them in
 * library and model files. Each check pairs a description, either a SurfaceCheckDesc kind or rows
 * of record, field and value, with a ResultsEmptyCondition. The tests use the shared application
 * model where a dialog needs it, and they reset or delete what they added so later tests start
 * clean. The run test reads the report text of RunModelCheckDlg. The storage tests write through
 * the EltaBex object streams and compare the checks read back by equality.
 */
package eltabex.gui.auditing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eltabex.EltaBex;
import eltabex.ModelTestBase;
import eltabex.OpenModel;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.ResetModelTask;
import eltabex.domain.Serialized;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.RecordCheckDesc;
import eltabex.domain.auditing.RecordCheckDesc.Row;
import eltabex.domain.auditing.ResultsEmptyCondition;
import eltabex.domain.auditing.SurfaceCheckDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.tags.TagsUtil;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.DeleteTask;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.EltaBexObjectOutputStream;
import eltabex.mv.ModelView;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiTextField;

/** Model checks: made, edited and run against a model, kept in libraries and model files. */
class ModelChecksTest extends ModelTestBase {
	/**
	 * Each test gets a fresh directory for its library and model files.
	 */
	@TempDir
	Path d_dir;

	/**
	 * Every check made here has an empty description and passes only when its description finds
	 * nothing, as the report below shows.
	 */
	private static ModelCheck check(String name, ModelCheck.ICheckDesc desc) {
		return new ModelCheck(name, "", new ResultsEmptyCondition(), desc);
	}

	private static RecordCheckDesc records(Row... rows) {
		return new RecordCheckDesc(List.of(rows));
	}

	/** Adds a burner, Fire, and a block of it to the model. */
	private static void addFire(PyroMod mod) {
		// A 500 heat-flux burner and a 1 m cube that uses it on all faces.
		Surface fire = new Surface("Fire", Color.RED, null, new BurnerSurfDesc(
			new HeatRelease(new HeatRelease.HRRPUA(SIUS.newud(500, UnitSystem.HEAT_FLUX))), null));
		Obstruction block = new Obstruction("Block", GeomNodeUtil.newNode(
			new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1))), new Surface[] { fire });
		// Both adds share one undo session, so they form a single step.
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Fire")) {
				AddTask.add(undo, mod.getSurfaceMgr(), fire);
				AddTask.add(undo, mod.getObstructions(), block);
			}
		});
	}

	/**
	 * Searches depth first, nested containers included; isInstance vets each element before the
	 * cast.
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add((T) c);
			if (c instanceof Container inner)
				found.addAll(find(inner, type));
		}
		return found;
	}

	@Test
	void checksRunAgainstTheModelFindWhatTheyDescribe() {
		addFire(d_mod);
		// Unused is a burner that no block uses; the Burners result below lists only Fire.
		Surface unused = new Surface("Unused", Color.RED, null, new BurnerSurfDesc(
			new HeatRelease(new HeatRelease.HRRPUA(SIUS.newud(100, UnitSystem.HEAT_FLUX))), null));
		run("Checks", undo -> AddTask.add(undo, d_mod.getSurfaceMgr(), unused));
		// Type and field match without regard to case: obst/surf_id/FIRE finds the block. The
		// quoted 'INERT' value finds nothing, so that check passes.
		run("Checks", undo -> AddTask.add(undo, d_mod.getModelCheckMgr(),
			check("Burners", new SurfaceCheckDesc(SurfaceCheckDesc.Kind.BURNER)),
			check("Supply vents", new SurfaceCheckDesc(SurfaceCheckDesc.Kind.SUPPLY)),
			check("Burning blocks", records(new Row("obst", "surf_id", "FIRE"))),
			check("Inert blocks", records(new Row("OBST", "SURF_ID", "'INERT'")))));

		RunModelCheckDlg dlg = new RunModelCheckDlg(null, d_mod);
		dlg.doModeless();
		dlg.process();
		String report = dlg.getReport();
		dlg.dispose();

		// The two checks that found something fail and list what they found, either the surface
		// name or the rendered record.
		assertEquals(List.of(
			"FAILED  Burners",
			"    Fire",
			"PASSED  Supply vents",
			"FAILED  Burning blocks",
			"    &OBST ID='Block', XB=0.0,1.0,0.0,1.0,0.0,1.0, SURF_ID='Fire' /",
			"PASSED  Inert blocks",
			"2 of 4 checks passed."), report.lines().toList());
	}

	@Test
	void theEditorShowsAndSavesACheckAsOneUndoableStep() {
		// Runs on the application's model, because commit records its change on that model's undo
		// stack, as the undo below shows.
		EltaBex.initSharedTestInstance();
		PyroMod mod = EltaBex.getApp().getMediator();
		ModelCheck burners = check("Burners", new SurfaceCheckDesc());
		ModelCheck blocks = check("Blocks", records(new Row("OBST", "SURF_ID", "Fire")));
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Checks")) {
				AddTask.add(undo, mod.getModelCheckMgr(), burners, blocks);
			}
		});
		ModelCheckEditor editor = new ModelCheckEditor();
		editor.init(burners);
		// A second init replaces the first, so the table shows the rows of blocks.
		editor.init(blocks);
		JTable rows = find(editor, JTable.class).get(0);
		assertEquals(List.of("OBST", "SURF_ID", "Fire"),
			List.of(rows.getValueAt(0, 0), rows.getValueAt(0, 1), rows.getValueAt(0, 2)));
		// Init alone leaves the editor unmodified; a single cell edit marks it modified.
		assertFalse(editor.isModified());

		rows.setValueAt("'INERT'", 0, 2);
		assertTrue(editor.isModified());
		editor.commit(blocks);
		assertEquals(records(new Row("OBST", "SURF_ID", "'INERT'")), blocks.getCheckDesc());
		// One undo restores the old row, so a commit is one undoable step.
		mod.undoStack().undo();
		assertEquals(records(new Row("OBST", "SURF_ID", "Fire")), blocks.getCheckDesc());

		// made a surface check; its rows are gone
		editor.init(blocks);
		// Changing the kind to a surface check and committing replaces the row description with a
		// default SurfaceCheckDesc.
		find(editor, guiComboBox.class).get(0).setSelectedItem(ModelCheckEditor.SURFACE_CHECK);
		editor.commit(blocks);
		assertEquals(new SurfaceCheckDesc(), blocks.getCheckDesc());
		// The checks are removed from the shared model so later tests do not see them.
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Clean up")) {
				DeleteTask.delete(undo, List.of(burners, blocks));
			}
		});
	}

	@Test
	void okInTheManagerSavesADescriptionOrTagsEditedAloneAsOneStep() {
		EltaBex.initSharedTestInstance();
		PyroMod mod = EltaBex.getApp().getMediator();
		ModelCheck burners = check("Burners", new SurfaceCheckDesc());
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Check")) {
				AddTask.add(undo, mod.getModelCheckMgr(), burners);
			}
		});
		ModelCheckManagerDlg dlg = new ModelCheckManagerDlg(null);
		dlg.init(mod.getModelCheckMgr(), burners);
		// In this dialog, text field 1 holds the description and text field 2 holds the tags.
		List<guiTextField> fields = find(dlg.getDialogPane(), guiTextField.class);
		fields.get(1).setText("No fires");
		fields.get(2).setText("fire");
		assertTrue(dlg.preSave());
		dlg.dispose();
		assertEquals("No fires", burners.getDescription());
		assertEquals(Set.of("fire"), TagsUtil.tagsToStrings(burners.getTags()));
		// A single undo clears both the description and the tag, which shows that preSave saved
		// them as one step.
		mod.undoStack().undo();
		assertEquals(List.of("", 0), List.of(burners.getDescription(), burners.getTags().size()));
		mod.getTaskManager().exec(new ResetModelTask(mod));
	}

	@Test
	@SuppressWarnings("unchecked")
	void checksKeptInALibraryAndInAModelFileReadBackWhole() throws IOException, ClassNotFoundException {
		// A library is a serialized ArrayList of checks, and it reads back equal to the list
		// written.
		List<ModelCheck> checks = List.of(check("Burners", new SurfaceCheckDesc(SurfaceCheckDesc.Kind.BURNER)),
			check("Blocks", records(new Row("OBST", "", ""), new Row("SURF", "ID", "Fire"))));
		File lib = d_dir.resolve("checks.pslib").toFile();
		try (ObjectOutputStream out = new EltaBexObjectOutputStream(new FileOutputStream(lib))) {
			out.writeObject(new ArrayList<>(checks));
		}
		List<ModelCheck> read;
		try (var in = new EltaBexObjectInputStream(new FileInputStream(lib), false)) {
			read = (List<ModelCheck>) in.readObject();
		}
		assertEquals(checks, read);

		// added to a model, saved with it and read from its file as the library reads a model file
		addFire(d_mod);
		run("Checks", undo -> AddTask.add(undo, d_mod.getModelCheckMgr(), read));
		File psm = d_dir.resolve("model.psm").toFile();
		OpenModel.saveModel(d_mod, psm, new ModelView.ModelViewFilterProps(EnumSet.noneOf(ModelView.Filter.class)), 0.1, 0);
		Serialized model;
		// The saved model is read as one Serialized object, the way the library reads a model
		// file.
		try (var in = new EltaBexObjectInputStream(new FileInputStream(psm), false)) {
			model = (Serialized) in.readObject();
		}
		List<ModelCheck> inModel = List.copyOf(model.modelCheckManager.flatten(ModelCheck.class));
		assertEquals(checks, inModel);
		// With Fire present, both checks find something, so both fail.
		assertEquals(List.of(false, false), inModel.stream().map(c -> c.run(d_mod).passed()).toList());
	}

	@Test
	void aRecordIsFoundWhenItHoldsEveryRowOfItsType() {
		// Rows of the same type must all hold on one record: an XB that differs in one value drops
		// the block, and an empty value for a field the block lacks finds nothing.
		addFire(d_mod);
		// numbers are compared as numbers, names without case
		assertEquals(1, records(new Row("OBST", "XB", "0,1,0,1,0,1"), new Row("OBST", "SURF_ID", "fire")).find(d_mod).size());
		assertEquals(0, records(new Row("OBST", "SURF_ID", "Fire"), new Row("OBST", "XB", "0,1,0,1,0,2")).find(d_mod).size());
		assertEquals(0, records(new Row("OBST", "THICKEN", "")).find(d_mod).size());
		// rows of other types look for records of either type
		assertEquals(List.of("SURF", "OBST"), records(new Row("OBST", "", ""), new Row("SURF", "ID", "Fire"))
			.find(d_mod).stream().map(rec -> rec.getName()).toList());
	}

	@Test
	void aNewCheckNeedsANameNoOtherCheckHas() {
		run("Checks", undo -> AddTask.add(undo, d_mod.getModelCheckMgr(), check("Burners", new SurfaceCheckDesc())));
		NewModelCheckDlg dlg = new NewModelCheckDlg(null, d_mod.getModelCheckMgr());
		assertNull(dlg.checkName());
		guiTextField name = find(dlg.getDialogPane(), guiTextField.class).get(0);
		name.setText("Burners");
		assertNotNull(dlg.checkName());
		name.setText(" ");
		assertNotNull(dlg.checkName());
		name.setText(" Blocks ");
		assertEquals("Blocks", dlg.getName());
		assertNull(dlg.checkName());
		dlg.dispose();
	}

	@Test
	void checksKeptInALibraryComeBackTaggedAndARefusedDeleteKeepsTheList() throws Exception {
		EltaBex.initSharedTestInstance();
		PyroMod mod = EltaBex.getApp().getMediator();
		// The reset leaves this check as the model's only one.
		mod.getTaskManager().exec(new ResetModelTask(mod));
		ModelCheck burners = new ModelCheck("Burners", "No fires", new ResultsEmptyCondition(), new SurfaceCheckDesc());
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Check")) {
				AddTask.add(undo, mod.getModelCheckMgr(), burners);
				// The fire tag is added to the model's tags and given to the check in the same
				// step.
				TagsUtil.taskEditTagsDirect(undo, List.of(burners), TagsUtil.taskAddRequiredTags(undo, mod.getTags(), Set.of("fire")));
			}
		});
		File lib = d_dir.resolve("checks.pslib").toFile();
		try (ObjectOutputStream out = new EltaBexObjectOutputStream(new FileOutputStream(lib))) {
			// An empty library file exists before opening, so openLibrary has a list to load.
			out.writeObject(new ArrayList<ModelCheck>());
		}
		ModelCheckLibraryDlg dlg = new ModelCheckLibraryDlg(null, EltaBex.getApp());
		assertTrue(dlg.openLibrary(lib.getPath(), false));
		// List 0 shows the model's checks; the selected check is copied into the library, which is
		// then written to the file.
		find(dlg.getDialogPane(), JList.class).get(0).setSelectedIndex(0);
		dlg.saveToLibrary();
		assertTrue(dlg.saveLibrary(false));
		dlg.dispose();

		// loaded into the emptied model: the tag is made again, and the check chosen
		mod.getTaskManager().exec(new ResetModelTask(mod));
		dlg = new ModelCheckLibraryDlg(null, EltaBex.getApp());
		assertTrue(dlg.openLibrary(lib.getPath(), false));
		JList<?> model = find(dlg.getDialogPane(), JList.class).get(0);
		// List 1 shows the library's checks.
		find(dlg.getDialogPane(), JList.class).get(1).setSelectedIndex(0);
		dlg.loadFromLibrary();
		ModelCheck loaded = mod.getModelCheckMgr().flatten(ModelCheck.class).iterator().next();
		assertEquals(List.of("Burners", "No fires"), List.of(loaded.getName(), loaded.getDescription()));
		assertEquals(1, loaded.getTags().size());
		assertSame(mod.getTags().getNameToTagMap().get("fire"), loaded.getTags().iterator().next());
		assertEquals(Set.of(loaded), mod.getSelectionModel().getSelection());

		// the check has left the model: its delete is refused (the message closed), the list kept
		mod.undoStack().undo();
		model.setSelectedIndex(0);
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing())
					d.dispose();
		});
		closer.start();
		SwingUtilities.invokeAndWait(dlg::deleteModObjs);
		closer.stop();
		assertEquals(1, model.getModel().getSize());
		// Once the redo brings the check back, the delete succeeds and empties both the list and
		// the manager.
		mod.undoStack().redo();
		dlg.deleteModObjs();
		assertEquals(0, model.getModel().getSize());
		assertTrue(mod.getModelCheckMgr().getMembers().isEmpty());
		dlg.dispose();
		// Clears the remembered library so it does not carry over to later runs.
		PyroPrefs.set(PyroPrefs.PREF_LASTLIBRARY, null);
		mod.getTaskManager().exec(new ResetModelTask(mod));
	}
}
