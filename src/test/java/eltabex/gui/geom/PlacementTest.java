/*
 * Runs placement actions on the shared application's event thread and answers their modal dialogs
 * from a queue, through a Timer that polls the open windows. Each answer fills text fields in
 * order, picks named model objects in combo boxes, and presses OK. After an action, the tests
 * render the model to FDS and search for the expected record. Some tests also check the numbers
 * that come out of turned geometry. The model is reset both before and after every test, because
 * the application instance is shared across tests.
 */
package eltabex.gui.geom;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.ResetModelTask;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.gui.actions.Actions;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitPoint3D;

/**
 * Placing vents, slabs, particle locations and HVAC parts through their dialogs, and a turned wall
 * converted to blocks and written as GEOM, in the running application with its dialogs answered.
 */
@Timeout(60)
class PlacementTest {
	private PyroMod d_mod;
	/**
	 * A concurrent deque, because the test thread fills it and the Timer polls it on the event
	 * thread.
	 */
	private final Deque<Consumer<JDialog>> d_answers = new ConcurrentLinkedDeque<>();
	/** Gives each modal dialog shown the next answer, closing it when there is none. */
	private final Timer d_answerer = new Timer(50, e -> {
		// Each tick hands every modal dialog showing the next answer in order; with no answer
		// left, the dialog is closed.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog d && d.isShowing() && d.isModal()) {
				Consumer<JDialog> answer = d_answers.poll();
				if (answer != null)
					answer.accept(d);
				else
					d.dispose();
			}
	});

	/** The model is empty for each test, and left so for the other tests of the running application. */
	@BeforeEach
	@AfterEach
	void emptyTheModel() {
		EltaBex.initSharedTestInstance();
		d_mod = EltaBex.getApp().getMediator();
		d_mod.getTaskManager().exec(new ResetModelTask(d_mod));
	}

	/** Runs the action on the event thread as a menu does; its dialogs get the answers in turn. */
	@SafeVarargs
	private void perform(Action action, Consumer<JDialog>... answers) throws Exception {
		// The answers are queued before the Timer starts. invokeAndWait returns only after the
		// action ends, which is after its modal dialogs are answered.
		d_answers.addAll(List.of(answers));
		d_answerer.start();
		try {
			SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
		} finally {
			d_answerer.stop();
		}
		// An answer still queued means a dialog the test expected never appeared.
		assertTrue(d_answers.isEmpty(), "each dialog was shown");
	}

	/** An answer: the texts (null: as shown) in the dialog's text fields, in order, then OK. */
	private static Consumer<JDialog> enter(String... texts) {
		return d -> {
			List<JTextComponent> fields = all(d, JTextComponent.class);
			// Fields are filled by their depth-first index; a null skips its field.
			for (int m = 0; m < texts.length; m++)
				if (texts[m] != null)
					fields.get(m).setText(texts[m]);
			// Throws if the dialog has no button labelled OK.
			all(d, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		};
	}

	/** An answer: the named items chosen in the dialog's choices, in order; then the next answer. */
	private static Consumer<JDialog> choose(String[] names, Consumer<JDialog> then) {
		return d -> {
			List<JComboBox<?>> combos = new ArrayList<>();
			all(d, JComboBox.class).forEach(combos::add);
			// The m-th name picks, in the m-th combo box, the item whose toString equals it. Items
			// that are not IPyroObject are passed over.
			for (int m = 0; m < names.length; m++)
				for (int ix = 0; ix < combos.get(m).getItemCount(); ix++)
					if (combos.get(m).getItemAt(ix) instanceof IPyroObject obj && names[m].equals(obj.toString()))
						combos.get(m).setSelectedIndex(ix);
			then.accept(d);
		};
	}

	/** @return the components of the type in the container, depth first */
	private static <T> List<T> all(Container root, Class<T> type) {
		// Each component yields itself when it has the type, then its own descendants.
		return Arrays.stream(root.getComponents()).flatMap(c -> Stream.concat(Stream.of(c).filter(type::isInstance)
			.map(type::cast), c instanceof Container inner ? all(inner, type).stream() : Stream.empty())).toList();
	}

	/**
	 * Adds the objects and selects them in one undo session, as a user selects before acting.
	 */
	private void add(IPyroObject parent, IPyroObject... objs) {
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin("Add")) {
				AddTask.add(undo, parent, objs);
				SelectTask.select(undo, d_mod, List.of(objs));
			}
		});
	}

	private void addMesh(double x, double y, double z, int i, int j, int k) {
		add(d_mod.getGridManager(), new Grid("Mesh", new UnitPoint3D(0, 0, 0, Geometry.LU),
			new UnitPoint3D(x, y, z, Geometry.LU), i, j, k));
	}

	private String export() {
		FDSRenderer writer = FDS.newRenderer(d_mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
		FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
		writer.renderModel(out);
		return out.toString();
	}

	@Test
	void placesAVentInThePlaneEntered() throws Exception {
		// After the name and one skipped field come two corners, x,y,z each: (2,0,0) and (2,1.5,2)
		// give the vent XB 2,2,0,1.5,0,2.
		perform(Actions.ADD_VENT_ACTION, enter("Door", null, "2", "0", "0", "2", "1.5", "2"));
		assertTrue(export().contains("&VENT ID='Door', XB=2.0,2.0,0.0,1.5,0.0,2.0"), export());
	}

	@Test
	void placesASlabByItsOutlineAndThickness() throws Exception {
		// The four outline corners lie at z=3 and the thickness is 0.3, so the slab spans z 2.7 to
		// 3.0, below the outline.
		addMesh(4, 2, 4, 8, 4, 40);
		perform(Actions.ADD_SLAB_ACTION, enter("Floor2", null, "0", "0", "3", "4", "0", "3", "4", "2", "3", "0",
			"2", "3", "0.3"));
		assertTrue(export().contains("&OBST ID='Floor2', XB=0.0,4.0,0.0,2.0,2.7,3.0"), export());
	}

	@Test
	void placesAParticleLocation() throws Exception {
		perform(Actions.ADD_PART_LOC_ACTION, enter("Drop", null, "1", "2", "3"));
		// PART_ID='Water' is written though no particle was entered.
		assertTrue(export().contains("&INIT ID='Drop', PART_ID='Water', XYZ=1.0,2.0,3.0"), export());
	}

	@Test
	void placesHvacNodesADuctAndALeak() throws Exception {
		add(d_mod.getObstructions(), new Vent("VA", d_mod.getDefaultSurface(), new AARectangle(2, 3, 0, 0, 1, 1, false)),
			new Vent("VB", d_mod.getDefaultSurface(), new AARectangle(0, 4, 0, 0, 1, 1, false)));
		perform(Actions.ADD_HVAC_NODE_ACTION, enter("N1", null, "2", "0.5", "2.5"));
		// N2 is set by choosing vent VB rather than typing a point; the duct then takes N1 and N2,
		// an area of 0.04 and, after one skipped field, a length of 3.5.
		perform(Actions.ADD_HVAC_NODE_ACTION, choose(new String[] { "VB" }, enter("N2")));
		perform(Actions.ADD_HVAC_DUCT_ACTION, choose(new String[] { "N1", "N2" }, enter("D1", null, "0.04", null, "3.5")));
		// A single answer clicks the New button, chooses the two vents and types the leak area,
		// all in the HVAC dialog.
		perform(Actions.EDIT_HVAC, d -> {
			all(d, AbstractButton.class).stream().filter(b -> b.getText().startsWith("New")).findFirst().get().doClick();
			choose(new String[] { "VA", "VB" }, enter("0.001")).accept(d);
		});
		String fds = export();
		assertTrue(fds.contains("&HVAC ID='N1', TYPE_ID='NODE', XYZ=2.0,0.5,2.5, DUCT_ID='D1' /"), fds);
		assertTrue(fds.contains("&HVAC ID='N2', TYPE_ID='NODE', VENT_ID='VB', DUCT_ID='D1' /"), fds);
		assertTrue(fds.contains("&HVAC ID='D1', TYPE_ID='DUCT', NODE_ID='N1','N2', AREA=0.04, LENGTH=3.5 /"), fds);
		assertTrue(fds.contains("TYPE_ID='LEAK', VENT_ID='VA', VENT2_ID='VB', AREA=0.001 /"), fds);
	}

	@Test
	void convertsATurnedWallToTheCellsInsideIt() throws Exception {
		// Cells are 0.5 m on each axis. The 2×0.2×1 box is turned 45° about z and moved to
		// (2,2.1,0).
		addMesh(5, 5, 4, 10, 10, 8);
		Matrix4d turn = new Matrix4d();
		turn.rotZ(Math.PI / 4);
		turn.setTranslation(new Vector3d(2, 2.1, 0));
		Obstruction wall = new Obstruction("Wall", GeomNodeUtil.newNode(new AABoxGeom(new Point3d(-1, -0.1, 0),
			new Point3d(1, 0.1, 1)).transform(turn)), new Surface[] { d_mod.getDefaultSurface() });
		wall.setOptions(IObstruction.OPT_GEOM, true);
		add(d_mod.getObstructions(), wall);
		// The corner (-1,-0.1,1) turns to x=-0.7071+0.0707=-0.6364 and y=-0.7071-0.0707=-0.7778.
		// The move then gives 1.3636 and 1.3222.
		assertTrue(export().contains("&GEOM ID='Wall', SURF_ID='INERT',\n      VERTS=1.363603897,1.322182541,1.0,"), export());
		// GEOM output is turned off again before the wall is converted; enter() with no texts only
		// presses OK.
		wall.setOptions(IObstruction.OPT_GEOM, false);

		perform(Actions.RASTERIZE_OBJECTS_ACTION, enter());
		List<String> obsts = export().lines().filter(l -> l.startsWith("&OBST")).toList();
		// The wall covers three 0.5 m cells along its diagonal; the regex keeps only the XB field
		// of each OBST line.
		assertEquals(List.of("XB=1.5,2.0,1.5,2.0,0.0,1.0", "XB=2.0,2.5,2.0,2.5,0.0,1.0", "XB=2.5,3.0,2.5,3.0,0.0,1.0"),
			obsts.stream().map(l -> l.replaceAll(".*(XB=[^ ]*),.*", "$1")).toList());
	}

	@Test
	void writesAHalfTurnWithoutRoundingNoise() throws Exception {
		// With rotZ(PI), sine comes out near 1e-16 instead of 0, yet the box (0..2, 0..0.2) must
		// be written as exactly -2..0 and -0.2..0.
		Matrix4d halfTurn = new Matrix4d();
		halfTurn.rotZ(Math.PI);
		add(d_mod.getObstructions(), new Obstruction("Turned", GeomNodeUtil.newNode(new AABoxGeom(new Point3d(0, 0, 0),
			new Point3d(2, 0.2, 1)).transform(halfTurn)), new Surface[] { d_mod.getDefaultSurface() }));
		assertTrue(export().contains("&OBST ID='Turned', XB=-2.0,0.0,-0.2,0.0,0.0,1.0,"), export());
	}
}
