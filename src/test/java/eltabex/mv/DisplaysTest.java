/*
 * Checks that a ModelView over the shared model keeps its 3D scene in step with the model. The
 * helpers find mesh, geometry and text displays in the scene by the identity of their source
 * object, and return null once one is gone. Each test changes the model through run steps (add,
 * edit, select, hide, disable, delete, undo) or through the view's filters, then checks the faces,
 * visibility, bounds, parents and label positions of the displays. One test reads a legacy filter
 * object back as the current type.
 */
package eltabex.mv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EnumSet;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.DeleteTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetEnabledSomeObjsTask;
import eltabex.domain.tasks.SetObstGeomTask;
import eltabex.domain.tasks.ShowSomeGeomTask;
import eltabex.geom.Geometry;
import eltabex.mv.ModelView.Filter;
import eltabex.mv.ModelView.ModelViewFilterProps;
import eltabex.mv.displays.GridDisplay;
import eltabex.mv.displays.GridRenderer;
import eltabex.mv.displays.TextDisplay;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.GeomDisplay;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.text.IDisplayableTextSrc;
import thunderheadeng.scene3d.text.ListTextSrc;
import thunderheadeng.scene3d.text.RenderString;
import thunderheadeng.units.UnitPoint3D;

class DisplaysTest extends ModelTestBase {
	/** An obstruction labelled with its name at the top centre of its display. */
	private static class Labelled extends Obstruction implements IDisplayableTextSrc {
		private static final long serialVersionUID = 1L;

		Labelled(String name, IGeomNode geom, Surface surf) {
			super(name, geom, new Surface[] {surf});
		}

		@Override
		public List<RenderString> getStrings(IDisplayProps drawProps, Object3D geomRender) {
			AABox b = geomRender.getBoundingBox();
			// For a box from 0 to 1 on each axis this gives (0.5, 0.5, 1).
			Point3d top = new Point3d((b.getMin().x + b.getMax().x) / 2, (b.getMin().y + b.getMax().y) / 2, b.getMax().z);
			return List.of(new RenderString(getName(), top));
		}
	}

	/**
	 * Built before any object exists, so every display the tests find must come from model changes
	 * made afterwards.
	 */
	private final ModelView d_mv = new ModelView(d_mod);

	private static IGeomNode box(double x0, double y0, double z0, double x1, double y1, double z1) {
		return GeomNodeUtil.newNode(new AABoxGeom(new Point3d(x0, y0, z0), new Point3d(x1, y1, z1)));
	}

	private static UnitPoint3D pt(double x, double y, double z) {
		return new UnitPoint3D(x, y, z, Geometry.LU);
	}

	private static void assertBounds(AABox box, double... minMax) {
		Point3d min = box.getMin(), max = box.getMax();
		// Compares the min corner and then the max corner with a tolerance of 1e-9.
		assertArrayEquals(minMax, new double[] {min.x, min.y, min.z, max.x, max.y, max.z}, 1e-9);
	}

	private Grid addMesh(String name, double x0, double x1) {
		// Spans x0 to x1 in x and 0 to 1 in y and z, with 10 cells on each axis.
		Grid grid = new Grid(name, pt(x0, 0, 0), pt(x1, 1, 1), 10, 10, 10);
		run("Add Mesh", undo -> AddTask.add(undo, d_mod.getGridManager(), grid));
		return grid;
	}

	private <T> List<T> scene(Class<T> type) {
		return d_mv.getScene().getRenderableObjects().stream().filter(type::isInstance).map(type::cast).toList();
	}

	private GridDisplay display(Grid grid) {
		// Returns null when no renderer holds a display for the grid, which lets tests assert
		// removal.
		return scene(GridRenderer.class).stream().flatMap(r -> r.getDisplays().stream())
			.filter(d -> d.getObject() == grid).findFirst().orElse(null);
	}

	private GeomDisplay geom(Object src) {
		return scene(GeomDisplay.class).stream().filter(d -> d.getGeomSource() == src).findFirst().orElse(null);
	}

	private TextDisplay label(Object src) {
		return scene(TextDisplay.class).stream().filter(d -> d.getTextSource() == src).findFirst().orElse(null);
	}

	@Test
	void meshDisplayFollowsAddChangeAndRemove() {
		Grid grid = addMesh("Mesh", 0, 1);
		GridDisplay gd = display(grid);
		assertTrue(gd.isOutlineVisible() && gd.isBoundaryVisible() && gd.isMeshVisible());
		// A lone mesh shows all six of its boundary faces.
		assertEquals(6, gd.getFaces().size());

		run("Edit Mesh", undo -> {
			// The grid is recorded in the undo step before its bounds change.
			undo.insertUndoEntry_restore(grid);
			grid.setBounds(pt(2, 0, 0), pt(3, 1, 1));
		});
		// An edit updates the existing display rather than replacing it.
		assertSame(gd, display(grid));
		// The new bounds run from 2 to 3, so a face with plane 0 is expected at value 3.
		assertTrue(gd.getFaces().stream().anyMatch(f -> f.d_plane == 0 && f.d_planeVal == 3));

		run("Select", undo -> SelectTask.select(undo, d_mod, grid));
		run("Hide", undo -> ShowSomeGeomTask.taskSetVisibility(undo, d_mod, List.of(grid), false));
		assertTrue(gd.isSelected());
		// Selection stays after hiding, while all three parts are hidden.
		assertFalse(gd.isOutlineVisible() || gd.isBoundaryVisible() || gd.isMeshVisible());

		run("Delete", undo -> DeleteTask.delete(undo, List.of(grid)));
		assertNull(display(grid));
		// Undoing the delete brings a display back.
		d_mod.undoStack().undo();
		assertNotNull(display(grid));
	}

