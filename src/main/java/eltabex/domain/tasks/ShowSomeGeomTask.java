/*
 * Sets one visibility value on a chosen group of geometry objects as a single undoable step. The
 * selection is copied when the task is built. run records each object's previous visibility by
 * position before setting the new value, and undo restores those values in the same order.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.gui.framework.UndoFramework;

public class ShowSomeGeomTask {
    private final PyroMod d_mediator;
    private boolean[] d_oldVisible;
    private final boolean d_newVisible;
    private final List<? extends IPyroGeomSrc> d_selectedObjs;

    private ShowSomeGeomTask(
      final PyroMod med,
      final Collection<? extends IPyroGeomSrc> selected,
      final boolean newVisible
    ) {
        d_mediator = med;
        d_newVisible = newVisible;
        // Copying fixes the order and membership even if the caller's collection changes later,
        // which the index-based undo depends on.
        d_selectedObjs = new ArrayList<>(selected);
    }

    private void undo() {
        int index = 0;

        for (final IPyroGeomSrc obj : d_selectedObjs) {
            obj.setVisible(d_oldVisible[index++]);
        }
        d_oldVisible = null;
    }

    private void run() {
        d_oldVisible = new boolean[d_selectedObjs.size()];
        int index = 0;

        for (final IPyroGeomSrc obj : d_selectedObjs) {
            d_oldVisible[index++] = obj.isVisible();
            obj.setVisible(d_newVisible);
        }
    }

    public static void taskSetVisibility(UndoFramework.UndoSession undo, PyroMod mediator,
        Collection<? extends IPyroGeomSrc> selected, boolean newVisible) {
        ShowSomeGeomTask task = new ShowSomeGeomTask(mediator, selected,
                newVisible);
        Tasks.taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
    }
}
