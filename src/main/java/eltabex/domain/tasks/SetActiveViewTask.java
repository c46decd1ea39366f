/*
 * Changes the domain's active view as an undo entry. Op.perform sets the new view and returns an
 * Op that holds the old one, so performing that inverse switches back. The entry is marked as not
 * major.
 */
package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.view.View;

import thunderheadeng.gui.framework.UndoFramework.UndoOp;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class SetActiveViewTask {

    public static void setActiveView(UndoSession undo, PyroMod domain, View newView) {
        undo.insertEntry((new Op(domain, newView)).perform());
    }

    private record Op(PyroMod domain, View newView) implements UndoOp {

        @Override
        public UndoOp perform() {
            View oldView = domain.getViews().getActiveView();
            domain.getViews().setActiveView(newView);
            return new Op(domain, oldView);
        }
    
        @Override
        public boolean isMajor() {
            return false;
        }
    }
}
