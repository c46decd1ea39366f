/*
 * Builds meshes and refinement zones through GridManagerDlg, applies zones to the selected mesh
 * and checks the MESH records written, along with undo. A refinement zone splits a mesh in the
 * output; applying it changes the mesh itself and shrinks or removes the zone. A further test
 * answers the Run FDS with MPI dialog through a Timer, checks the process rule it stores and the
 * mesh the conflict validation reports, and checks MPI_PROCESS in the MPI run output. The shared
 * render props are restored after each test, because they belong to the application.
 */
package eltabex.gui.grid;

import static eltabex.ModelTestBase.components;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.ResetModelTask;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.Grid;
import eltabex.domain.GridProcessUtil;
import eltabex.domain.GridRefinement;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.gui.ManagerDlg;
import eltabex.gui.actions.Actions;
import eltabex.gui.actions.MPISettings;
import eltabex.gui.actions.MPIProcessConflictValidation;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitPoint3D;

/** Refinement zones made in the mesh dialog and applied; the MPI settings of Run FDS with MPI. */
@Timeout(60)
class MeshRefinementTest {
	private PyroMod d_mod;

	@BeforeEach
	void emptyTheModel() throws Exception {
		EltaBex.initSharedTestInstance();
		d_mod = EltaBex.getApp().getMediator();
		// The reset runs on the event thread, where the dialogs also run.
		SwingUtilities.invokeAndWait(() -> d_mod.getTaskManager().exec(new ResetModelTask(d_mod)));
	}

	@AfterEach
	void finish() throws Exception {
		// The MPI test changes these application-wide props, so the defaults used by the other
		// tests are put back.
		FDSRenderProps props = EltaBex.getApp().getFDSRenderProps();
		props.setMPIProcessRule(GridProcessUtil.PROC_COUNT.PER_MESH);
		props.setGridProcessSetting(GridProcessUtil.PREF.BASIC);
		SwingUtilities.invokeAndWait(() -> d_mod.getTaskManager().exec(new ResetModelTask(d_mod)));
	}

	/**
	 * Uses the application's props and the given origin, because MPI output differs for a Run FDS
	 * with MPI render.
	 */
	private String fds(FDSRenderer.RENDER_ORIGIN origin) {
		FDSRenderer writer = FDS.newRenderer(d_mod, EltaBex.getApp().getFDSRenderProps(), origin);
		FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
		writer.renderModel(out);
		return out.toString();
	}

	/**
	 * Runs the NewAction of the button with that label directly. It then types min and max into
	 * text fields field and field+1: 0 and 1 for a mesh, 3 and 4 for a zone, with 2 holding a
	 * mesh's cell counts.
	 */
	private static Object create(GridManagerDlg dlg, String button, String min, String max, int field) {
		Object obj = components(dlg, JButton.class).stream().map(AbstractButton::getAction)
			.filter(a -> a != null && button.equals(a.getValue(javax.swing.Action.NAME))).map(a -> ((ManagerDlg.NewAction<?>) a).create())
			.findFirst().orElseThrow();
		components(dlg, JTextComponent.class).get(field).setText(min);
		components(dlg, JTextComponent.class).get(field + 1).setText(max);
		return obj;
	}

	@Test
	void zoneMadeInTheDialogRefinesAndStaysForTheMeshNotApplied() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			GridManagerDlg dlg = new GridManagerDlg(null);
			dlg.init(d_mod.getGridManager(), null);
			Grid a = (Grid) create(dlg, "New Mesh...", "0, 0, 0", "2, 1, 1", 0);
			components(dlg, JTextComponent.class).get(2).setText("20, 10, 10");
			create(dlg, "New Mesh...", "2, 0, 0", "4, 1, 1", 0);
			components(dlg, JTextComponent.class).get(2).setText("20, 10, 10");
			// The zone crosses the boundary at x=2. Each mesh is 0.1 m per cell, and the part
			// inside the zone is written as its own mesh at half that size: 0.5 m over 10 cells.
			GridRefinement zone = (GridRefinement) create(dlg, "New Refinement Zone...", "1.5, 0, 0", "2.5, 1, 1", 3);
			assertTrue(dlg.preSave());
			String fds = fds(FDSRenderer.RENDER_ORIGIN.DEFAULT);
			assertTrue(fds.contains("&MESH ID='Grid01-2', IJK=10,20,20, XB=1.5,2.0,0.0,1.0,0.0,1.0 /"), fds);
			assertTrue(fds.contains("&MESH ID='Grid02-1', IJK=10,20,20, XB=2.0,2.5,0.0,1.0,0.0,1.0 /"), fds);

