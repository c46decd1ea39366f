package eltabex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eltabex.EltaBex;
import eltabex.ModelTestBase;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.AddTask;
import eltabex.gui.boundcond.SurfaceManagerDlg;
import eltabex.gui.controls.ControlDlg;
import eltabex.gui.devices.GasPointDevcEditor;
import eltabex.gui.devices.IDevcEditor;
import eltabex.gui.grid.GridManagerDlg;
import eltabex.gui.output.BoundariesDlg;
import eltabex.gui.output.Plot3dDlg;
import eltabex.gui.output.SlcfDialog;
import eltabex.gui.reaction.ReactionManagerDlg;
import eltabex.gui.tasks.SimulationTask;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;

/** The manager, editor and output dialogs, each through its own save path; none is shown. */
class ManagerDialogsTest extends ModelTestBase {
	private static String fds(PyroMod mod) {
		FDSRenderer writer = FDS.newRenderer(mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
		FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
		writer.renderModel(out);
		return out.toString();
	}

	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container inner)
				found.addAll(find(inner, type));
		}
		return found;
	}

	private static void type(Container c, int field, String text) {
		find(c, JTextComponent.class).get(field).setText(text);
	}

	@SuppressWarnings("unchecked")
	private static <A> A action(Container c, Class<A> type) {
		return (A) find(c, JButton.class).stream().map(AbstractButton::getAction).filter(type::isInstance)
			.findFirst().orElseThrow();
	}

	private static PyroMod appModel() {
		EltaBex.initSharedTestInstance();
		PyroMod mod = EltaBex.getApp().getMediator();
		mod.resetModel(true);
		return mod;
	}

	@Test
	void meshCellsAreSavedInOneUndoStep() {
		GridManagerDlg dlg = new GridManagerDlg(null);
		dlg.init(d_mod.getGridManager(), null);
		Grid grid = (Grid) action(dlg, ManagerDlg.NewAction.class).create();
		type(dlg, 2, "20, 10, 5");
		assertTrue(dlg.preSave());
		assertArrayEquals(new int[] { 20, 10, 5 }, grid.getIJK());
		assertTrue(fds(d_mod).contains("IJK=20,10,5"));
		d_mod.undoStack().undo();
		assertArrayEquals(new int[] { 10, 10, 10 }, grid.getIJK());
	}

	@Test
	void surfaceDescriptionIsWritten() {
		SurfaceManagerDlg dlg = new SurfaceManagerDlg(null);
		dlg.init(d_mod.getSurfaceMgr(), null);
		Surface surf = (Surface) action(dlg, ManagerDlg.NewAction.class).create();
		type(dlg, 0, "Fire");
		find(dlg, JComboBox.class).get(0).setSelectedIndex(1);
		type(dlg, 1, "500");
		assertTrue(dlg.preSave());
		assertEquals(new BurnerSurfDesc(new HeatRelease(new HeatRelease.HRRPUA(SIUS.newud(500, UnitSystem.HEAT_FLUX))), null),
			surf.getSurfDesc());
		run("Use", undo -> AddTask.add(undo, d_mod.getObstructions(), new Obstruction("Block",
			GeomNodeUtil.newNode(new AABoxGeom(new Point3d(), new Point3d(1, 1, 1))),
			new Surface[] { surf })));
		assertTrue(fds(d_mod).contains("&SURF ID='" + surf.getName() + "', RGB=255,204,102, FYI='Fire', HRRPUA=500.0 /"));
	}

	@Test
	void reactionBurnsTheFuelChosen() {
		ExSpecManagerDlg specs = new ExSpecManagerDlg(null);
		specs.init(d_mod.getExSpecList(), null);
		ExSpec fuel = (ExSpec) action(specs, ManagerDlg.NewAction.class).create();
		type(specs, 0, "C3H8");
		assertTrue(specs.preSave());
		ReactionManagerDlg dlg = new ReactionManagerDlg(null, d_mod.getReactions(), d_mod.getExSpecList());
		dlg.init(null);
		Reaction reac = (Reaction) action(dlg, ManagerDlg.NewAction.class).create();
		find(dlg, JComboBox.class).get(0).setSelectedItem(fuel);
		find(dlg, JCheckBox.class).get(0).doClick();
		assertTrue(dlg.preSave());
		assertSame(reac, fuel.getReactionForFuel());
		assertEquals(List.of(reac), d_mod.getReactions().getActiveReactions());
		String text = fds(d_mod);
		assertTrue(text.contains("&REAC ID='" + reac.getName() + "', FUEL='" + fuel.getName() + "' /"), text);
		assertTrue(text.contains("FORMULA='C3H8'"), text);
	}

	@Test
	void deviceCreatedThenEdited() {
		IDevice time = new GasPointDevcEditor(d_mod, "Time", "Clock", Quantity.TIME.create(), IDevcEditor.Mode.CREATE).save();
		assertTrue(d_mod.getDevices().getMembers().contains(time));
		IDevcEditor editor = IDevcEditor.forDevice(d_mod, time, IDevcEditor.Mode.EDIT);
		type((Container) editor, 1, "1, 2, 3");
		editor.save();
		assertEquals(new Point3d(1, 2, 3), ((GasPointMeasurer) time).getLocation().getLoc());
		assertTrue(fds(d_mod).contains("&DEVC ID='Clock', XYZ=1.0,2.0,3.0, QUANTITY='TIME' /"));
		d_mod.undoStack().undo();
		assertEquals(new Point3d(), ((GasPointMeasurer) time).getLocation().getLoc());
	}

	@Test
	void controlWiredToADetector() {
		GasPointMeasurer tc = new GasPointMeasurer("TC", Quantity.TEMPERATURE, new FreePointLoc());
		tc.getMsrInfo(0).setAlarmInfo(new AlarmInfo(SIUS.newud(60, UnitSystem.TEMPERATURE), TripFlags.toFlags(true, false, true)));
		run("Add", undo -> AddTask.add(undo, d_mod.getDevices(), tc));
		ControlDlg dlg = new ControlDlg(null, d_mod);
		dlg.init(d_mod.getControls(), null);
		ControlBridge ctrl = (ControlBridge) action(dlg, ManagerDlg.NewAction.class).create();
		JList<?> inputs = find(dlg, JList.class).get(1);
		for (int m = 0; m < inputs.getModel().getSize(); m++)
			if (inputs.getModel().getElementAt(m).toString().startsWith("TC"))
				inputs.setSelectedIndex(m);
		assertTrue(dlg.preSave());
		assertTrue(ctrl.getInputPin().getConnections().contains(tc.getMsrInfo(0).getAlarmPin()));
		assertTrue(fds(d_mod).contains("&CTRL ID='" + ctrl.getName() + "', FUNCTION_TYPE='ANY', INPUT_ID='TC' /"));
	}

	@Test
	void sliceAndBoundaryQuantityRequested() {
		PyroMod mod = appModel();
		SlcfDialog slices = new SlcfDialog(null);
		action(slices, ManagerDlg.NewAction.class).create();
		find(slices, JComboBox.class).get(1).setSelectedItem(1);
		type(slices, 0, "1.5");
		assertTrue(slices.preSave());
		PlanarSlice slice = mod.getSliceList().getMembers().iterator().next();
		assertEquals(1, slice.getPlane());
		BoundariesDlg bndf = new BoundariesDlg(null, mod);
		find(bndf, JCheckBox.class).stream().filter(box -> box.getText().equals(Quantity.WALL_TEMPERATURE.toString()))
			.findFirst().orElseThrow().setSelected(true);
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Edit Boundary Quantities")) {
				bndf.taskSaveValues(undo);
			}
		});
		assertEquals(List.of(Quantity.WALL_TEMPERATURE), mod.getBoundaryQuantities().getQuantities());
		String text = fds(mod);
		assertTrue(text.contains("&SLCF QUANTITY='TEMPERATURE', ID='" + slice.getName() + "', PBY=1.5 /"), text);
		assertTrue(text.contains("&BNDF QUANTITY='WALL TEMPERATURE' /"), text);
	}

	@Test
	void simulationEndTimeSaved() {
		PyroMod mod = appModel();
		SimulationPropertiesDlg dlg = new SimulationPropertiesDlg(null);
		type(dlg, 1, "600");
		assertNull(dlg.validateValues());
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Edit Simulation Parameters")) {
				SimulationTask.taskSetSimParams(undo, mod, dlg);
			}
		});
		assertEquals(600, mod.getSimParams().getTime().getStopTime().getValue(SI.SECOND));
		assertTrue(fds(mod).contains("&TIME T_END=600.0 /"));
		mod.undoStack().undo();
		assertEquals(1, mod.getSimParams().getTime().getStopTime().getValue(SI.SECOND));
	}

	@Test
	void valuesThatCannotBeSavedAreRefused() {
		appModel();
		GridManagerDlg grids = new GridManagerDlg(null);
		grids.init(d_mod.getGridManager(), null);
		Grid grid = (Grid) action(grids, ManagerDlg.NewAction.class).create();
		type(grids, 2, "0, 10, 10");
		PropsEditor<?> editor = find(grids, PropsEditor.class).get(0);
		assertFalse(editor.validateData(false, false));
		assertArrayEquals(new int[] { 10, 10, 10 }, grid.getIJK());

		SimulationPropertiesDlg sim = new SimulationPropertiesDlg(null);
		type(sim, 0, "10");
		type(sim, 1, "5");
		assertNotNull(sim.validateValues());

		Plot3dDlg plot3d = new Plot3dDlg(null, "Plot3D", d_mod.getPlot3d(), 5, null, null);
		find(plot3d, JCheckBox.class).forEach(box -> box.setSelected(true));
		assertNotNull(plot3d.validateValues());
		assertThrows(IllegalArgumentException.class, () -> d_mod.getPlot3d().setQuantities(
			d_mod.getPlot3d().getChoices()));
	}

	@Test
	void surfaceInUseIsNotDeletedAndNamesStayUnique() {
		SurfaceManagerDlg dlg = new SurfaceManagerDlg(null);
		dlg.init(d_mod.getSurfaceMgr(), null);
		Surface used = (Surface) action(dlg, ManagerDlg.NewAction.class).create();
		run("Use", undo -> AddTask.add(undo, d_mod.getObstructions(), new Obstruction("Block",
			GeomNodeUtil.newNode(new AABoxGeom(new Point3d(), new Point3d(1, 1, 1))),
			new Surface[] { used })));
		assertFalse(action(dlg, ManagerDlg.DeleteAction.class).delete());
		assertTrue(d_mod.getSurfaceMgr().getMembers().contains(used));
		Surface unused = (Surface) action(dlg, ManagerDlg.NewAction.class).create();
		RenameAction<?> rename = action(dlg, RenameAction.class);
		assertFalse(rename.rename(unused, used.getName()));
		assertTrue(rename.rename(unused, "Spare"));
		assertEquals("Spare", unused.getName());
		assertTrue(action(dlg, ManagerDlg.DeleteAction.class).delete());
		assertFalse(d_mod.getSurfaceMgr().getMembers().contains(unused));
	}

	@Test
	void libraryKeepsSurfacesAsFdsRecords(@TempDir Path dir) throws IOException {
		PyroMod mod = appModel();
		Surface fire = new Surface("LibFire", new Color(255, 0, 0), null, new BurnerSurfDesc(
			new HeatRelease(new HeatRelease.HRRPUA(SIUS.newud(250, UnitSystem.HEAT_FLUX))), null));
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Add")) {
				AddTask.add(undo, mod.getSurfaceMgr(), fire);
			}
		});
		File lib = Files.writeString(dir.resolve("lib.fds"), "").toFile();
		PyroPrefs.set(PyroPrefs.PREF_LASTLIBRARY, lib.getPath());
		FDSLibraryDlg dlg = new FDSLibraryDlg(null, EltaBex.getApp(), Surface.class);
		find(dlg, JList.class).get(0).setSelectedValue(fire, false);
		dlg.saveToLibrary();
		assertTrue(dlg.saveLibrary(false));
		assertTrue(Files.readString(lib.toPath()).contains("&SURF ID='LibFire', RGB=255,0,0, HRRPUA=250.0 /"));

		assertTrue(ManagerDlg.taskDeleteUnused(mod, List.of(fire)));
		FDSLibraryDlg reopened = new FDSLibraryDlg(null, EltaBex.getApp(), Surface.class);
		find(reopened, JList.class).get(1).setSelectedIndex(0);
		reopened.loadFromLibrary();
		Surface read = mod.getSurfaceMgr().get("LibFire");
		assertEquals(fire.getSurfDesc(), read.getSurfDesc());
		reopened.loadFromLibrary();
		assertEquals(1, mod.getSurfaceMgr().getMembers().stream().filter(s -> s.getName().equals("LibFire")).count());
	}
}
