package thunderheadeng.gui.framework;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import eltabex.EltaBexSelectionModel;
import eltabex.PyroMod;
import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.InsertTask;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.IDomainObject;

/**
 * Replacement of the maker's undo stack, written from its callers. Changes are recorded in
 * sessions: each session collects the undo entries of one user operation and is pushed as one
 * {@link CompositeUndo} when the outermost session closes. Each change of the stacks is announced
 * to the model as a change of its {@link UndoStatus}.
 */
public class UndoFramework {
	/** An undo entry: performing it reverts a change and returns the entry that redoes it. */
	public interface UndoOp {
		UndoOp perform();

		/** A major entry changes the model; a minor one only, say, the selection. */
		boolean isMajor();
	}

	/** An entry made of two runnables that take turns: the one performed, then the other. */
	public static class CustomOp implements UndoOp {
		private final Runnable d_run;
		private final Runnable d_undo;

		public CustomOp(Runnable run, Runnable undo) {
			d_run = run;
			d_undo = undo;
		}

		@Override
		public UndoOp perform() {
			d_run.run();
			return new CustomOp(d_undo, d_run);
		}

		@Override
		public boolean isMajor() {
			return true;
		}
	}

	/** The state of the undo and redo stacks; its change events tell that they changed. */
	public static class UndoStatus {
	}

	/** An open recording of one operation's undo entries. */
	public class UndoSession implements AutoCloseable {
		private final String d_name;

		private UndoSession(String name) {
			d_name = name;
		}

		public void insertEntry(UndoOp op) {
			if (!d_replaying)
				d_entries.add(op);
		}

		/** Records an entry whose undo removes the given objects, just added, from the parent. */
		public void insertUndoEntry_delete(IPyroObject parent, Collection<? extends IPyroObject> objs) {
			List<IPyroObject> added = new ArrayList<>(objs);
			insertEntry(new CustomOp(
				() -> added.forEach(o -> TVEntryPoints.ep(parent).remove(parent, o)),
				() -> TVEntryPoints.ep(parent).addAll(parent, added)));
		}

		/** As insertUndoEntry_delete, but the redo puts the objects back at the given index. */
		public void insertUndoEntry_deletePreserveIx(IPyroObject parent,
			Collection<? extends IPyroObject> objs, int ix) {
			List<IPyroObject> added = new ArrayList<>(objs);
			insertEntry(new CustomOp(
				() -> added.forEach(o -> TVEntryPoints.ep(parent).remove(parent, o)),
				() -> InsertTask.insertImpl(parent, ix, added)));
		}

		/** Records an entry whose undo gives the object back its present state. */
		public void insertUndoEntry_restore(IPyroObject obj) {
			insertEntry(restoreOp((IImprintable) obj));
		}

		/** Records an entry whose undo gives the model back its present selection. */
		public void insertUndoEntry_restoreSelection(PyroMod mod) {
			insertEntry(restoreOp(mod.getSelectionModel()));
		}

		/** Forgets every entry, this session's so far included: nothing before can be undone. */
		public void insertEntry_breakChain() {
			d_entries.clear();
			UndoFramework.this.insertEntry_breakChain();
		}

		@Override
		public void close() {
			if (--d_depth == 0 && !d_entries.isEmpty()) {
				d_undo.push(new CompositeUndo(d_name, d_entries));
				d_redo.clear();
				d_entries = new ArrayList<>();
				statusChanged();
			}
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static UndoOp restoreOp(IImprintable obj) {
		IImprintable state = obj.getRestoreObject();
		return new UndoOp() {
			@Override
			public UndoOp perform() {
				UndoOp redo = restoreOp(obj);
				obj.imprint(state);
				return redo;
			}

			@Override
			public boolean isMajor() {
				return !(obj instanceof EltaBexSelectionModel);
			}
		};
	}

	private final PyroMod d_mod;
	private final UndoStatus d_status = new UndoStatus();
	private final Deque<CompositeUndo> d_undo = new ArrayDeque<>();
	private final Deque<CompositeUndo> d_redo = new ArrayDeque<>();
	private List<UndoOp> d_entries = new ArrayList<>();
	private int d_depth;
	private boolean d_replaying;

	public UndoFramework(PyroMod mod) {
		d_mod = mod;
	}

	/** Opens a session; sessions opened inside it join it. */
	public UndoSession begin(String name) {
		d_depth++;
		return new UndoSession(name);
	}

	/** Forgets every entry, so nothing before this point can be undone. */
	public void insertEntry_breakChain() {
		d_undo.clear();
		d_redo.clear();
		statusChanged();
	}

	public boolean canUndo() {
		return !d_undo.isEmpty();
	}

	public boolean canRedo() {
		return !d_redo.isEmpty();
	}

	public void undo() {
		if (canUndo())
			move(d_undo, d_redo);
	}

	public void redo() {
		if (canRedo())
			move(d_redo, d_undo);
	}

	/** Undoes entries until one that changed the model has been undone. */
	public void undoMajor() {
		while (canUndo() && !move(d_undo, d_redo).isMajor()) {
		}
	}

	public void redoMajor() {
		while (canRedo() && !move(d_redo, d_undo).isMajor()) {
		}
	}

	/** Undoes entries until the given one has been undone. */
	public void performUndoThrough(UndoOp op) {
		while (canUndo() && move(d_undo, d_redo) != op) {
		}
	}

	public void performRedoThrough(UndoOp op) {
		while (canRedo() && move(d_redo, d_undo) != op) {
		}
	}

	private CompositeUndo move(Deque<CompositeUndo> from, Deque<CompositeUndo> to) {
		CompositeUndo op = from.pop();
		d_replaying = true;
		try (IDomainObject.EventPause pause = d_mod.openPause()) {
			to.push(op.perform());
		} finally {
			d_replaying = false;
		}
		statusChanged();
		return op;
	}

	/** The entries that can be undone, the oldest first: the next one to undo is the last. */
	public Stream<CompositeUndo> getUndoStack() {
		return d_undo.reversed().stream();
	}

	/** The entries that can be redone, the last one to redo first: the next one is the last. */
	public Stream<CompositeUndo> getRedoStack() {
		return d_redo.reversed().stream();
	}

	public CompositeUndo lastMajorUndo() {
		return d_undo.stream().filter(CompositeUndo::isMajor).findFirst().orElse(null);
	}

	public CompositeUndo lastMajorRedo() {
		return d_redo.stream().filter(CompositeUndo::isMajor).findFirst().orElse(null);
	}

	/** "Undo", or with the name of what the next undo reverts, "Undo Add Tags". */
	public String getUndoName(boolean withName) {
		return name("Undo", d_undo, withName);
	}

	public String getRedoName(boolean withName) {
		return name("Redo", d_redo, withName);
	}

	private static String name(String verb, Deque<CompositeUndo> stack, boolean withName) {
		return withName && !stack.isEmpty() ? verb + " " + stack.peek().getName() : verb;
	}

	private void statusChanged() {
		d_mod.getEvents().changed(d_status);
	}
}