			d_mod.getTaskManager().exec(() -> {
				try (UndoSession undo = d_mod.undoStack().begin("Select")) {
					SelectTask.select(undo, d_mod, a);
				}
			});
			// Only mesh a is selected, so only its part of the zone is applied. The zone shrinks
			// to start at x=2 and stays for mesh b, and a is not refined twice.
			Actions.APPLY_MESH_REFINEMENTS_ACTION.actionPerformed(null);
			fds = fds(FDSRenderer.RENDER_ORIGIN.DEFAULT);
			assertTrue(fds.contains("IJK=10,20,20, XB=1.5,2.0,0.0,1.0,0.0,1.0 /"), fds);
			assertFalse(fds.contains("IJK=20,40,40"), fds);
			assertTrue(fds.contains("&MESH ID='Grid02-1', IJK=10,20,20, XB=2.0,2.5,0.0,1.0,0.0,1.0 /"), fds);
			assertEquals(2.0, zone.getMinPoint().getPoint3dValue(Geometry.LU).x, 1e-9);
			// One undo brings back the zone's old start and mesh a.
			d_mod.undoStack().undo();
			assertEquals(1.5, zone.getMinPoint().getPoint3dValue(Geometry.LU).x, 1e-9);
			assertTrue(d_mod.getGridManager().getMembers().contains(a));
		});
	}

	@Test
	void zoneTypedCornerFirstIsRemovedByApply() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			GridManagerDlg dlg = new GridManagerDlg(null);
			dlg.init(d_mod.getGridManager(), null);
			Grid a = (Grid) create(dlg, "New Mesh...", "2, 0, 0", "3, 1, 1", 0);
			components(dlg, JTextComponent.class).get(2).setText("10, 10, 10");
			// The corners are given max first. The zone lies wholly inside a, so applying it
			// removes the zone and doubles a's cells from 10 to 20.
			GridRefinement zone = (GridRefinement) create(dlg, "New Refinement Zone...", "3, 1, 1", "2, 0, 0", 3);
			assertTrue(dlg.preSave());
			d_mod.getTaskManager().exec(() -> {
				try (UndoSession undo = d_mod.undoStack().begin("Select")) {
					SelectTask.select(undo, d_mod, a);
				}
			});
			Actions.APPLY_MESH_REFINEMENTS_ACTION.actionPerformed(null);
			assertFalse(d_mod.getGridManager().flatten(GridRefinement.class, z -> true).contains(zone));
			String fds = fds(FDSRenderer.RENDER_ORIGIN.DEFAULT);
			assertTrue(fds.contains("IJK=20,20,20, XB=2.0,3.0,0.0,1.0,0.0,1.0 /"), fds);
		});
	}

	@Test
	void mpiSettingsChosenForTheRunAreCheckedAndWritten() throws Exception {
		Grid a = new Grid("A", new UnitPoint3D(0, 0, 0, Geometry.LU), new UnitPoint3D(1, 1, 1, Geometry.LU), 10, 10, 10);
		Grid b = new Grid("B", new UnitPoint3D(1, 0, 0, Geometry.LU), new UnitPoint3D(2, 1, 1, Geometry.LU), 10, 10, 10);
		// Only B carries its own MPI_PROCESS, and the validation below reports only B.
		b.setCustomFDSProps("MESH", new CustomFDSProps(Map.of("MPI_PROCESS", "0")));
		// Answers only the dialog with this title: it picks PER_CORE and presses OK.
		Timer answer = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing() && "Run FDS with MPI".equals(d.getTitle())) {
					components(d, JComboBox.class).get(0).setSelectedItem(GridProcessUtil.PROC_COUNT.PER_CORE);
					components(d, JButton.class).stream().filter(btn -> "OK".equals(btn.getText())).findFirst().orElseThrow().doClick();
				}
		});
		answer.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				d_mod.getTaskManager().exec(() -> {
					try (UndoSession undo = d_mod.undoStack().begin("Add")) {
						AddTask.add(undo, d_mod.getGridManager(), a, b);
					}
				});
				assertTrue(MPISettings.ask(EltaBex.getApp()));
			});
		} finally {
			answer.stop();
		}
		assertEquals(GridProcessUtil.PROC_COUNT.PER_CORE, EltaBex.getApp().getFDSRenderProps().getMPIProcessRule());
		assertEquals(List.of(b), List.copyOf(new MPIProcessConflictValidation(EltaBex.getApp(), d_mod,
			FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI).validateModel()));
		String fds = fds(FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI);
		// Under the MPI run origin, mesh A is written with MPI_PROCESS=0.
		assertTrue(fds.contains("&MESH ID='A', IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0, MPI_PROCESS=0 /"), fds);
	}
}
