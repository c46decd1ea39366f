/*
 * Runs model tasks on the model's tag list through the base class's run and checks each one
 * against undo and redo. The tests cover add, delete, reorder, sort, rename with automatic
 * renaming, tagging and untagging objects, repairing the dependents of a deleted tag, selection
 * events, and write protection. Thing is a small taggable object that hands dependency snapshots
 * and replacements to the static helpers of ITaggable.
 */
package eltabex.domain.tasks;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.ModelTestBase;
import eltabex.PyroMod;
import eltabex.WriteProtect;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.tags.TagsUtil;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashSet;

class ModelTasksTest extends ModelTestBase {
	/** A model object that can carry tags. */
	static class Thing extends NamedPyroObject implements ITaggable {
		private static final long serialVersionUID = 1L;
		/**
		 * getTags returns the stored set itself, and setTags replaces the whole set.
		 */
		private Set<Tag> d_tags = Set.of();

		Thing(String name) {
			super(name);
		}

		@Override
		public Set<Tag> getTags() {
			return d_tags;
		}

		@Override
		public void setTags(Set<Tag> tags) {
			d_tags = tags;
		}

		@Override
		public void takeDepSnapshot(DepList deps) {
			// Records a dependency from this object on each of its tags, which the deletion test
			// reads back from the snapshot.
			ITaggable.addTagsToDepSnapshot(this, deps);
		}

		@Override
		public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
			ITaggable.removeInvalidTagReplacements(old, objs);
		}

