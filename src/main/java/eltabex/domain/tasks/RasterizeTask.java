/*
 * Converts FDS objects to block geometry inside one undo session. run swaps in the task's
 * rasterization options, rasterizes the objects either as one set or one by one, then puts back
 * the previous options. A result from a single source is applied to that source: in place for
 * plain geometry, by replacement for a composite, or by deletion when nothing was produced. A
 * result built from several sources deletes all of them and adds the new object under their common
 * parent.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.RasterizationOptions;

import thunderheadeng.gui.IDomainObject.EventPause;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;

public class RasterizeTask implements Task {

    private final PyroMod d_pyMod;
    private final RasterizationOptions d_props;

    /**
     * Copied in the constructor, so later changes to the caller's collection do not reach the
     * task.
     */
    private final Collection<? extends FDSObject> d_objs;

    public RasterizeTask(PyroMod pyMod, Collection<? extends FDSObject> objs, RasterizationOptions props) {
        d_pyMod = pyMod;
        d_objs = new ArrayList<>(objs);
        d_props = props;
    }

    @Override
    public void run() {
        // apply the given options for the rasterization, restore the old ones afterwards
        try (UndoSession undo = d_pyMod.undoStack().begin(Intl.intl("Convert to Blocks"))) {
            // Captured before the swap so the same options can be set back once rasterization is
            // done.
            RasterizationOptions oldOptions = d_pyMod.getRastOptions();
            try (EventPause ignoreUpdates = d_pyMod.openPause(false)) {
                d_pyMod.setRastProps(d_props);
            }

            // With mergeIdentical one rasterization result may come from several source objects;
            // otherwise each object gets its own result.
            if (d_props.mergeIdentical) {
                taskRasterizeAsOne(undo);
            } else {
                taskRasterizeSeparately(undo);
            }

            // Restores the options captured before the swap, again inside a pause closed right
            // after the set.
            try (EventPause ignoreUpdates = d_pyMod.openPause(false)) {
                d_pyMod.setRastProps(oldOptions);
            }
        }
    }

    private void taskRasterizeAsOne(UndoSession undo) {
        FDSRasterization rast = d_pyMod.getRasterizations();
        FDSObjectRasterization[] objRasts = rast.rasterize(d_objs);

        // Identity set: sources are compared by reference, and a source listed under several
        // results is deleted once, in first-seen order.
        Set<FDSObject> delObjs = new LinkedIdentityHashSet<>();
        List<Pair<FDSObject, IPyroObject>> replacements = new ArrayList<>();
        List<Runnable> tasks = new ArrayList<>();

        for (FDSObjectRasterization rastObjs : objRasts) {
            IPyroObject newObj = rastObjs.getFrags(d_props.geomGroups);

            // Example: a result with sources [A] becomes the pair (A, frags); a result with
            // sources [A, B] deletes both and adds the fragments as a new object.
            if (rastObjs.sources.size() == 1) {
                // 1:1, put replacement in place
                replacements.add(new Pair<FDSObject, IPyroObject>(rastObjs.sources.get(0), newObj));
            } else {
                // split into one new group
                for (FDSObject src : rastObjs.sources) {
                    delObjs.add(src);
                }

                if (newObj != null) {                    
                    IPyroObject commonParent = Hierarchy.getCommonParent(rastObjs.sources);
                    // The obstructions group is used when the common parent is not a
                    // ModelComposite, which keeps the cast below valid.
                    if (!(commonParent instanceof ModelComposite)) {
                        commonParent = d_pyMod.getObstructions();
                    }
                    ModelComposite parent = (ModelComposite) commonParent;
                    // The add is deferred until after the deletes and conversions below, so it
                    // runs against the updated hierarchy.
                    tasks.add(() -> AddTask.add(undo, parent, newObj));
                }
            }
        }

        // Order matters: merged sources are removed first, then one-to-one results are converted,
        // then the deferred adds run.
        Tasks.taskDelete(undo, delObjs);
        
        taskConvert(undo, replacements);

        tasks.forEach(Runnable::run);
    }

    private void taskRasterizeSeparately(UndoSession undo) {
        FDSRasterization rast = d_pyMod.getRasterizations();
        List<Pair<FDSObject, IPyroObject>> replacements = new ArrayList<>();

        for (FDSObject obj : d_objs) {
            FDSObjectRasterization objRast = rast.rasterize(obj);
            // A null rasterization leaves the object untouched and out of the replacement list,
            // unlike a null fragment result, which deletes it.
            if (objRast == null) {
                continue;
            }

            IPyroObject newObj = objRast.getFrags(d_props.geomGroups);
            replacements.add(new Pair<FDSObject,IPyroObject>(obj, newObj));
        }

        taskConvert(undo, replacements);
    }

    /**
     * Sorts each (source, result) pair into a delete, a batched replacement or an in-place
     * geometry edit, then runs the delete and replace batches once each after the loop.
     */
    private static void taskConvert(UndoSession undo, List<Pair<FDSObject, IPyroObject>> replacements) {
        List<IPyroObject> toDelete = new ArrayList<>();
        List<FDSObject> originals = new ArrayList<>(replacements.size());
        List<IPyroObject> replObjs = new ArrayList<>(replacements.size());
        for (Pair<FDSObject,IPyroObject> replacement : replacements) {
            FDSObject obj = replacement.v1;
            IPyroObject newObj = replacement.v2;

            // No fragments: the source is deleted.
            if (newObj == null) {
                toDelete.add(replacement.v1);
                continue;
            }

            // A composite result cannot go into an obstruction or hole in place, so the source
            // object is swapped for it.
            if (newObj instanceof ModelComposite) {
                originals.add(obj);
                replObjs.add(newObj);
                continue;
            }
            
            // The source keeps its identity and only takes the new geometry, surfaces and colors;
            // the cast expects the result to be of the same kind as the source. Sources that are
            // neither obstruction nor hole are left as they are.
            if (obj instanceof IObstruction obst) {
                IObstruction newObst = (IObstruction) newObj;
                SetObstGeomTask.setObstGeom(undo, obst, newObst.getGeom(), newObst.getSurfaces(), newObst.getColors());
            } else if (obj instanceof IHole hole) {
                IHole newHole = (IHole) newObj;
                SetHoleGeomTask.setHoleGeom(undo, hole, newHole.getGeom(), newHole.getColors());
            }
        }

        if (!toDelete.isEmpty()) {
            Tasks.taskDelete(undo, toDelete);
        }

        if (!originals.isEmpty()) {
            Tasks.taskReplace(undo, originals, replObjs, true);
        }
    }
}
