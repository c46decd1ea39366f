/*
 * Selects every AFDSObject under the obstructions group that has at least one color in common with
 * any of the given objects, in its own undo session that first records the old selection.
 */
package eltabex.domain.tasks;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AFDSObject;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.util.LinkedIdentityHashSet;

public class SelectByColorTask implements Task {

    private final PyroMod d_mediator;
    private final Collection<? extends AFDSObject> d_selObjs;

    public SelectByColorTask(PyroMod med, final Collection<? extends AFDSObject> objs) {
        d_mediator = med;
        // Copied so later changes to the caller's collection do not affect the task.
        d_selObjs = new ArrayList<>(objs);
    }

    @Override
    public void run() {
        if (d_selObjs.isEmpty()) {
            return;
        }

        try (UndoSession undo = d_mediator.undoStack().begin(Intl.intl("Select by Color"))) {
            undo.insertUndoEntry_restoreSelection(d_mediator);

            // Identity set keeps each match once, in the order it was found.
            Set<IPyroObject> toSelect = new LinkedIdentityHashSet<>();

            // Colors match through Color.equals, which compares the full RGBA value.
            Set<Color> selColors = new HashSet<>();
            for (AFDSObject obj : d_selObjs) {
                Collections.addAll(selColors, obj.getColors());
            }

            // Only objects returned by this flatten are candidates; a given object outside that
            // tree is not selected.
            Collection<AFDSObject> objs = d_mediator.getObstructions().flatten(AFDSObject.class);
            for (AFDSObject obj : objs) {
                for (Color c : obj.getColors()) {
                    if (selColors.contains(c)) {
                        toSelect.add(obj);
                        // one matching color is enough, skip the remaining colors
                        break;
                    }
                }
            }

            d_mediator.getSelectionModel().setSelection(toSelect);
        }
    }
}
