/*
 * Checks that a saved model reopens with its species, results archives and last FDS run, and that
 * a truncated file gives an error naming the file. It also checks, in the shared running
 * application, that a scenario made in the manager dialog disables an object, undoes and redoes as
 * one step, and shapes the FDS output. saveAndOpen saves through OpenModel, rewrites the file's
 * first four bytes and optionally cuts it short, then opens it into a fresh PyroMod. Open errors
 * reach d_error through d_callbacks rather than being thrown.
 */
package eltabex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import eltabex.EltaBex;
import eltabex.ModelTestBase;
import eltabex.OpenModel;
import eltabex.PyroMod;
import eltabex.ResetModelTask;
import eltabex.domain.ExSpec;
import eltabex.domain.ResultsArchive;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.scenario.Scenario;
import eltabex.domain.scenario.ScenarioList;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.actions.Actions;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.fds.FDSRenderer;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitDouble;

/** Saving and opening old, archived and damaged models; scenarios made in their manager and used per object. */
class SavingAndScenariosTest extends ModelTestBase {
	@TempDir
	Path d_dir;
	/**
	 * Set only by the callbacks' setError while a model opens; JUnit makes a new instance for each
	 * test, so it starts null and stays null when opening succeeds.
	 */
	private Throwable d_error;

	/**
	 * Makes no backup, ignores the view settings read back, and declines to open an unsupported
	 * version, so opening never stops to ask.
	 */
	private final OpenModel.Callbacks d_callbacks = new OpenModel.Callbacks() {
		@Override public void setError(Throwable t) { d_error = t; }
		@Override public boolean doBackup() { return false; }
		@Override public void setSnapToSpacing(double meters) {}
		@Override public void setActiveSnapper(int snapper) {}
		@Override public void setModelViewFilters(ModelView.ModelViewFilterProps mvProps) {}
		@Override public boolean confirmOpenUnsupported(int version) { return false; }
	};

	/** Saves the model, then opens the file, with its first bytes as given, into a new model. */
	private PyroMod saveAndOpen(int version, int length) throws IOException {
		File file = d_dir.resolve("model.psm").toFile();
		// The view values saved are fixed here; only the model's content matters to these tests.
		OpenModel.saveModel(d_mod, file, new ModelView.ModelViewFilterProps(EnumSet.noneOf(ModelView.Filter.class)), 0.25, 0);
		byte[] data = Files.readAllBytes(file.toPath());
		// Overwrites the first four bytes with the version, big-endian as ByteBuffer writes by
		// default.
		ByteBuffer.wrap(data).putInt(0, version);
		// A negative length keeps the whole file; 200 keeps only its first 200 bytes, so reading
		// runs out early.
		Files.write(file.toPath(), Arrays.copyOf(data, length < 0 ? data.length : length));
		PyroMod opened = new PyroMod();
		OpenModel.openModel(opened, file, false, d_callbacks);
		return opened;
	}

	@Test
	void speciesOfAVersion76ModelComeOver() throws IOException {
		ExSpec gas = new ExSpec("MYGAS", ExSpec.TYPE_FORMULA);
		gas.setChemFormula("C2H4O");
		gas.setMolecularWeight(new UnitDouble(44.05, SI.GRAM.divide(SI.MOLE)));
		run("Add", undo -> AddTask.add(undo, d_mod.getExSpecList(), gas));
		PyroMod opened = saveAndOpen(76, -1);
		assertNull(d_error);
		// The file claims version 76, yet the species must still render as a SPEC record with its
		// formula and molecular weight.
		assertTrue(ManagerDialogsTest.fds(opened).contains("&SPEC ID='MYGAS', FORMULA='C2H4O', MW=44.05 /"), ManagerDialogsTest.fds(opened));
	}

	@Test
	void archivesAndLastRunAreSavedWithTheModel() throws IOException {
		d_mod.getResultsArchive().addArchive(new ResultsArchive.Record("run1", ResultsArchive.ALL_METHODS.iterator().next(), 0));
		d_mod.getLastFDSRun().fdsFilepath = "model/model.fds";
		// The archive's folder is made beside the saved model, so listing active archives against
		// that folder finds it.
		assertTrue(d_dir.resolve("run1").toFile().mkdir());
		PyroMod opened = saveAndOpen(EltaBexObjectInputStream.CURRENT_VERSION, -1);
		assertEquals(List.of("run1"), opened.getResultsArchive().getActiveArchives(d_dir.toFile()).stream().map(r -> r.name).toList());
		assertEquals("model/model.fds", opened.getLastFDSRun().fdsFilepath);
	}

