/*
 * Tests how surfaces and appearances follow deletion, replacement and edits. Dependents are
 * pointed at a replacement before the object is deleted, in the same undo session, so one undo
 * restores both the reference and the object. The tests also check which objects may replace an
 * appearance, and that a change to an appearance is reported as a change of the surfaces that use
 * it.
 */
package eltabex.domain.boundcond.surf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.domain.IPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.tags.Tag;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.util.LinkedIdentityHashSet;

class SurfaceTest extends ModelTestBase {
	/** Deletes the object after pointing each of its dependents at the replacement. */
	private void deleteWithReplacement(IPyroObject obj, IPyroObject repl) {
		DepSnapshot ds = d_mod.getDependencies();
		run("Delete", undo -> {
			// The dependents are copied so the loop walks a fixed list while references are
			// replaced.
			for (Dependency dep : List.copyOf(ds.getDependents(obj)))
				DependencyTasks.replaceRef(undo, ds, dep.source, obj, repl);
			// The replacements and the deletion share the session, so one undo reverses both.
			Tasks.taskDelete(undo, List.of(obj));
		});
	}

	@Test
	void surfaceKeepsValidAppearanceThroughReplaceAndDelete() {
		Material brick = new Material("Brick", new MatAttrs()), stone = new Material("Stone", new MatAttrs());
		Surface wall = new Surface("Wall", Color.RED, brick);
		run("Add", undo -> {
			AddTask.add(undo, d_mod.getAppearances(), brick, stone);
			AddTask.add(undo, d_mod.getSurfaceMgr(), wall);
		});
		// Only appearances that some surface uses count as in use, so stone is not in the set.
		assertEquals(Set.of(brick), d_mod.getInUseAppearances());

		deleteWithReplacement(brick, stone);
		assertSame(stone, wall.getAppearance());
		assertFalse(d_mod.getAppearances().getMembers().contains(brick));
		// A null replacement leaves the surface with no appearance.
		deleteWithReplacement(stone, null);
		assertNull(wall.getAppearance());
		// Two undos reverse the two deletions, newest first, which brings back brick as the wall's
		// appearance and both materials.
		d_mod.undoStack().undo();
		d_mod.undoStack().undo();
		assertSame(brick, wall.getAppearance());
		assertTrue(d_mod.getAppearances().getMembers().containsAll(List.of(brick, stone)));
	}

	@Test
	void deletedSurfaceIsReplacedOnObstructionFaces() {
		Surface fire = new Surface("Fire");
		Obstruction obst = new Obstruction("Obst",
			GeomNodeUtil.newNode(new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1))), new Surface[] {fire});
		run("Add", undo -> {
			AddTask.add(undo, d_mod.getSurfaceMgr(), fire);
			AddTask.add(undo, d_mod.getObstructions(), obst);
		});
		// The obstruction's single face surface is replaced by the default surface.
		deleteWithReplacement(fire, d_mod.getDefaultSurface());
		assertEquals(List.of(d_mod.getDefaultSurface()), Arrays.asList(obst.getSurfaces()));
		d_mod.undoStack().undo();
		assertSame(fire, obst.getSurfaces()[0]);
	}

	@Test
	void onlyAppearancesMayReplaceAnAppearance() {
		Material brick = new Material("Brick", new MatAttrs());
		Surface wall = new Surface("Wall", Color.RED, brick);
		// An identity-based set that keeps insertion order; null is one of the options.
		Set<IPyroObject> options = new LinkedIdentityHashSet<>(
			Arrays.asList(new Material("Stone", new MatAttrs()), new Tag("t"), wall, null));
		wall.removeInvalidReplacements(brick, options);
		// Only Stone and null remain: the tag and the wall itself are removed.
		assertEquals(2, options.size());
		assertTrue(options.stream().allMatch(o -> o == null || o instanceof Material));
	}

	@Test
	void appearanceEditIsSeenAsASurfaceChange() {
		Material brick = new Material("Brick", new MatAttrs());
		Surface wall = new Surface("Wall", Color.RED, brick);
		run("Add", undo -> {
			AddTask.add(undo, d_mod.getAppearances(), brick);
			AddTask.add(undo, d_mod.getSurfaceMgr(), wall);
		});
		List<Object> changed = new ArrayList<>();
		// Collects every Surface that the model reports as changed.
		d_mod.getEvents().addObserver(events -> changed.addAll(events.getEvents(Surface.class).getChangedObjs()));
		// Changing brick's attributes is reported as a change of wall, the surface that uses it,
		// and of nothing else.
		brick.setAttributes(new MatAttrs().applyColorToDiffuseAndOpacity(Color.BLUE));
		assertEquals(List.of(wall), changed);
		changed.clear();
		// Selection also raises events, but it must not report the surface as changed.
		d_mod.getSelectionModel().select(brick);
		assertTrue(changed.isEmpty(), "selecting the appearance does not change the surface");
	}
}