	@Test
	void touchingMeshesShareNoBoundaryFaceWhileEnabled() {
		Grid left = addMesh("Left", 0, 1);
		Grid right = addMesh("Right", 1, 2);
		// The meshes touch at x = 1, so each drops that shared face: 6 - 1 = 5.
		assertEquals(5, display(left).getFaces().size());
		assertEquals(5, display(right).getFaces().size());

		run("Disable", undo -> SetEnabledSomeObjsTask.setEnabledSomeObjs(undo, d_mod, List.of(right), false));
		// With the right mesh disabled, the left one shows its shared face again.
		assertEquals(6, display(left).getFaces().size());
		assertFalse(display(right).isOutlineVisible());
	}

	@Test
	void labelsFollowTheirObjects() {
		Labelled obst = new Labelled("Obst", box(0, 0, 0, 1, 1, 1), d_mod.getDefaultSurface());
		run("Add", undo -> AddTask.add(undo, d_mod.getObstructions(), obst));
		GeomDisplay geom = geom(obst);
		// The label is parented to the obstruction's own geometry display.
		assertSame(geom, label(obst).getParent());
		assertEquals(new Point3d(0.5, 0.5, 1), label(obst).getStrings().get(0).position());

		// Moving 2 along x takes the label from (0.5, 0.5, 1) to (2.5, 0.5, 1) on the same
		// display.
		run("Move", undo -> SetObstGeomTask.setObstGeom(undo, obst,
			obst.getGeom().transform(TransformUtil.translate(2, 0, 0).getInfo()), obst.getSurfaces(), obst.getColors()));
		assertSame(geom, label(obst).getParent());
		assertEquals(new Point3d(2.5, 0.5, 1), label(obst).getStrings().get(0).position());

		// Showing every filter but OBSTRUCTIONS hides both the block and its label.
		d_mv.setModelViewFilters(new ModelViewFilterProps(EnumSet.complementOf(EnumSet.of(Filter.OBSTRUCTIONS))));
		assertFalse(geom.isVisible() || label(obst).isVisible());
		// Leaving out only LABELS hides the label while keeping the block.
		d_mv.setModelViewFilters(new ModelViewFilterProps(EnumSet.complementOf(EnumSet.of(Filter.LABELS))));
		assertTrue(geom.isVisible());
		assertFalse(label(obst).isVisible());

		ListTextSrc tool = new ListTextSrc(List.of(new RenderString("1.0 m", new Point3d())));
		// A text source that is not a model object gets a label with no parent, and its removed
		// event drops that label.
		d_mod.getEvents().added(tool);
		assertNull(label(tool).getParent());
		d_mod.getEvents().removed(tool);
		assertNull(label(tool));

		run("Delete", undo -> DeleteTask.delete(undo, List.of(obst)));
		assertNull(label(obst));
		assertNull(geom(obst));
	}

	@Test
	void hidingDevicesHidesThem() {
		// The default location is expected to give a visible device display.
		GasPointMeasurer tc = new GasPointMeasurer("TC", Quantity.TEMPERATURE, new FreePointLoc());
		run("Add", undo -> AddTask.add(undo, d_mod.getDevices(), tc));
		assertTrue(geom(tc).isVisible());
		d_mv.setModelViewFilters(new ModelViewFilterProps(EnumSet.complementOf(EnumSet.of(Filter.DEVICES))));
		assertFalse(geom(tc).isVisible());
	}

	@Test
	void oldViewFiltersOpenAsTheCurrentOnes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Written with the legacy class, then read back and cast to the current
			// ModelViewFilterProps.
			out.writeObject(new eltabex.legacy.v154.mv.ModelView.ModelViewFilterProps());
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			ModelViewFilterProps read = (ModelViewFilterProps) in.readObject();
			for (Filter filter : Filter.values())
				assertEquals(ModelViewFilterProps.DEFAULT.isShown(filter), read.isShown(filter), filter.name());
		}
	}

	@Test
	void filtersHideKindsAndPreviewDrawsBlocksOfTheMeshes() {
		Grid grid = addMesh("Mesh", 0, 1);
		// Inside the 0.1-cell mesh, the box runs from 0.22 to 0.48 in x and y and from 0 to 0.31
		// in z.
		Obstruction obst = new Obstruction("Obst", box(0.22, 0.22, 0, 0.48, 0.48, 0.31),
			new Surface[] {d_mod.getDefaultSurface()});
		run("Add", undo -> AddTask.add(undo, d_mod.getObstructions(), obst));
		GeomDisplay geom = geom(obst);

		d_mv.setModelViewFilters(new ModelViewFilterProps(EnumSet.of(Filter.FDSPREVIEW, Filter.OBSTRUCTIONS)));
		assertTrue(geom.isVisible());
		// The preview moves each face to its nearest cell boundary: 0.22 to 0.2, 0.48 to 0.5, 0.31
		// to 0.3.
		assertBounds(geom.getBoundingBox(), 0.2, 0.2, 0, 0.5, 0.5, 0.3);
		run("Coarser Mesh", undo -> {
			undo.insertUndoEntry_restore(grid);
			grid.setIJK(5, 5, 5);
		});
		// With 0.2 cells, 0.48 goes to 0.4 (0.08 away rather than 0.12) and 0.31 goes to 0.4 (0.09
		// rather than 0.11).
		assertBounds(geom.getBoundingBox(), 0.2, 0.2, 0, 0.4, 0.4, 0.4);

		d_mv.setModelViewFilters(new ModelViewFilterProps(EnumSet.noneOf(Filter.class)));
		assertFalse(geom.isVisible());
		// With no filters the block is hidden and its box returns to the exact corners.
		assertBounds(geom.getBoundingBox(), 0.22, 0.22, 0, 0.48, 0.48, 0.31);
	}
}
