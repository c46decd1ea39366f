/*
 * Tests the model's geometry through the same edit path the program uses. Meshes, obstructions,
 * vents and holes are added in undo sessions and undone, an obstruction is converted to mesh
 * blocks and moved, open vents are placed on the outer faces of two joined meshes, and a
 * refinement zone splits a mesh. Transforms, boxes and unit conversions of the geometry and units
 * libraries are also checked directly. Each test gets a new model from ModelTestBase, and its
 * meshes span 1 in each direction with 10 by 10 by 10 cells.
 */
package eltabex.domain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.tasks.AddGridBoundaryVentsTask;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.RasterizeTask;
import eltabex.domain.tasks.SetObstGeomTask;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

class GeometryModelTest extends ModelTestBase {
	private static UnitPoint3D pt(double x, double y, double z) {
		return new UnitPoint3D(x, y, z, Geometry.LU);
	}

	private static IGeomNode box(double x0, double y0, double z0, double x1, double y1, double z1) {
		return GeomNodeUtil.newNode(new AABoxGeom(new Point3d(x0, y0, z0), new Point3d(x1, y1, z1)));
	}

	/**
	 * minMax holds the expected min x, y, z and then max x, y, z; each coordinate must match
	 * within 1e-9.
	 */
	private static void assertBounds(AABox box, double... minMax) {
		assertArrayEquals(new double[] {minMax[0], minMax[1], minMax[2]}, toArray(box.getMin()), 1e-9);
		assertArrayEquals(new double[] {minMax[3], minMax[4], minMax[5]}, toArray(box.getMax()), 1e-9);
	}

	private static double[] toArray(Point3d p) {
		return new double[] {p.x, p.y, p.z};
	}

	/**
	 * Adds a mesh from x0 to x1 in x and 0 to 1 in y and z, divided 10 by 10 by 10, in its own
	 * undo session, and returns it.
	 */
	private Grid addMesh(String name, double x0, double x1) {
		Grid grid = new Grid(name, pt(x0, 0, 0), pt(x1, 1, 1), 10, 10, 10);
		run("Add Mesh", undo -> AddTask.add(undo, d_mod.getGridManager(), grid));
		return grid;
	}

	@Test
	void meshAndModelObjectsAreAddedAndUndone() {
		Grid grid = addMesh("Mesh", 0, 1);
		Surface inert = d_mod.getDefaultSurface();
		Obstruction obst = new Obstruction("Obst", box(0.2, 0.2, 0, 0.5, 0.5, 0.3), new Surface[] {inert});
		Vent vent = new Vent("Vent", d_mod.getSurfaceMgr().get(PredefSurf.OPEN), new AARectangle());
		Hole hole = new Hole("Hole", box(0.3, 0.3, 0, 0.4, 0.4, 0.3));
		// All three are added in one session, so the single undo below removes them together.
		run("Add", undo -> AddTask.add(undo, d_mod.getObstructions(), obst, vent, hole));
		assertEquals(List.of(grid), List.copyOf(d_mod.getGridManager().flatten(Grid.class)));
		assertTrue(d_mod.getAllGeom().containsAll(List.of(obst, vent, hole)));
		assertSame(d_mod, hole.getDomain());
		d_mod.undoStack().undo();
		assertTrue(d_mod.getObstructions().getMembers().isEmpty());
		// Undo also detaches the obstruction from the model, so its domain is null again.
		assertNull(obst.getDomain());
	}

	@Test
	void obstructionIsConvertedToMeshBlocksAndMoved() {
		addMesh("Mesh", 0, 1);
		Obstruction obst = new Obstruction("Obst", box(0.22, 0.22, 0, 0.48, 0.48, 0.31),
			new Surface[] {d_mod.getDefaultSurface()});
		run("Add", undo -> AddTask.add(undo, d_mod.getObstructions(), obst));
		// Rasterizing puts the obstruction on the mesh's 0.1 cell lines: 0.22..0.48 becomes
		// 0.2..0.5 in x and y, and the z range 0..0.31 becomes 0..0.3.
		d_mod.getTaskManager().exec(new RasterizeTask(d_mod, List.of(obst), new RasterizationOptions()));
		// The task replaces the obstruction, so the blocks are read back as the first member of
		// the obstructions.
		Obstruction blocks = (Obstruction) d_mod.getObstructions().getMembers().iterator().next();
		assertBounds(blocks.getGeom().getBoundingBox(new AABox()), 0.2, 0.2, 0, 0.5, 0.5, 0.3);
		// Undo brings back the same object with its original bounds.
		d_mod.undoStack().undo();
		assertSame(obst, d_mod.getObstructions().getMembers().iterator().next());
		assertBounds(obst.getGeom().getBoundingBox(new AABox()), 0.22, 0.22, 0, 0.48, 0.48, 0.31);

		// Moves the obstruction by 1 in x through the task that sets geometry and keeps its
		// surfaces and colors; undo returns the old bounds.
		run("Move", undo -> SetObstGeomTask.setObstGeom(undo, obst,
			obst.getGeom().transform(TransformUtil.translate(1, 0, 0).getInfo()), obst.getSurfaces(), obst.getColors()));
		assertBounds(obst.getBounds(), 1.22, 0.22, 0, 1.48, 0.48, 0.31);
		d_mod.undoStack().undo();
		assertBounds(obst.getBounds(), 0.22, 0.22, 0, 0.48, 0.48, 0.31);
	}