	@Test
	void damagedFileIsNamedInTheError() throws IOException {
		saveAndOpen(EltaBexObjectInputStream.CURRENT_VERSION, 200);
		// The message names the file but not its folder.
		assertEquals("model.psm cannot be read: the file is damaged or incomplete.", d_error.getMessage());
	}

	private static void click(Container c, String text) {
		// Presses the first button whose text matches exactly; orElseThrow fails the test when
		// there is none.
		ManagerDialogsTest.find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick();
	}

	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS)
	void scenariosAreMadeChosenAndUsedPerObject() throws Exception {
		// Uses the running application's model, so the global toggle action sees this selection.
		EltaBex.initSharedTestInstance();
		PyroMod mod = EltaBex.getApp().getMediator();
		ScenarioList scenarios = mod.getScenarios();
		Action toggle = Actions.getToggleNodePerScenarioAction();
		Obstruction box = new Obstruction("Box", GeomNodeUtil.newNode(new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1))),
			new eltabex.domain.boundcond.surf.Surface[] { mod.getDefaultSurface() });
		// the chooser of Enable/Disable per Scenario: the object disabled in the second scenario
		Timer answer = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing() && d.isModal()) {
					ManagerDialogsTest.find(d, JTable.class).get(0).setValueAt(false, 1, 0);
					click(d, "OK");
				}
		});
		try {
			// One-element array, so the dialog made inside the lambda is visible after
			// invokeAndWait returns.
			ScenarioManagerDlg[] dlg = new ScenarioManagerDlg[1];
			SwingUtilities.invokeAndWait(() -> {
				mod.getTaskManager().exec(() -> {
					try (var undo = mod.undoStack().begin("Add")) {
						AddTask.add(undo, mod.getObstructions(), box);
						SelectTask.select(undo, mod, box);
					}
				});
				// With only one scenario the toggle is disabled; it enables once a second scenario
				// exists.
				assertFalse(toggle.isEnabled());
				dlg[0] = new ScenarioManagerDlg(null, scenarios);
				click(dlg[0], "New");
				assertTrue(ManagerDialogsTest.action(dlg[0], RenameAction.class).rename((eltabex.domain.INamed) dlg[0].getCurrent(), "Closed"));
				assertTrue(toggle.isEnabled());
			});
			// Kept so that a single undo can be shown to return to exactly this step.
			String before = mod.undoStack().getUndoName(true);
			answer.start();
			SwingUtilities.invokeAndWait(() -> toggle
				.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null)));
			answer.stop();
			// The box is still enabled because the scenario that disables it is not yet the one in
			// use.
			assertTrue(box.isEnabled());
			// one undo step gives every scenario its state back; redo takes it again
			Scenario closed = (Scenario) dlg[0].getCurrent();
			assertTrue(closed.objsAreDisabled(List.of(box)));
			mod.undoStack().undo();
			assertEquals(before, mod.undoStack().getUndoName(true));
			assertTrue(closed.objsAreEnabled(List.of(box)));
			mod.undoStack().redo();
			assertTrue(box.isEnabled());
			SwingUtilities.invokeAndWait(() -> {
				// Ticking the first check box and saving makes Closed the scenario in use, so the
				// CHID ends in _Closed and no OBST record is written.
				ManagerDialogsTest.find(dlg[0], JCheckBox.class).get(0).doClick();
				assertTrue(dlg[0].preSave());
			});
			assertEquals("Closed", FDSRenderer.getDefaultScenarioNameForChid(scenarios));
			assertFalse(box.isEnabled());
			assertTrue(ManagerDialogsTest.fds(mod).contains("_Closed'"));
			assertFalse(ManagerDialogsTest.fds(mod).contains("&OBST"));
			// Deleting Closed leaves one scenario, and the box is enabled again.
			SwingUtilities.invokeAndWait(() -> click(dlg[0], "Delete"));
			assertEquals(1, scenarios.getMembers().size());
			assertTrue(box.isEnabled());
		} finally {
			answer.stop();
			// Empties the shared model so the next test of the running application starts clean.
			mod.getTaskManager().exec(new ResetModelTask(mod));
		}
	}
}
