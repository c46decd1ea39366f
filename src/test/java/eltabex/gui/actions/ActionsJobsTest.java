/*
 * Runs jobs of Actions (and RemoveTagsAction) the way the running program does: on the shared
 * application's model, emptied before and after each test, with actions performed on the event
 * thread. A Swing Timer answers the modal dialogs they open, taking one queued Consumer per new
 * dialog. Each test adds objects in single undo steps, selects, performs an action, and checks the
 * model, the selection and usually what one undo restores. answering queues the answers before the
 * job runs and then asserts that every one was used.
 */
package eltabex.gui.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.ResetModelTask;
import eltabex.domain.IPyroObject;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.ResultsEmptyCondition;
import eltabex.domain.auditing.SurfaceCheckDesc;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.TagsUtil;
import eltabex.domain.tasks.AddTask;
import eltabex.gui.ReplaceDlg;
import eltabex.gui.geom.GroupChooserDlg;
import eltabex.gui.geom.MirrorDialog;
import eltabex.gui.geom.RotateDialog;
import eltabex.gui.geom.ScaleDialog;
import eltabex.gui.geom.TransformDialog;
import eltabex.gui.geom.TranslateDialog;
import eltabex.util.GeomUtil;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;

/**
 * The jobs that run only through Actions (and RemoveTagsAction), run as the program runs them: in
 * the running application, on its model emptied first, with the dialogs they show answered.
 */
