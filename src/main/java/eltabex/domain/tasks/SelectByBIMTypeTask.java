/*
 * Extends the selection to every object under the obstructions group that shares a known BIM type
 * with a model object in the given collection. It runs in its own undo session, which first
 * records the current selection so undo restores it. The new selection is the matched objects plus
 * the given model objects; objects that are not model objects are dropped.
 */
package eltabex.domain.tasks;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.IModelObj;

import thunderheadeng.cad.bim.BIMType;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.framework.task.Task;

public class SelectByBIMTypeTask implements Task {

    private final PyroMod d_mediator;
    private final Collection<? extends IPyroObject> d_selObjs;

    public SelectByBIMTypeTask(PyroMod pyMod, Collection<? extends IPyroObject> objs) {
        d_mediator = pyMod;
        // A read-only view, not a copy, so the caller's later changes to the collection still show
        // through.
        d_selObjs = Collections.unmodifiableCollection(objs);
    }

    @Override
    public void run() {
        // Empty input returns before any undo session is opened.
        if (d_selObjs.isEmpty()) {
            return;
        }

        try (UndoSession undo = d_mediator.undoStack().begin(Intl.intl("Select by BIM Type"))) {
            undo.insertUndoEntry_restoreSelection(d_mediator);

            Set<IModelObj> initModelObjs = d_selObjs.stream()
                                                    .filter(o -> o instanceof IModelObj)
                                                    .map(o -> (IModelObj) o)
                                                    .collect(Collectors.toSet());

            // UNKNOWN is excluded so unclassified objects do not pull in one another. Example:
            // inputs typed WALL and UNKNOWN select every WALL object.
            Set<BIMType> typesToSelect = initModelObjs.stream()
                                                      .filter(obj -> !obj.getBIMType().equals(BIMType.UNKNOWN))
                                                      .map(obj -> obj.getBIMType())
                                                      .collect(Collectors.toSet());

            Set<IModelObj> toSelect = new HashSet<>();
            toSelect.addAll(d_mediator.getObstructions().flatten()
                                      .stream()
                                      .filter(obj -> typesToSelect.contains(obj.getBIMType()))
                                      .collect(Collectors.toSet()));
            // The given model objects stay selected even when their type is UNKNOWN.
            toSelect.addAll(initModelObjs);

            d_mediator.getSelectionModel().setSelection(toSelect);
        }
    }
}
