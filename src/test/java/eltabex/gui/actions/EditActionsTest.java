/*
 * Tests editing jobs on the model that are called directly rather than through the application's
 * actions. They cover adding through a dialog, merging and exploding obstructions, tags, views and
 * section boxes, splitting and merging meshes, hiding, pasting with conflicts, deleting, and
 * building context-menu lists. Most tests build objects in the inherited d_mod and record each
 * change through add or run, so a later undo can check that the change is reversible. The tests of
 * tags and views use the running application's model instead, because the Action classes they call
 * take no model argument. That model is emptied at the start of each such test.
 */
package eltabex.gui.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.ModelTestBase;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagsUtil;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.ExplodeTask;
import eltabex.domain.tasks.FilterGeomTask;
import eltabex.domain.tasks.GroupGeomTask;
import eltabex.domain.view.View;
import eltabex.geom.Geometry;
import eltabex.gui.NewGroupDialog;
import eltabex.gui.ReplaceDlg;
import eltabex.gui.TagEditor;
import eltabex.gui.geom.GroupChooserDlg;
import eltabex.gui.geom.ModelObjectDialog;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;
import eltabex.util.Util;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitPoint3D;

/**
 * The editing jobs of the model that run outside Actions: adding an object through its dialog,
 * merging and exploding, tags, views and section boxes, splitting and merging meshes, hiding, and
 * pasting by the tree's rules. (Transforms, copy/cut/paste, deleting with a replacement and joining
 * vents with an HVAC duct run through Actions: ActionsJobsTest.)
 */
class EditActionsTest extends ModelTestBase {
	/**
	 * Starts the shared application once for the class, since appModel and the view and tag
	 * actions need EltaBex.getApp().
	 */
	@BeforeAll
	static void startApp() {
		EltaBex.initSharedTestInstance();
	}

	/** The running application's model, emptied. */
	private static PyroMod appModel() {
		PyroMod mod = EltaBex.getApp().getMediator();
		mod.resetModel(false);
		return mod;
	}

	/**
	 * Makes an axis-aligned unit cube from x0 to x0+1 in x and 0 to 1 in y and z. With no surfaces
	 * given it gets a one-element array holding the model's default surface.
	 */
	private Obstruction box(String name, double x0, Surface... surfs) {
		return new Obstruction(name,
			GeomNodeUtil.newNode(new AABoxGeom(new Point3d(x0, 0, 0), new Point3d(x0 + 1, 1, 1))),
			surfs.length == 0 ? new Surface[] { d_mod.getDefaultSurface() } : surfs);
	}

	/**
	 * Wraps AddTask.add in a step named "Add" and returns the same object, so a test can add and
	 * keep a reference in one line.
	 */
	private <T extends IPyroObject> T add(IPyroObject parent, T obj) {
		run("Add", undo -> AddTask.add(undo, parent, obj));
		return obj;
	}

	@Test
	void addsObstructionThroughItsDialog() {
		ModelComposite group = add(d_mod.getObstructions(), new ModelComposite("Walls"));
		Obstruction obst = box("Obstruction", 0);
		List<Obstruction> objs = List.of(obst);
		// In NEW mode with a group given, saving places the object in that group and selects it.
		// The undo below then leaves the group empty.
		ModelObjectDialog dlg = new ModelObjectDialog(null, d_mod, objs, group, ModelObjectDialog.NEW);
		dlg.doSaveValues(objs);
		assertSame(group, obst.getParent());
		assertEquals(Set.of(obst), Set.copyOf(d_mod.getSelectionModel().getSelection()));
		d_mod.undoStack().undo();
		assertTrue(group.getMembers().isEmpty());
		dlg.dispose();
	}