class ActionsJobsTest {
	private PyroMod d_mod;
	/**
	 * Answers waiting for dialogs, taken in order; concurrent because tests queue them while the
	 * timer takes them.
	 */
	private final Deque<Consumer<JDialog>> d_answers = new ConcurrentLinkedDeque<>();
	/**
	 * Dialogs already given an answer; a dialog seen here again is still open after its answer.
	 */
	private final Set<Window> d_answered = new HashSet<>();
	/** Gives each modal dialog shown the next answer; closes any other, and any left open, so no test waits on one. */
	private final Timer d_answerer = new Timer(50, e -> {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog d && d.isShowing() && d.isModal()) {
				// A dialog still showing after its answer, or one arriving when no answer is
				// queued, is disposed, so each dialog gets at most one answer.
				if (!d_answered.add(d) || d_answers.isEmpty())
					d.dispose();
				else
					d_answers.poll().accept(d);
			}
	});

	@BeforeEach
	void emptyTheModel() {
		EltaBex.initSharedTestInstance();
		d_mod = EltaBex.getApp().getMediator();
		d_mod.getTaskManager().exec(new ResetModelTask(d_mod));
		// each tick is delivered, also while an answer waits in a dialog it opened
		d_answerer.setCoalesce(false);
		d_answerer.start();
	}

	/** The other tests of the running application find its model empty too. */
	@AfterEach
	void finish() {
		d_answerer.stop();
		d_mod.getTaskManager().exec(new ResetModelTask(d_mod));
	}

	private void add(IPyroObject parent, IPyroObject... objs) {
		// The task manager runs one undo session, so all the objects are added in a single step.
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin("Add")) {
				AddTask.add(undo, parent, objs);
			}
		});
	}

	/** A box 2 wide, 1 deep and high, at x0. */
	private Obstruction box(String name, double x0, Surface surf) {
		// Corners run from (x0, 0, 0) to (x0 + 2, 1, 1); a null surface means the model's default
		// one.
		return new Obstruction(name, GeomNodeUtil.newNode(new AABoxGeom(new Point3d(x0, 0, 0), new Point3d(x0 + 2, 1, 1))),
			new Surface[] { surf == null ? d_mod.getDefaultSurface() : surf });
	}

	private List<Obstruction> obstructions() {
		// Walks groups for obstructions at any depth, in the flatten order the tests compare
		// against, and snapshots them in an unmodifiable list.
		return List.copyOf(d_mod.getObstructions().flatten(Obstruction.class));
	}

	/** @return the first component of the type in the container, depth first */
	private static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			// A component of the type matches itself before its children are searched; returns
			// null when nothing matches.
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container inner ? find(inner, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Runs the job; the modal dialogs it shows get the answers, in turn. */
	@SafeVarargs
	private void answering(Runnable job, Consumer<JDialog>... answers) {
		// Answers are queued before the job starts, so the timer has them when the first dialog
		// opens; an answer left over means a dialog never appeared.
		d_answers.addAll(List.of(answers));
		job.run();
		assertTrue(d_answers.isEmpty(), "each dialog was shown");
	}

	/** Runs the action on the event thread, as the program does; its modal dialogs are answered there too. */
	private static void perform(Action action) {
		try {
			// Any exception thrown by the action arrives wrapped in InvocationTargetException and
			// fails the test as an AssertionError.
			SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
		} catch (InterruptedException | InvocationTargetException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean enabled(Action action) {
		return action.isEnabled();
	}

	/** Sets the dialog's values and presses its OK. */
	private static <D extends guiDialog> Consumer<JDialog> ok(Class<D> type, Consumer<D> values) {
		return d -> {
			values.accept(type.cast(d));
			// Values are set first, because clicking OK applies them and closes the dialog.
			type.cast(d).getButton(guiDialog.OK).doClick();
		};
	}

	/** Answers OK to a JOptionPane. */
	private static void okOption(JDialog d) {
		// Setting the pane's value closes the JOptionPane dialog with OK as its result.
		find(d.getContentPane(), JOptionPane.class).setValue(JOptionPane.OK_OPTION);
	}

	private static List<Double> corner(Obstruction o) {
		Point3d min = GeomUtil.getBounds(List.of(o)).getMin();
		// Rounds to six decimals, so a rotated corner such as 0.4999999999 compares equal to 0.5.
		return List.of(min.x, min.y, min.z).stream().map(v -> Math.round(v * 1e6) / 1e6).toList();
	}

	@Test
	void transformsCopyBesideTheOriginalsInOneUndoStep() {
		ModelComposite walls = new ModelComposite("Walls");
		Obstruction a = box("A", 0, null);
		add(d_mod.getObstructions(), walls);
		add(walls, a);
		// Translating by 3 with two copies puts corners at x = 3 and 6; mirroring the 0..2 box
		// about x = 4 puts its copy at 6..8; scaling by 2 about the centre (1, 0.5, 0.5) gives min
		// (-1, -0.5, -0.5); a 90° turn about z through that centre gives min (0.5, -0.5, 0).
		transform(Actions.TRANSLATE_ACTION, TranslateDialog.class, d -> d.setOffset(3, 0, 0), 2, 3, 0, 0, 6, 0, 0);
		transform(Actions.MIRROR_ACTION, MirrorDialog.class, d -> d.setPlane(0, true, 4), 1, 6, 0, 0);
		transform(Actions.SCALE_ACTION, ScaleDialog.class, d -> d.setFactors(2, 2, 2), 1, -1, -0.5, -0.5);
		transform(Actions.ROTATE_ACTION, RotateDialog.class, d -> d.setRotation(2, 90), 1, 0.5, -0.5, 0);
	}

	/** Copies the box at the origin (its group's only member) through the action; corners: those of the copies. */
	private <D extends TransformDialog> void transform(Action action, Class<D> type, Consumer<D> values, int copies,
		double... corners) {
		// The previous transform's copies were undone, so the original at the origin is again the
		// only obstruction.
		Obstruction a = obstructions().get(0);
		d_mod.getSelectionModel().setSelection(a);
		answering(() -> perform(action), ok(type, d -> {
			values.accept(d);
			d.setCopies(copies);
		}));
		List<Obstruction> objs = obstructions();
		// The original comes first, then the copies in the order their corners are given.
		List<List<Double>> expected = new ArrayList<>(List.of(List.of(0.0, 0.0, 0.0)));
		for (int i = 0; i < corners.length; i += 3)
			expected.add(List.of(corners[i], corners[i + 1], corners[i + 2]));
		assertEquals(expected, objs.stream().map(ActionsJobsTest::corner).toList(), action.getValue(Action.NAME).toString());
		// Copies land in the original's group, not at the top level.
		assertTrue(objs.stream().allMatch(o -> o.getParent() == a.getParent()));
		assertEquals(objs.size(), objs.stream().map(Obstruction::getName).distinct().count());
		// One undo removes every copy, so each transform must be a single step.
		d_mod.undoStack().undo();
		assertEquals(List.of(a), obstructions());
		assertEquals(List.of(0.0, 0.0, 0.0), corner(a));
	}

	@Test
	void cutCopyAndPasteRenameObjectsAndReplaceSurfaces() {
		Surface fire = new Surface("Fire");
		add(d_mod.getSurfaceMgr(), fire);
		add(d_mod.getObstructions(), box("A", 0, fire));
		List<IPyroObject> asked = new ArrayList<>();
		Actions.IPasteCallback replace = new Actions.APasteCallback() {
			@Override
			public Actions.PasteOverwrite getReplaceModelObject(IPyroObject existing, IPyroObject pasted) {
				asked.add(existing);
				return Actions.PasteOverwrite.REPLACE_EXISTING;
			}

			@Override
			public List<Reaction> getActiveReactions(Collection<Reaction> old, Map<Reaction, Actions.PasteCommand> pasted,
				List<Reaction> actives) {
				return actives;
			}
		};
		// The busy clipboard refuses contents, which lets the test check that a cut which cannot
		// copy deletes nothing.
		Clipboard clip = new Clipboard("test"), busy = new Clipboard("busy") {
			@Override
			public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
				throw new IllegalStateException("busy");
			}
		};
		d_mod.getSelectionModel().setSelection(obstructions());
		// The failed cut shows one dialog, which is just closed.
		answering(() -> Actions.doCut(d_mod, busy), JDialog::dispose);
		assertEquals(1, obstructions().size(), "not cut when not on the clipboard");
		Actions.doCut(d_mod, clip);
		assertTrue(obstructions().isEmpty());
		// Two pastes of the cut box give two obstructions; pasting the FDS text copy below adds
		// the third.
		Actions.doPaste(d_mod, clip, replace);
		Actions.doPaste(d_mod, clip, replace);
		// FDS text: the records of the selection, read back
		d_mod.getSelectionModel().setSelection(obstructions().get(0));
		Actions.doCopy(d_mod, clip, Actions.FDS_DATA_FLAVOR);
		Actions.doPaste(d_mod, clip, replace);
		// obstructions are renamed, and point at the model's equal surface, not at a copy of it
		List<Obstruction> pasted = obstructions();
		assertEquals(3, pasted.size());
		// The first paste keeps the name A; later pastes are renamed, so all three names differ.
		assertEquals("A", pasted.get(0).getName());
		assertEquals(3, pasted.stream().map(Obstruction::getName).distinct().count());
		// No replace prompt came up: the pasted surface equals the model's Fire, so the boxes
		// point at that instance.
		assertTrue(pasted.stream().allMatch(o -> o.getSurfaces()[0] == fire));
		assertTrue(asked.isEmpty());

		// surfaces are not renamed: asked, the pasted one replaces the model's where it is used
		d_mod.getSelectionModel().setSelection(fire);
		Actions.doCopy(d_mod, clip, Actions.PYRO_DATA_FLAVOR);
		// Pasting a surface whose name exists asks the callback, which chooses to replace the
		// model's surface.
		Actions.doPaste(d_mod, clip, replace);
		assertEquals(List.of(fire), asked);
		Surface newFire = d_mod.getSurfaceMgr().get("Fire");
		assertNotSame(fire, newFire);
		assertNull(fire.getParent());
		// The replaced surface leaves the model, and every box now points at the pasted one.
		assertTrue(obstructions().stream().allMatch(o -> o.getSurfaces()[0] == newFire));
	}

	@Test
	void deletingAUsedSurfacePointsItsUsersAtTheReplacementChosen() {
		Surface fire = new Surface("Fire"), wood = new Surface("Wood");
		add(d_mod.getSurfaceMgr(), fire, wood);
		Obstruction a = box("A", 0, fire), b = box("B", 3, fire);
		add(d_mod.getObstructions(), a, b);
		d_mod.getSelectionModel().setSelection(fire);
		answering(() -> perform(Actions.REMOVE_SELECTED_NODE_ACTION),
			ok(ReplaceDlg.class, d -> find(d.getDialogPane(), JComboBox.class).setSelectedItem(wood)));
		assertNull(fire.getParent());
		assertSame(wood, a.getSurfaces()[0]);
		assertSame(wood, b.getSurfaces()[0]);
		// the deleted surface leaves the selection, and Delete follows it
		assertTrue(d_mod.getSelectionModel().isEmpty());
		assertFalse(enabled(Actions.REMOVE_SELECTED_NODE_ACTION));
		d_mod.undoStack().undo();
		// Undo brings back the surface, its place in the selection and both boxes' references to
		// it.
		assertEquals(Set.of(fire), d_mod.getSelectionModel().getSelection());
		assertSame(d_mod.getSurfaceMgr(), fire.getParent());
		assertSame(fire, a.getSurfaces()[0]);
		assertSame(fire, b.getSurfaces()[0]);
	}

	private static List<String> items(JMenu menu) {
		// Every menu component is cast to JMenuItem, so the menus hold only items.
		return Arrays.stream(menu.getMenuComponents()).map(c -> ((JMenuItem) c).getText()).toList();
	}

	@Test
	void undoAndRedoListsHoldEveryStepAndEachEntryGoesThroughItself() {
		UndoActions.RecentUndosAction undos = new UndoActions.RecentUndosAction(d_mod);
		UndoActions.RecentRedosAction redos = new UndoActions.RecentRedosAction(d_mod);
		for (String name : List.of("A", "B", "C"))
			d_mod.getTaskManager().exec(() -> {
				try (UndoSession undo = d_mod.undoStack().begin(name)) {
					AddTask.add(undo, d_mod.getObstructions(), box(name, 0, null));
				}
			});
		// The lists run newest first: in the undo menu B sits at index 1 and A at index 2.
		assertEquals(List.of("B", "A"), items(undos.getMenu()).subList(1, 3));
		// Choosing entry A undoes every step down to and including A, so C, B and A are all
		// undone.
		perform(undos.getMenu().getItem(2).getAction());
		assertTrue(obstructions().isEmpty());
		assertEquals(List.of("B", "C"), items(redos.getMenu()).subList(1, 3));
		// Choosing entry B redoes A and then B, leaving C undone.
		perform(redos.getMenu().getItem(1).getAction());
		assertEquals(List.of("A", "B"), obstructions().stream().map(Obstruction::getName).toList());
	}

	@Test
	void aCutModelCheckIsPastedIntoModelChecks() {
		ModelCheck check = new ModelCheck("Burners", "", new ResultsEmptyCondition(), new SurfaceCheckDesc());
		add(d_mod.getModelCheckMgr(), check);
		d_mod.getSelectionModel().setSelection(check);
		perform(Actions.CUT_ACTION);
		assertTrue(d_mod.getModelCheckMgr().getMembers().isEmpty());
		// With nothing selected, the pasted check goes back into the model checks.
		perform(Actions.PASTE_ACTION);
		assertEquals(List.of("Burners"), d_mod.getModelCheckMgr().getMembers().stream().map(ModelCheck::getName).toList());
	}

	@Test
	void selectsByColorAndBimTypeFromASelectedGroup() {
		ModelComposite group = new ModelComposite("G");
		Obstruction inGroup = box("A", 0, null), elsewhere = box("B", 4, null);
		add(d_mod.getObstructions(), group, elsewhere);
		add(group, inGroup);
		// Each action, performed with the group selected, must select the group's member.
		for (guiAction action : List.<guiAction>of(Actions.SELECT_BY_COLOR_ACTION, Actions.SELECT_BY_BIM_TYPE_ACTION)) {
			d_mod.getSelectionModel().setSelection(group);
			assertTrue(action.isEnabled());
			perform(action);
			assertTrue(d_mod.getSelectionModel().getSelection().contains(inGroup), action.getName());
		}
		// The BIM-type pass selects only the group's member, since no object has a known BIM type.
		assertTrue(d_mod.getSelectionModel().getSelection().size() == 1, "no object has a known BIM type");
		d_mod.getSelectionModel().setSelection(group);
		// The colour pass also reaches the box outside the group, which has the same colour.
		perform(Actions.SELECT_BY_COLOR_ACTION);
		assertTrue(d_mod.getSelectionModel().getSelection().contains(elsewhere), "same colour elsewhere");
	}

	@Test
	void hidesShowsAndFilters() {
		Obstruction a = box("A", 0, null), b = box("B", 3, null);
		add(d_mod.getObstructions(), a, b);
		d_mod.getSelectionModel().setSelection(a);
		perform(Actions.HIDE_NODE_ACTION);
		assertEquals(List.of(false, true), List.of(a.isVisible(), b.isVisible()));
		perform(Actions.SHOW_NODE_ACTION);
		assertEquals(List.of(true, true), List.of(a.isVisible(), b.isVisible()));
		perform(Actions.HIDE_UNSELECTED_NODE_ACTION);
		assertEquals(List.of(true, false), List.of(a.isVisible(), b.isVisible()));
		perform(Actions.SHOW_ALL_NODES_ACTION);
		assertEquals(List.of(true, true), List.of(a.isVisible(), b.isVisible()));
		// Undoing Show All hides B again, so showing all is its own undo step.
		d_mod.undoStack().undo();
		assertFalse(b.isVisible());
	}

	@Test
	void addsAGroupInTheSelectedOneAndMovesObjectsToANewGroup() {
		ModelComposite walls = new ModelComposite("Walls");
		Obstruction a = box("A", 0, null);
		add(d_mod.getObstructions(), walls, a);
		d_mod.getSelectionModel().setSelection(walls);
		// Pressing OK without changes keeps the default name Group, and the new group is made
		// inside the selected Walls and then selected.
		answering(() -> perform(Actions.GLOBAL_ADD_GROUP_ACTION), ok(guiDialog.class, d -> { }));
		IPyroObject group = walls.getMembers().iterator().next();
		assertEquals("Group", ((ModelComposite) group).getName());
		assertEquals(Set.of(group), d_mod.getSelectionModel().getSelection());

		d_mod.getSelectionModel().setSelection(a);
		// The combo box picks Walls as the parent, the check box asks for a new group, and the
		// text field names it Inner.
		answering(() -> perform(Actions.CHANGE_GROUP), ok(GroupChooserDlg.class, d -> {
			find(d.getDialogPane(), JComboBox.class).setSelectedItem(walls);
			find(d.getDialogPane(), guiCheckBox.class).setSelected(true);
			find(d.getDialogPane(), guiTextField.class).setText("Inner");
		}));
		ModelComposite inner = (ModelComposite) a.getParent();
		assertEquals("Inner", inner.getName());
		assertSame(walls, inner.getParent());
		// One undo returns A to the top level and removes Inner, leaving only the earlier group in
		// Walls.
		d_mod.undoStack().undo();
		assertSame(d_mod.getObstructions(), a.getParent());
		assertEquals(List.of(group), List.copyOf(walls.getMembers()));
	}

	@Test
	void removesTagsFromTheSelection() {
		Obstruction a = box("A", 0, null), b = box("B", 3, null);
		add(d_mod.getObstructions(), a, b);
		// The tag text holds two tags separated by a space, walls and east.
		AddTagsAction.addTags(d_mod, List.<ITaggable>of(a, b), "walls east");
		d_mod.getSelectionModel().setSelection(a, b);
		assertTrue(enabled(Actions.REMOVE_TAGS_ACTION));
		answering(() -> perform(Actions.REMOVE_TAGS_ACTION),
			ok(guiDialog.class, d -> find(d.getDialogPane(), guiTextField.class).setText("east, north")));
		assertEquals(Set.of("walls"), TagsUtil.tagsToStrings(a.getTags()));
		assertEquals(Set.of("walls"), TagsUtil.tagsToStrings(b.getTags()));
		d_mod.undoStack().undo();
		assertEquals(Set.of("walls", "east"), TagsUtil.tagsToStrings(b.getTags()));
	}

	@Test
	void connectsTwoVentsWithAnHvacDuct() {
		Vent v1 = new Vent("V1", d_mod.getDefaultSurface(), new AARectangle()),
			v2 = new Vent("V2", d_mod.getDefaultSurface(), new AARectangle(2, 0, 3, 0, 4, 1, false));
		add(d_mod.getObstructions(), v1, v2);
		d_mod.getSelectionModel().setSelection(v1, v2);
		assertTrue(enabled(Actions.CONNECT_WITH_HVAC));
		// asked to make them HVAC vents; then the duct's editor opens, and is closed
		answering(() -> perform(Actions.CONNECT_WITH_HVAC), ActionsJobsTest::okOption, Window::dispose);
		HvacDuct duct = d_mod.getObstructions().flatten(HvacDuct.class).iterator().next();
		// The duct's nodes are tied to the vents in selection order.
		assertEquals(List.of(v1, v2), duct.getNodes().stream().map(HvacNode::getVent).toList());
		assertTrue(v1.getSurface().isPredefined(PredefSurf.HVAC) && v2.getSurface().isPredefined(PredefSurf.HVAC));
		assertEquals(Set.of(duct), d_mod.getSelectionModel().getSelection());
		d_mod.undoStack().undo();
		// Undo removes the duct's nodes and gives the vents their default surface back.
		assertTrue(d_mod.getObstructions().flatten(HvacNode.class).isEmpty());
		assertSame(d_mod.getDefaultSurface(), v1.getSurface());
	}
}
