/*
 * Exercises materials, layered surfaces and reactions against the running application. inApp
 * resets the shared model and starts a timer that answers Yes to any modal option pane and notes
 * its title. It then runs the test body on the event thread, and afterwards stops the timer and
 * resets the model again. Dialogs are driven by component index and button text, and library files
 * in a temporary directory are searched for their FDS records. Each test run in the application
 * ends by comparing d_dialogs with the titles of the prompts it expects, so an unexpected prompt
 * fails it.
 */
package eltabex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.ResetModelTask;
import eltabex.domain.ExSpec;
import eltabex.domain.Hierarchy;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.actions.Actions;
import eltabex.gui.boundcond.MaterialManagerDlg;
import eltabex.gui.boundcond.SurfaceManagerDlg;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseException;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** Materials, surfaces made of them, and the library keeping both, through the dialogs of the running application. */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class MaterialsTest {
	/**
	 * Set by inApp, and null until inApp is first called.
	 */
	private PyroMod d_mod;
	/**
	 * Titles of the prompts the timer answered, in the order they appeared.
	 */
	private final List<String> d_dialogs = new ArrayList<>();
	/** Answers Yes to each modal dialog shown, noting its title. */
	private final Timer d_answerer = new Timer(50, e -> {
		// The timer fires every 50 ms on the event thread. While a modal dialog blocks the test
		// body, Swing keeps dispatching events in the dialog's own loop, so the timer can still
		// answer it.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog d && d.isShowing() && d.isModal() && !find(d, JOptionPane.class).isEmpty()) {
				d_dialogs.add(d.getTitle());
				// Setting the value closes a dialog made by JOptionPane and returns YES to the
				// code waiting on it.
				find(d, JOptionPane.class).get(0).setValue(JOptionPane.YES_OPTION);
			}
	});

	/** Runs the job on the event thread, in the running application on its model emptied before and after. */
	private void inApp(Runnable job) throws Exception {
		EltaBex.initSharedTestInstance();
		d_mod = EltaBex.getApp().getMediator();
		// The reset runs as a task before the job and again in the finally block, so even a
		// failing test leaves an empty model.
		Runnable reset = () -> d_mod.getTaskManager().exec(new ResetModelTask(d_mod));
		reset.run();
		d_answerer.start();
		try {
			// invokeAndWait rethrows a failure inside job as an InvocationTargetException, which
			// the throws clause passes on.
			SwingUtilities.invokeAndWait(job);
		} finally {
			d_answerer.stop();
			reset.run();
		}
	}

	private static <T> List<T> find(Container c, Class<T> type) {
		return ManagerDialogsTest.find(c, type);
	}

	private static void click(Container c, String text) {
		// Clicks the first button whose text matches exactly; if there is none, it throws and
		// fails the test.
		find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick();
	}

	/** Selects the list's object named so. */
	private static void select(JList<?> list, String name) {
		// Matches on a substring of each row's text. With several matches the last one stays
		// selected, since setSelectedIndex replaces the selection.
		for (int m = 0; m < list.getModel().getSize(); m++)
			if (list.getModel().getElementAt(m).toString().contains(name))
				list.setSelectedIndex(m);
	}

	/** A material made in Edit Materials, with its properties typed in. */
	private Material newMaterial(String name, String... props) {
		MaterialManagerDlg dlg = new MaterialManagerDlg(null);
		dlg.init(d_mod.getMaterialMgr(), null);
		// The material is made through the New action and then renamed in its own undo session, so
		// the name is set before the properties are typed.
		Material matl = (Material) dlg.new NewAction<>(Material.class, Material::new).create();
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin("Rename")) {
				matl.setName(name);
			}
		});
		// props fill text fields 0, 1, 2 and so on in order. For GYPSUM they are density,
		// conductivity, specific heat and emissivity, as the expected MATL record shows.
		for (int p = 0; p < props.length; p++)
			find(dlg, JTextComponent.class).get(p).setText(props[p]);
		assertTrue(dlg.preSave());
		return matl;
	}

	/** A surface made in Edit Surfaces of one layer of the material first listed. */
	private Surface newLayeredSurface(String thickness, Backing backing) {
		SurfaceManagerDlg dlg = new SurfaceManagerDlg(null);
		dlg.init(d_mod.getSurfaceMgr(), null);
		Surface surf = (Surface) dlg.new NewAction<>(Surface.class, Surface::new).create();
		// Item 5 of the first combo selects a description with layers, which composition later
		// casts to LayeredSurfDesc.
		find(dlg, JComboBox.class).get(0).setSelectedItem(find(dlg, JComboBox.class).get(0).getItemAt(5));
		// Add Layer adds row 0, whose column 1 takes the thickness as text.
		click(dlg, "Add Layer");
		find(dlg, JTable.class).get(0).setValueAt(thickness, 0, 1);
		find(dlg, JComboBox.class).get(1).setSelectedItem(backing);
		assertTrue(dlg.preSave());
		return surf;
	}

	private static SurfComposition composition(Surface surf) {
		// Throws ClassCastException if the surface's description is not layered.
		return ((LayeredSurfDesc) surf.getSurfDesc()).d_composition;
	}

	@Test
	void materialAndLayeredSurfaceKeptThroughALibrary(@TempDir Path dir) throws Exception {
		File lib = Files.createFile(dir.resolve("lib1.fds")).toFile();
		PyroPrefs.set(PyroPrefs.PREF_LASTLIBRARY, lib.getPath());
		inApp(() -> {
			newMaterial("GYPSUM", "930", "0.48", "0.84", "0.9");
			Surface wall = newLayeredSurface("0.012", new Backing.Insulated());
			FDSLibraryDlg dlg = new FDSLibraryDlg(null, EltaBex.getApp(), null);
			select(find(dlg, JList.class).get(0), wall.getName());
			click(dlg, "Add to Library >>");
			assertTrue(dlg.saveLibrary(false));
			// Emptying the model makes the load that follows depend on the library file alone.
			d_mod.getTaskManager().exec(new ResetModelTask(d_mod));

			dlg = new FDSLibraryDlg(null, EltaBex.getApp(), null);
			select(find(dlg, JList.class).get(1), wall.getName());
			click(dlg, "<< Add to Model");
			// the surface came with the material it refers to, and nothing was left to warn of
			Surface read = Hierarchy.flatten(d_mod.getSurfaceMgr().getMembers(), Surface.class).stream()
				.filter(s -> !s.isPredefined()).findFirst().orElseThrow();
			SurfComposition comp = composition(read);
			Material gypsum = comp.getMaterials().get(0);
			// The loaded material belongs to the model's material manager and is not left
			// detached.
			assertSame(d_mod.getMaterialMgr(), gypsum.getParent());
			assertEquals(930.0, gypsum.get(Material.Prop.DENSITY));
			assertEquals(SIUS.newud(0.012, UnitSystem.LENGTH), comp.d_layers.get(0).d_thickness);
			assertEquals(new Backing.Insulated(), comp.d_backing);
		});
		// The file is read after inApp returns, once the dialog has saved it.
		String text = Files.readString(lib.toPath());
		assertTrue(text.contains("&MATL ID='GYPSUM', DENSITY=930.0, CONDUCTIVITY=0.48, SPECIFIC_HEAT=0.84, EMISSIVITY=0.9 /"), text);
		assertTrue(text.contains("MATL_ID(1,1)='GYPSUM'") && text.contains("THICKNESS=0.012") && text.contains("BACKING='INSULATED'"), text);
		// No prompt appeared, so nothing was asked or warned about.
		assertEquals(List.of(), d_dialogs);
	}

	@Test
	void reactionWithItsFuelThroughTheLibraryAndBack(@TempDir Path dir) throws Exception {
		// The library already holds a reaction named R1 that burns a different fuel, OLDFUEL.
		File lib = Files.writeString(dir.resolve("lib2.fds"), "&SPEC ID='OLDFUEL', FORMULA='CH4' /\n&REAC ID='R1', FUEL='OLDFUEL' /").toFile();
		PyroPrefs.set(PyroPrefs.PREF_LASTLIBRARY, lib.getPath());
		inApp(() -> {
			d_mod.getTaskManager().exec(() -> {
				try {
					// The parse runs inside the task, and its checked exception is wrapped because
					// a Runnable cannot throw it.
					FDS.newParser(6).parseBuffer("&SPEC ID='MYFUEL', FORMULA='C3H8O' /\n&REAC ID='R1', FUEL='MYFUEL' /", d_mod, d_mod);
				} catch (FDSParseException e) {
					throw new IllegalStateException(e);
				}
				// a reaction not active in the model goes to the library all the same
				try (UndoSession undo = d_mod.undoStack().begin("Inactive")) {
					d_mod.getReactions().taskSetActiveReactions(undo, List.of());
				}
			});
			FDSLibraryDlg dlg = new FDSLibraryDlg(null, EltaBex.getApp(), Reaction.class);
			select(find(dlg, JList.class).get(0), "R1");
			click(dlg, "Add to Library >>");
			assertTrue(dlg.saveLibrary(false));
			d_mod.getTaskManager().exec(new ResetModelTask(d_mod));

			dlg = new FDSLibraryDlg(null, EltaBex.getApp(), Reaction.class);
			select(find(dlg, JList.class).get(1), "R1");
			click(dlg, "<< Add to Model");
			ExSpec fuel = d_mod.getExSpecList().getMembers().stream().filter(s -> s.getName().equals("MYFUEL")).findFirst().orElseThrow();
			assertEquals("C3H8O", fuel.getChemFormula());
			// Loading the reaction back makes it the active one, linked to its fuel.
			assertEquals(d_mod.getReactions().getActiveReactions(), List.of(fuel.getReactionForFuel()));
		});
		String text = Files.readString(lib.toPath());
		// The library's R1 now burns MYFUEL, while OLDFUEL's species record stays even though no
		// reaction names it as its fuel.
		assertTrue(text.contains("&REAC ID='R1', FUEL='MYFUEL' /") && text.contains("&SPEC ID='MYFUEL', FORMULA='C3H8O'")
			&& text.contains("&SPEC ID='OLDFUEL'") && !text.contains("FUEL='OLDFUEL'"), text);
		assertEquals(List.of(), d_dialogs);
	}

	@Test
	void openingALibraryShowsTheReadersWarnings(@TempDir Path dir) throws Exception {
		// The surface names a material that the file does not contain.
		File lib = Files.writeString(dir.resolve("lib3.fds"), "&SURF ID='ORPHAN', MATL_ID='NOPE', THICKNESS=0.01 /").toFile();
		inApp(() -> assertTrue(new FDSLibraryDlg(null, EltaBex.getApp(), null).openLibrary(lib.getPath(), true)));
		// Opening the library brings up exactly one prompt, titled FDS Records.
		assertEquals(List.of("FDS Records"), d_dialogs);
	}

	@Test
	void surfaceOfOneMaterialWithoutIndexesIsRead() throws Exception {
		PyroMod mod = new PyroMod();
		// MATL_ID without (1,1) indexes still gives one layer of GYPSUM.
		FDS.newParser(6).parseBuffer("&MATL ID='GYPSUM', DENSITY=930, REFERENCE_TEMPERATURE=300 /\n"
			+ "&SURF ID='WALL', MATL_ID='GYPSUM', THICKNESS=0.012, BACKING='VOID' /", mod, null);
		Surface wall = Hierarchy.flatten(mod.getSurfaceMgr().getMembers(), Surface.class).stream()
			.filter(s -> s.getName().equals("WALL")).findFirst().orElseThrow();
		assertEquals("GYPSUM", composition(wall).getMaterials().get(0).getName());
		assertEquals(SIUS.newud(0.012, UnitSystem.LENGTH), composition(wall).d_layers.get(0).d_thickness);
		assertEquals(new Backing.Void(), composition(wall).d_backing);
		// REFERENCE_TEMPERATURE is expected to be kept among the material's custom MATL
		// properties, with its text "300".
		assertEquals("300", composition(wall).getMaterials().get(0).getCustomFDSProps("MATL").getProps().get("REFERENCE_TEMPERATURE"));
	}

	@Test
	void deletingAMaterialInUseReplacesItInTheLayers() throws Exception {
		inApp(() -> {
			Material gypsum = newMaterial("GYPSUM");
			Surface wall = newLayeredSurface("0.012", new Backing.Void());
			Material concrete = newMaterial("CONCRETE");
			// taskDeleteUnused refuses because the wall uses gypsum.
			assertFalse(ManagerDlg.taskDeleteUnused(d_mod, List.of(gypsum)));
			// The full delete shows a prompt titled Materials Replacement, which the timer answers
			// Yes; the wall's layer then holds concrete instead.
			var delete = Actions.prepareDeleteTask(d_mod, List.of(gypsum));
			d_mod.getTaskManager().exec(() -> {
				try (UndoSession undo = d_mod.undoStack().begin("Delete")) {
					delete.accept(undo);
				}
			});
			assertEquals(List.of("Materials Replacement"), d_dialogs);
			assertEquals(List.of(concrete), composition(wall).getMaterials());
			// The deleted material no longer has a parent.
			assertNull(gypsum.getParent());
		});
	}
}