	@Test
	void openBoundaryVentsCoverOnlyOuterFaces() {
		// The two meshes meet at x = 1.
		Grid left = addMesh("Left", 0, 1), right = addMesh("Right", 1, 2);
		List<Grid> grids = List.of(left, right);
		// The merged faces tell constructVents which faces the meshes share; vents are asked for
		// on every face direction.
		var merged = GridMergeUtil.mergeGrids(grids, List.of());
		var vents = GridUtil.constructVents(grids, merged.faces, d_mod.getSurfaceMgr().get(PredefSurf.OPEN),
			GridUtil.GridFace.values());
		run("Open", undo -> AddGridBoundaryVentsTask.addGridBoundaryVents(undo, d_mod, vents));
		// The vents are grouped under one composite, the first member of the obstructions, which
		// has 2 direct members.
		ModelComposite parent = (ModelComposite) d_mod.getObstructions().getMembers().iterator().next();
		assertEquals(2, parent.getMembers().size());
		// Two meshes of 6 faces each have 12 faces; the 2 faces at x = 1 are shared, which leaves
		// 10 outer faces, each with one vent.
		assertEquals(10, parent.flatten(Vent.class).size());
		for (Vent vent : parent.flatten(Vent.class)) {
			AABox b = vent.getBounds();
			// A vent on the shared face would be flat at x = 1.
			assertFalse(b.getMin().x == 1 && b.getMax().x == 1, "no vent on the shared face");
		}
	}

	@Test
	void refinementZoneSplitsAMeshUntilItIsRemoved() {
		addMesh("Mesh", 0, 1);
		// With no zone the refinement result is the mesh alone, one leaf.
		assertEquals(1, d_mod.getRefinementResults().streamLeaves().count());
		// The zone covers x from 0 to 0.5, half of the mesh, with amount X2.
		GridRefinement zone = new GridRefinement("Zone", pt(0, 0, 0), pt(0.5, 1, 1), GridRefinement.RefinementAmount.X2);
		run("Refine", undo -> AddTask.add(undo, d_mod.getGridManager(), zone));
		List<Grid> leaves = d_mod.getRefinementResults().streamLeaves().toList();
		assertEquals(2, leaves.size());
		long cells = leaves.stream().mapToLong(Grid::getCellCount).sum();
		// The refined half has 5 by 10 by 10 cells times 8, doubled in each of three directions,
		// which is 4000; the other half keeps 500; 4500 in all.
		assertEquals(5 * 10 * 10 * 8 + 5 * 10 * 10, cells);
		d_mod.undoStack().undo();
		assertEquals(1, d_mod.getRefinementResults().streamLeaves().count());
	}

	@Test
	void transformsAndBoxesComputeRealGeometry() {
		Point3d p = new Point3d(1, 0, 0);
		// A quarter turn about z takes (1,0,0) to (0,1,0).
		TransformUtil.rotate(0, 0, 1, Math.PI / 2).getInfo().getMatrix().transform(p);
		assertArrayEquals(new double[] {0, 1, 0}, toArray(p), 1e-9);
		// Mirroring in the plane x = 0 maps the box's x range 1..2 to -2..-1.
		IGeomNode mirrored = box(1, 0, 0, 2, 1, 1).transform(TransformUtil.mirror(new Plane3d(1, 0, 0, 0)).getInfo());
		assertBounds(mirrored.getBoundingBox(new AABox()), -2, 0, 0, -1, 1, 1);
		IGeomNode scaled = box(0, 0, 0, 1, 1, 1).transform(
			TransformUtil.translate(1, 1, 1).concatenate(TransformUtil.scale(2, 3, 4)).getInfo());
		assertBounds(scaled.getBoundingBox(new AABox()), 1, 1, 1, 3, 4, 5);
		// union takes the smallest mins (0,-1,0) and the largest maxes (3,1,4) of the two boxes.
		AABox union = box(0, 0, 0, 1, 1, 1).getBoundingBox(new AABox()).union(box(2, -1, 0, 3, 0, 4).getBoundingBox(new AABox()));
		assertBounds(union, 0, -1, 0, 3, 1, 4);
		// A box made with no points is not valid.
		assertFalse(new AABox().isValid());
	}

	@Test
	void unitsConvertBetweenScales() {
		// 20 °C is 293.15 K, which takes an offset and not only a factor; 500 g is 0.5 kg.
		assertEquals(293.15, new UnitDouble(20, SI.CELSIUS).getValue(SI.KELVIN), 1e-9);
		assertEquals(0.5, new UnitDouble(500, SI.GRAM).getValue(SI.KILOGRAM), 1e-12);
		// Converting a length to a time throws.
		assertThrows(IllegalArgumentException.class, () -> new UnitDouble(1, SI.METER).getValue(SI.SECOND));
		// Read back in SI.METER, the point keeps 1, 2, 3 exactly, with zero tolerance.
		Point3d p = pt(1, 2, 3).getPoint3dValue(SI.METER);
		assertArrayEquals(new double[] {1, 2, 3}, toArray(p), 0);
	}
}