		@Override
		public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
			ITaggable.taskReplaceTagDep(undo, old, replacement, this);
		}
	}

	/**
	 * Read while the test object is built, so it needs d_mod to be set already by the base class.
	 */
	private final TagRoot d_tags = d_mod.getTags();

	private List<String> tagNames() {
		return d_tags.getMembers().stream().map(Tag::getName).toList();
	}

	@Test
	void addAndDeleteAreUndoneAndRedone() {
		List<Object> added = new ArrayList<>();
		// The observer collects added tags in the order the events report them, which the
		// assertion expects to be a, b, c.
		d_mod.getEvents().addObserver(events -> added.addAll(events.getEvents(Tag.class).getAddedObjs()));
		Tag a = new Tag("a"), b = new Tag("b"), c = new Tag("c");
		run("Add", undo -> AddTask.add(undo, d_tags, a, b, c));
		assertEquals(List.of("a", "b", "c"), tagNames());
		assertEquals(List.of(a, b, c), added);
		assertSame(d_mod, b.getDomain());
		// Deleting b detaches it from the model, so its domain becomes null.
		run("Delete", undo -> Tasks.taskDelete(undo, List.of(b)));
		assertEquals(List.of("a", "c"), tagNames());
		assertNull(b.getDomain());
		d_mod.undoStack().undo();
		assertEquals(List.of("a", "b", "c"), tagNames());
		d_mod.undoStack().undo();
		assertTrue(tagNames().isEmpty());
		// After both undos, the next redo is named after the Add session.
		assertEquals("Redo Add", d_mod.undoStack().getRedoName(true));
		d_mod.undoStack().redo();
		d_mod.undoStack().redo();
		assertEquals(List.of("a", "c"), tagNames());
	}

	@Test
	void reorderAndSortAreUndone() {
		run("Add", undo -> AddTask.add(undo, d_tags, new Tag("b"), new Tag("c"), new Tag("a")));
		Tag a = d_tags.getNameToTagMap().get("a");
		// Moving a, which is last in b, c, a, to index 0 gives a, b, c.
		run("Move", undo -> ReorderObjectsTask.reorderObjects(undo, d_tags, 0, List.of(a)));
		assertEquals(List.of("a", "b", "c"), tagNames());
		d_mod.undoStack().undo();
		assertEquals(List.of("b", "c", "a"), tagNames());
		run("Sort", undo -> SortByNameTask.sortByName(undo, d_tags));
		assertEquals(List.of("a", "b", "c"), tagNames());
		d_mod.undoStack().undo();
		assertEquals(List.of("b", "c", "a"), tagNames());
	}

	@Test
	void renameIsUndoneAndNameConflictsAreResolved() {
		Tag tag = new Tag("old");
		run("Add", undo -> AddTask.add(undo, d_tags, tag));
		run("Rename", undo -> SetNameTask.setName(undo, tag, "new"));
		assertEquals("new", tag.getName());
		d_mod.undoStack().undo();
		assertEquals("old", tag.getName());
		d_mod.undoStack().redo();
		Tag twin = new Tag("new");
		// The clashing name is changed on add, so two distinct names remain.
		run("Add", undo -> AddTask.addAutoRename(undo, d_tags, List.of(twin)));
		assertNotEquals("new", twin.getName());
		assertEquals(2, Set.copyOf(tagNames()).size());
	}

	@Test
	void tagsAreAddedAndRemovedWithUndo() {
		Thing thing = new Thing("thing");
		run("Tag", undo -> {
			// The text is split at commas and semicolons. The assertions show that "Red" and "red"
			// become a single tag named red, so only red and blue are created.
			Set<Tag> tags = TagsUtil.taskAddRequiredTags(undo, d_tags, TagsUtil.splitStrings("Red, blue;red"));
			TagsUtil.taskAddRemoveTags(undo, List.of(thing), tags, Set.of());
		});
		assertEquals(List.of("red", "blue"), tagNames());
		assertEquals(Set.of("red", "blue"), TagsUtil.tagsToStrings(thing.getTags()));
		Tag red = d_tags.getNameToTagMap().get("red");
		run("Untag", undo -> TagsUtil.taskAddRemoveTags(undo, List.of(thing), Set.of(), Set.of(red)));
		assertEquals(Set.of("blue"), TagsUtil.tagsToStrings(thing.getTags()));
		d_mod.undoStack().undo();
		assertTrue(thing.getTags().contains(red));
		// The second undo reverses the whole Tag session, removing the tags it created as well as
		// the tagging.
		d_mod.undoStack().undo();
		assertTrue(thing.getTags().isEmpty());
		assertTrue(tagNames().isEmpty());
	}

	@Test
	void deletingATagRepairsItsDependents() {
		Thing thing = new Thing("thing");
		Composite<Thing> group = new Composite<>("group");
		group.add(thing);
		Tag red = new Tag("red"), blue = new Tag("blue");
		run("Add", undo -> AddTask.add(undo, d_tags, red, blue));
		// Set directly, outside a task, so only the deletion below is on the undo stack.
		thing.setTags(new LinkedIdentityHashSet<>(List.of(red, blue)));
		DepSnapshot ds = new DepSnapshot();
		ds.takeSnapshot(group);
		run("Delete", undo -> {
			// The dependents are copied first because replaceRef changes the snapshot, which is
			// left with no dependents of red.
			for (Dependency dep : List.copyOf(ds.getDependents(red)))
				DependencyTasks.replaceRef(undo, ds, dep.source, red, null);
			Tasks.taskDelete(undo, List.of(red));
		});
		assertEquals(List.of(blue), List.copyOf(thing.getTags()));
		assertTrue(ds.getDependents(red).isEmpty());
		d_mod.undoStack().undo();
		assertEquals(List.of(red, blue), List.copyOf(thing.getTags()));
		assertEquals(List.of("red", "blue"), tagNames());
	}

	@Test
	void selectionCoversMembersFiresEventsAndIsUndone() {
		Tag a = new Tag("a"), b = new Tag("b");
		run("Add", undo -> AddTask.add(undo, d_tags, a, b));
		List<Object> selEvents = new ArrayList<>();
		d_mod.getEvents().addObserver(events -> selEvents.addAll(events.getEvents(Object.class).getChangedObjs(PyroMod.EVT_SEL)));
		// Selecting the tag root also selects its members, and one event lists the root, a and b
		// in that order.
		run("Select", undo -> SelectTask.select(undo, d_mod, d_tags));
		assertTrue(d_mod.getSelectionModel().isSelected(b));
		assertEquals(List.of(d_tags, a, b), selEvents);
		run("Select", undo -> SelectTask.select(undo, d_mod, a));
		assertFalse(d_mod.getSelectionModel().isSelected(b));
		assertEquals(List.of(a), List.copyOf(d_mod.getSelectionModel().getSelected(Tag.class)));
		d_mod.undoStack().undo();
		// Undo restores the earlier selection, which holds only the root.
		assertEquals(List.of(d_tags), List.copyOf(d_mod.getSelectionModel().getSelection()));
		run("Delete", undo -> Tasks.taskDelete(undo, List.of(b)));
		// Deleting b also takes it out of the selection.
		assertFalse(d_mod.getSelectionModel().isSelected(b));
	}

	@Test
	void writeProtectedModelRefusesTasks() throws Exception {
		// Needed before protection, because the refused task shows a dialog.
		EltaBex.initSharedTestInstance();
		WriteProtect.addProtection(d_mod, null);
		// Every 100 ms the timer disposes any dialog that is showing, so the refused task does not
		// wait for input.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing())
					d.dispose();
		});
		closer.start();
		// Runs on the event thread, where the dialog is shown and where the timer can close it.
		SwingUtilities.invokeAndWait(() -> run("Add", undo -> AddTask.add(undo, d_tags, new Tag("a"))));
		closer.stop();
		assertTrue(tagNames().isEmpty());
		// A refused task leaves no undo entry.
		assertFalse(d_mod.undoStack().canUndo());
		WriteProtect.removeProtection(d_mod);
		run("Add", undo -> AddTask.add(undo, d_tags, new Tag("a")));
		assertEquals(List.of("a"), tagNames());
	}
}