	@Test
	void mergesIntoCompositeAndExplodesKeepingFaceSurfaces() {
		Surface fire = add(d_mod.getSurfaceMgr(), new Surface("Fire"));
		Obstruction a = add(d_mod.getObstructions(), box("A", 0, fire));
		Obstruction b = add(d_mod.getObstructions(), box("B", 2));
		// Merging two boxes gives one obstruction with 12 faces, 6 from each box. It keeps a
		// surface per face in order: face 0 still has A's Fire and face 11 has B's default
		// surface.
		d_mod.getTaskManager().exec(new GroupGeomTask(d_mod, List.of(a, b), GroupGeomTask.ConvertType.OBSTRUCTION));
		Obstruction merged = (Obstruction) d_mod.getObstructions().getMembers().iterator().next();
		assertEquals(1, d_mod.getObstructions().getMembers().size());
		assertEquals(12, merged.getGeom().getNumPrims(1));
		assertSame(fire, merged.getSurfaces()[0]);
		assertSame(d_mod.getDefaultSurface(), merged.getSurfaces()[11]);

		// Exploding gives back two obstructions, each with its original one-surface array and each
		// with its own name.
		d_mod.getTaskManager().exec(new ExplodeTask(d_mod, List.of(merged)));
		List<Obstruction> parts = d_mod.getObstructions().flatten(Obstruction.class).stream().toList();
		assertEquals(2, parts.size());
		assertArrayEquals(new Surface[] { fire }, parts.get(0).getSurfaces());
		assertArrayEquals(new Surface[] { d_mod.getDefaultSurface() }, parts.get(1).getSurfaces());
		assertNotEquals(parts.get(0).getName(), parts.get(1).getName());
		// This undoes only the explode, which leaves the merged obstruction as the sole member.
		d_mod.undoStack().undo();
		assertEquals(List.of(merged), List.copyOf(d_mod.getObstructions().getMembers()));
	}

	@Test
	void groupDialogsOfferTheGroupsOfTheCategory() {
		ModelComposite walls = add(d_mod.getObstructions(), new ModelComposite("Walls"));
		ModelComposite inner = add(walls, new ModelComposite("Inner"));
		// The dialog starts with the given group as parent, and a new group made under the
		// obstructions is a ModelComposite.
		NewGroupDialog dlg = new NewGroupDialog(null, d_mod.getObstructions(), walls);
		assertSame(walls, dlg.getParentComposite());
		Composite<?> group = dlg.getParentComposite().newGroup(dlg.getCompositeDescription());
		assertInstanceOf(ModelComposite.class, group);
		dlg.dispose();

		// The chooser starts on the obstructions root, not on walls, with create-new off. Opening
		// it moves nothing, since inner is still under walls.
		GroupChooserDlg chooser = new GroupChooserDlg(null, d_mod.getObstructions(), d_mod.getObstructions(),
			List.of(walls));
		assertSame(d_mod.getObstructions(), chooser.getGroup());
		assertFalse(chooser.isCreateNew());
		chooser.dispose();
		assertSame(walls, inner.getParent());
	}

