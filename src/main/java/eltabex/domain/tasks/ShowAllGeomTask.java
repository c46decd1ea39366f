/*
 * Makes every geometry object the mediator reports visible, as one undoable step. run copies the
 * current list and records each object's visibility at the same index before showing it. undo
 * walks that same list to restore the values and then drops both fields, so a redo reads the list
 * afresh.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.gui.framework.UndoFramework;

public class ShowAllGeomTask {
    private final PyroMod d_mediator;
    private boolean[] d_oldVisible;
    private List<IPyroGeomSrc> d_allObjs;

    private ShowAllGeomTask(final PyroMod med) {
        d_mediator = med;
    }

    private void undo() {
        int count = 0;
        for (final IPyroGeomSrc o : d_allObjs) {
            o.setVisible(d_oldVisible[count]);
            ++count;
        }
        d_oldVisible = null;
        d_allObjs = null;
    }

    private void run() {
        d_allObjs = new ArrayList<>(d_mediator.getAllGeom());
        // d_oldVisible[k] belongs to d_allObjs.get(k); iterating the copied list in both methods
        // keeps that pairing fixed.
        d_oldVisible = new boolean[d_allObjs.size()];
        int count = 0;
        for (final IPyroGeomSrc o : d_allObjs) {
            d_oldVisible[count] = o.isVisible();
            o.setVisible(true);
            ++count;
        }
    }

    public static void showAllGeom(
        UndoFramework.UndoSession undo,
        PyroMod mediator
    ) {
        ShowAllGeomTask task = new ShowAllGeomTask(mediator);
        Tasks.taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
    }
}
