package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.util.theUtil;

/**
 * Various focused mutation tasks, each with its own undo/redo operation.
 */
public class Tasks {
    /**
     * Replace old objects with new. When indexes are preserved, the
     * replacements take the positions of the old objects in the child lists
     * of their parents; otherwise the old objects are deleted and the
     * replacements added to the same parents.
     */
    public static void taskReplace(
        UndoFramework.UndoSession undo,
        List<? extends IPyroObject> objects,
        List<? extends IPyroObject> replacements,
        boolean preserveIndexes
    ) {
        // An empty list records nothing in the undo session.
        if (objects.isEmpty()) {
            return;
        }
        // objects and replacements are paired by index; the nth replacement takes the place of the
        // nth object.
        assert objects.size() == replacements.size();
        if (!preserveIndexes) {
            // Parents must be recorded before deletion, because a deleted object may no longer
            // report its parent.
            List<IPyroObject> parents = new ArrayList<>();
            for (int m = 0; m < objects.size(); ++m) {
                parents.add(objects.get(m).getParent());
            }
            taskDelete(undo, objects);
            for (int m = 0; m < objects.size(); ++m) {
                AddTask.add(undo, parents.get(m), replacements.get(m));
            }
        } else { //preserve indexes
            ReplacePreserveTask.replace(undo, objects, replacements);
        }
    }

    /**
     * Keeps objects whose parent's tree entry point says to preserve the child index on delete (or
     * not, when d_preserve is false); every object must have a parent.
     */
    private static class PreserveIxFilter <T extends IPyroObject>
        implements Predicate<T> {
        private final boolean d_preserve;

        public PreserveIxFilter(boolean preserve) {
            d_preserve = preserve;
        }

        @Override
        public boolean test(final T o) {
            final IPyroObject parent = o.getParent();
            assert parent != null;
            return d_preserve == TVEntryPoints.ep(parent).preserveIndexOnDelete(
                (PyroMod)o.getDomain(), parent, o
            );
        }
    }

    /**
     * Delete the given objects.
     */
    public static void taskDelete(
        UndoFramework.UndoSession undo, Collection<? extends IPyroObject> objs
    ) {
        if (objs.isEmpty()) {
            return;
        }
        assert objs.stream().noneMatch(Objects::isNull) :
            "Attempting to delete null object. See case 28897.";

        // Remove null references
        objs = theUtil.filter(objs, obj -> obj != null);
        Collection<? extends IPyroObject> preserveObjs = theUtil.filter(objs,
                new PreserveIxFilter<>(true));
        Collection<? extends IPyroObject> noPreserveObjs = theUtil.filter(objs,
                new PreserveIxFilter<>(false));
        // Mixed selections are split into two delete tasks; a uniform selection goes to a single
        // task with the whole collection.
        boolean preserve = !preserveObjs.isEmpty();
        boolean noPreserve = !noPreserveObjs.isEmpty();
        if (preserve && noPreserve) {
            DeletePreserveTask.delete(undo, preserveObjs);
            DeleteTask.delete(undo, noPreserveObjs);
        } else if (preserve) {
            DeletePreserveTask.delete(undo, objs);
        } else if (noPreserve) {
            DeleteTask.delete(undo, objs);
        }
    }

    /** Set the given field using the supplied value method. */
    public static <T> void taskReplaceRef(
        UndoFramework.UndoSession undo,
        T oldVal, T newVal,
        Consumer<? super T> setVal
    ) {
        ReplaceRefOp<T> op = new ReplaceRefOp<>(oldVal, newVal, setVal);
        undo.insertEntry(op.perform());
    }

    /**
     * Type-checked variant of taskReplaceRef: the old and new values are cast
     * to the given type before being set.
     */
    public static <T> void taskReplaceRef(
        UndoFramework.UndoSession undo,
        Class<T> type, Object oldVal, Object newVal,
        Consumer<? super T> setVal
    ) {
        assert type.isInstance(oldVal);
        assert newVal == null || type.isInstance(newVal);
        // A null newVal passes the check and cast as null, so the field can be cleared; oldVal
        // must be a non-null instance.
        taskReplaceRef(undo, type.cast(oldVal), type.cast(newVal), setVal);
    }

    /** Undo/redo operation for taskReplaceRef. */
    private static record ReplaceRefOp <T> (
        T oldVal, T newVal,
        Consumer<? super T> setVal
    ) implements UndoFramework.UndoOp {
        @Override
        public boolean isMajor() {
            return true;
        }

        @Override
        public UndoFramework.UndoOp perform() {
            setVal.accept(newVal);
            // The returned op has old and new swapped, so performing it restores oldVal and
            // performing its result sets newVal again.
            return new ReplaceRefOp<>(newVal, oldVal, setVal);
        }
    }

    /**
     * Runs run at once and records an op whose undo calls undo; both runnables must be repeatable
     * for redo.
     */
    public static void taskConvertToUndoOpAndPerform(
        UndoFramework.UndoSession undoSession, Runnable run, Runnable undo
    ) {
        UndoFramework.CustomOp op = new UndoFramework.CustomOp(run, undo);
        undoSession.insertEntry(op.perform());
    }
}
