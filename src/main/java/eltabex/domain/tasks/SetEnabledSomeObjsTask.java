/*
 * Sets the enabled flag on a list of objects as an undoable operation. Op.perform writes the value
 * an index-based predicate gives and returns an inverse Op whose predicate reads the captured
 * previous flags, so undo restores each object's own state.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntPredicate;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoOp;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class SetEnabledSomeObjsTask {
    public static void setEnabledSomeObjs(UndoSession undo, PyroMod med, Collection<? extends IPyroObject> selected, boolean enable) {
        // The list is copied, and the constant predicate gives every object the same value.
        undo.insertEntry((new Op(med, new ArrayList<>(selected), i -> enable)).perform());
    }

    private static record Op(PyroMod mediator,
                             List<? extends IPyroObject> selectedObjs,
                             IntPredicate newEnabled) implements UndoOp {

        @Override
        public UndoOp perform() {
            // The old flags are indexed by list position, so the inverse needs the same list in
            // the same order. Example: [A enabled, B disabled] set to false gives an inverse
            // returning true for 0 and false for 1.
            boolean[] oldEnabled = new boolean[selectedObjs.size()];
            int index = 0;
            for (IPyroObject obj : selectedObjs) {
                oldEnabled[index] = obj.isEnabled();
                obj.setEnabled(newEnabled.test(index));
                index++;
            }

            return new Op(mediator, selectedObjs, i -> oldEnabled[i]);
        }

        @Override
        public boolean isMajor() {
            return true;
        }
    }
}
