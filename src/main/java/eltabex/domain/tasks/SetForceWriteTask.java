/*
 * Sets the force-write flag on named objects as an undoable operation. Op.perform applies the
 * predicate's value to each array index and returns an inverse Op that reads the captured old
 * flags.
 */
package eltabex.domain.tasks;

import java.util.function.IntPredicate;

import eltabex.domain.NamedPyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoOp;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class SetForceWriteTask {

    public static void setForceWrite(UndoSession undo, boolean enable, NamedPyroObject... objs) {
        // The varargs array is used as given, so the inverse uses the same array order; with no
        // objects the Op changes nothing.
        undo.insertEntry((new Op(objs, i -> enable)).perform());
    }

    private static record Op(NamedPyroObject[] objs, IntPredicate enable) implements UndoOp {

        @Override
        public UndoOp perform() {
            int i = 0;
            boolean[] oldForcedWrite = new boolean[objs.length];
            for (NamedPyroObject obj : objs) {
                oldForcedWrite[i] = obj.isForceWrite();
                obj.setForceWrite(enable.test(i));
                i++;
            }

            return new Op(objs, ix -> oldForcedWrite[ix]);
        }

        @Override
        public boolean isMajor() {
            return true;
        }
    }
}
