/*
 * Sets the selection to the objects that depend on the given objects, taken from a dependency
 * snapshot. This runs in an undo session named by the caller, which first records the old
 * selection. A dependent is kept only if it is an IPyroObject whose tree-view entry point exists
 * and shows it in the tree.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.util.LinkedIdentityHashSet;

public class SelectReferencingObjTask implements Task {

    private final PyroMod d_mediator;
    private final Collection<? extends IPyroObject> d_selObjs;
    private final String d_actionName;

    public SelectReferencingObjTask(PyroMod med, String actionName, Collection<? extends IPyroObject> objs) {
        d_mediator = med;
        // Copied so later changes to the caller's collection do not affect the task.
        d_selObjs = new ArrayList<>(objs);
        d_actionName = actionName;
    }

    @Override
    public void run() {
        if (d_selObjs.isEmpty()) {
            return;
        }

        try (UndoSession undo = d_mediator.undoStack().begin(d_actionName)) {
            undo.insertUndoEntry_restoreSelection(d_mediator);

            DepSnapshot ds = d_mediator.getDependencies(d_selObjs);

            // Rejects non-domain objects, objects with no entry point, and objects their entry
            // point hides from the tree.
            Predicate<Object> filter = new Predicate<Object>() {
                @Override
                public boolean test(Object o) {
                    if (!(o instanceof IPyroObject)) {
                        return false;
                    }

                    TVEntryPoint ep = TVEntryPoints.ep(o);
                    if (ep == null) {
                        return false;
                    }

                    return ep.showInTree(d_mediator, o);
                }
            };

            // One shared identity set collects the results of every input, so a dependent reached
            // from several inputs appears once.
            Set<IPyroObject> total = new LinkedIdentityHashSet<>();
            for (IPyroObject obj : d_selObjs) {
                ds.findAllDependents(filter, obj, total);
            }

            // When nothing qualifies, an empty set is passed and the selection is cleared.
            d_mediator.getSelectionModel().setSelection(total);
        }
    }
}