	@Test
	void editsAddsAndShowsTags() {
		PyroMod mod = appModel();
		Obstruction a = box("A", 0), b = box("B", 2);
		// Closing the undo step at the end of the try block is what records the two additions as
		// one step.
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Add")) {
				AddTask.add(undo, mod.getObstructions(), a, b);
			}
		});
		List<ITaggable> objs = List.of(a, b);
		// The string is split at commas and each tag is added to every object without removing
		// any. After the second call a has walls, east and fire, and b has only walls and east.
		AddTagsAction.addTags(mod, objs, "walls, east");
		AddTagsAction.addTags(mod, List.of(a), "fire");
		assertEquals(Set.of("walls", "east", "fire"), TagsUtil.tagsToStrings(a.getTags()));

		TagEditor editor = new TagEditor();
		// The editor shows only the tags common to all objects, so fire, which only a has, is left
		// out.
		editor.initTags(objs);
		assertEquals(Set.of("walls", "east"), TagsUtil.splitStrings(editor.getEditor().getText()));
		// Spaces also separate tags. Saving replaces only the common set, so east is swapped for
		// west on both objects and a keeps fire.
		editor.getEditor().setText("walls west");
		EditTagsAction.editTags(mod, objs, editor);
		assertEquals(Set.of("walls", "west", "fire"), TagsUtil.tagsToStrings(a.getTags()));
		assertEquals(Set.of("walls", "west"), TagsUtil.tagsToStrings(b.getTags()));

		Tag fire = mod.getTags().getNameToTagMap().get("fire");
		// With a tag selected the action is enabled, and it selects every object carrying that
		// tag, here only a.
		mod.getSelectionModel().setSelection(fire);
		ShowTaggedObjectsAction show = new ShowTaggedObjectsAction();
		show.updateEnabled();
		assertTrue(show.isEnabled());
		show.actionPerformed(null);
		assertEquals(Set.of(a), Set.copyOf(mod.getSelectionModel().getSelection()));
		// After these two undos a's tags are back to what they were before the edit.
		mod.undoStack().undo();
		mod.undoStack().undo();
		assertEquals(Set.of("walls", "east", "fire"), TagsUtil.tagsToStrings(a.getTags()));
	}

	@Test
	void addsViewsAndSectionBoxes() {
		PyroMod mod = appModel();
		Obstruction a = box("A", 3);
		mod.getTaskManager().exec(() -> {
			try (var undo = mod.undoStack().begin("Add")) {
				AddTask.add(undo, mod.getObstructions(), a);
			}
		});
		// Adding a view makes it the active view, puts it under the view manager and gives it a
		// camera.
		new ViewActions.AddViewAction(false).actionPerformed(null);
		View view = mod.getViews().getActiveView();
		assertSame(mod.getViews(), view.getParent());
		assertNotNull(view.get(View.PROP_CAMERA));

		ViewActions.ResetSectionBox reset = new ViewActions.ResetSectionBox(false);
		// There is no section box yet, so reset stays disabled.
		reset.updateEnabled(mod, null, true);
		assertFalse(reset.isEnabled());
		mod.getSelectionModel().setSelection(a);
		// The section box is fitted to the selection, so its min corner is a's corner at (3, 0,
		// 0).
		new ViewActions.AddSectionBox(true).actionPerformed(null);
		AABoxGeom box = view.get(ViewActions.PROP_SECTION_BOX).get();
		assertEquals(new Point3d(3, 0, 0), box.min);
		reset.updateEnabled(mod, null, true);
		assertTrue(reset.isEnabled());
		// Reset removes the property from the view rather than setting a default box.
		reset.actionPerformed(null);
		assertFalse(view.isDefined(ViewActions.PROP_SECTION_BOX));

		mod.getSelectionModel().setSelection(view);
		// The duplicate becomes the active view, and the second action below makes the selected
		// original active again.
		new ViewActions.DuplicateView().actionPerformed(null);
		assertEquals(2, mod.getViews().getMembers().size());
		assertNotSame(view, mod.getViews().getActiveView());
		ViewActions.SetActiveViewAction activate = new ViewActions.SetActiveViewAction();
		mod.getSelectionModel().setSelection(view);
		activate.updateEnabled(mod, null, true);
		activate.actionPerformed(null);
		assertSame(view, mod.getViews().getActiveView());
	}

	/**
	 * The x extent runs from x0 to x1 with i cells, and y and z each run from 0 to 1 with 4 cells.
	 */
	private Grid grid(String name, double x0, double x1, int i) {
		return new Grid(name, new UnitPoint3D(x0, 0, 0, Geometry.LU), new UnitPoint3D(x1, 1, 1, Geometry.LU), i, 4, 4);
	}

	@Test
	void splitsAndMergesMeshes() {
		Grid mesh = add(d_mod.getGridManager(), grid("Mesh", 0, 3, 5));
		// Splitting in two along x: the mesh has 5 cells over 3 units, each 0.6 wide. The parts
		// get 2 and 3 cells, so the first part ends at x = 2 × 0.6 = 1.2.
		run("Split", undo -> ActionsMesh.taskSplit(undo, d_mod, List.of(mesh), new int[] { 2, 1, 1 }));
		List<Grid> parts = List.copyOf(d_mod.getGridManager().flatten(Grid.class));
		assertEquals(2, parts.size());
		assertEquals(2, parts.get(0).getIJK()[0]);
		assertEquals(3, parts.get(1).getIJK()[0]);
		assertEquals(1.2, parts.get(0).getMaxPoint().getPoint3dValue(Geometry.LU).x, 1e-9);

		d_mod.getSelectionModel().setSelection(parts);
		assertTrue(ActionsMesh.MergeMeshAction.isMergeOptionAvailable(d_mod.getSelectionModel()));
		// merged only computes the joined mesh without adding it. It recovers 5 × 4 × 4 cells and
		// x max 3. The undo then takes back the split.
		Grid merged = ActionsMesh.merged(parts);
		assertArrayEquals(new int[] { 5, 4, 4 }, merged.getIJK());
		assertEquals(3, merged.getMaxPoint().getPoint3dValue(Geometry.LU).x, 1e-9);
		d_mod.undoStack().undo();
		assertEquals(List.of(mesh), List.copyOf(d_mod.getGridManager().getMembers()));
	}

	@Test
	void mergesOnlyMeshesThatFillABoxWithOneCellSize() {
		// Each case returns null: the second mesh has a different cell size (1/4 against 1/2), the
		// meshes overlap from 0.5 to 1, or a gap from 1 to 2 separates them.
		assertNull(ActionsMesh.merged(List.of(grid("A", 0, 1, 4), grid("B", 1, 2, 2))));
		assertNull(ActionsMesh.merged(List.of(grid("A", 0, 1, 4), grid("B", 0.5, 1.5, 4))));
		assertNull(ActionsMesh.merged(List.of(grid("A", 0, 1, 4), grid("B", 2, 3, 4))));
	}

	@Test
	void filtersToTheSelectedGeometry() {
		Obstruction a = add(d_mod.getObstructions(), box("A", 0));
		Obstruction b = add(d_mod.getObstructions(), box("B", 2));
		// Hides every object not in the list, here b, and one undo shows it again.
		run("Filter", undo -> FilterGeomTask.taskHideUnselected(undo, d_mod, List.of(a)));
		assertTrue(a.isVisible());
		assertFalse(b.isVisible());
		d_mod.undoStack().undo();
		assertTrue(b.isVisible());
	}

	@Test
	void pastedObjectsRenameOrReplaceByCategory() {
		Surface fire = add(d_mod.getSurfaceMgr(), new Surface("Fire"));
		Obstruction a = add(d_mod.getObstructions(), box("A", 0, fire));
		TVEntryPoint<IPyroObject> ep = TVEntryPoints.ep(a);
		Obstruction copy = box("A", 2);
		// A copy named like an existing obstruction conflicts with it. RENAME_NEW gives the pasted
		// copy a new name and leaves a's name alone.
		assertSame(d_mod.getObstructions(), ep.getCategoryRoot(d_mod, copy));
		assertSame(a, ep.getConflict(d_mod, d_mod.getObstructions(), copy));
		assertTrue(ep.canRename(d_mod, copy));
		run("Paste", undo -> ep.taskPaste(undo, d_mod, d_mod.getObstructions(), copy, a,
			TVEntryPoint.ConflictResolution.RENAME_NEW, d_mod.getDependencies()));
		assertNotEquals("A", copy.getName());

		// Same name but a different colour, so it does not count as equivalent to Fire. It cannot
		// be renamed and cannot be pasted among the obstructions.
		Surface pasted = new Surface("Fire", java.awt.Color.RED, null);
		assertFalse(ep.isEquivalent(d_mod, d_mod.getSurfaceMgr(), fire, pasted));
		assertFalse(ep.canRename(d_mod, pasted));
		assertFalse(ep.canPaste(d_mod, d_mod.getObstructions(), pasted));
		Object root = ep.getCategoryRoot(d_mod, pasted);
		assertSame(fire, ep.getConflict(d_mod, root, pasted));
		// Overwriting puts the pasted surface in Fire's place on every face that used it, here a's
		// first face, and detaches Fire from the model.
		run("Paste", undo -> ep.taskPaste(undo, d_mod, root, pasted, fire,
			TVEntryPoint.ConflictResolution.OVERWRITE_EXISTING, d_mod.getDependencies()));
		assertSame(pasted, a.getSurfaces()[0]);
		assertNull(fire.getParent());
	}

	@Test
	void deletesOnlyWhatTheUserMayWithAReplacementChosen() {
		Surface fire = add(d_mod.getSurfaceMgr(), new Surface("Fire"));
		// A user surface may be deleted. The surface manager and the default surface may not.
		assertTrue(Util.canDelete(d_mod, fire));
		assertFalse(Util.canDelete(d_mod, d_mod.getSurfaceMgr()));
		assertFalse(Util.canDelete(d_mod, d_mod.getDefaultSurface()));
		// The candidates include null. The first candidate, the default surface, is preselected
		// and remember starts off.
		ReplaceDlg<IPyroObject> dlg = new ReplaceDlg<>("Surfaces", fire,
			new java.util.LinkedHashSet<>(java.util.Arrays.asList(d_mod.getDefaultSurface(), null)));
		assertSame(d_mod.getDefaultSurface(), dlg.getReplacer());
		assertFalse(dlg.getRemember());
		dlg.dispose();
	}

	@Test
	void contextMenuListsEnabledActionsBetweenSeparators() {
		// finalizeList drops disabled actions, separators at either end and repeated separators,
		// and gives each remaining separator as null. Here that leaves on, null, on.
		ActionListBuilder list = new ActionListBuilder();
		Action on = new ViewActions.AddViewAction(false), off = new ViewActions.AddViewAction(false);
		off.setEnabled(false);
		list.addSeparator();
		list.add(on);
		list.add(off);
		list.addSeparator();
		list.addSeparator();
		list.add(on);
		list.addSeparator();
		assertEquals(java.util.Arrays.asList(on, null, on), list.finalizeList());
		// isExclusive holds when every object in the list is of the given class.
		assertTrue(Util.isExclusive(List.<IModelObj>of(box("A", 0)), Obstruction.class));
	}
}
