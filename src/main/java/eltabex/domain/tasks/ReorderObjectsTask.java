/*
 * Moves objects to a position in a target group as one undoable operation built on
 * DeletePreserveTask, whose records name each moved object and its old parent. Running computes an
 * anchor member, lets the superclass run, then inserts the objects after that anchor. Undoing
 * removes the objects from the target in reverse record order and then calls the superclass undo.
 * Both directions run with updates paused and afterwards raise children-changed and parent-changed
 * events.
 */
package eltabex.domain.tasks;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashSet;

public class ReorderObjectsTask extends DeletePreserveTask {

    private final IPyroObject d_target;
    private final int d_insertPt;

    private ReorderObjectsTask(IPyroObject target, int insertPt, Collection<? extends IPyroObject> objs) {
        super(objs);
        d_target = target;
        d_insertPt = insertPt;
    }

    public static void reorderObjects(UndoSession undo, IPyroObject target, int insertPt, Collection<? extends IPyroObject> objs) {
        ReorderObjectsTask task = new ReorderObjectsTask(target, insertPt, objs);
        // Performs the move now and registers undo as the inverse callback.
        Tasks.taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
    }
    
    @Override
    protected void undo() {
        run(false);
    }

    @Override
    protected void run() {
        run(true);
    }

    /** run or undo the task 
     * 
     * @param ascend true if running, false if undoing
     */
    private void run(boolean ascend) {

        // suspend updates, save contents of source groups, reorder and reinsert
        ((PyroMod) d_target.getDomain()).pauseUpdates(false);

        if (ascend) {
            doAction();
        } else {
            undoAction();
        }

        ((PyroMod) d_target.getDomain()).resumeUpdates();

        // raise changes to all groups
        ((PyroMod) d_target.getDomain()).pauseUpdates();
        // Events are raised on the target, on each old parent and on each moved object, inside a
        // separate pause.
        d_target.changedEvt(PyroMod.EVT_CHILDREN_CHANGED);

        for (MoveRecord mr : getRecords()) {
            mr.oldParent.changedEvt(PyroMod.EVT_CHILDREN_CHANGED);
            mr.moveObj.changedEvt(PyroMod.EVT_PARENT_CHANGED);
        }
        ((PyroMod) d_target.getDomain()).resumeUpdates();
    }

    private void doAction() {
        Set<IPyroObject> toInsert = new LinkedIdentityHashSet<>();
        for (MoveRecord pair : getRecords()) {
            toInsert.add(pair.moveObj);
        }

        // The anchor is the last member among the first d_insertPt members that is not being
        // moved, so later index shifts do not change the target spot. Example: members [A,B,C,D],
        // moving B, insertPt 3 gives anchor C.
        IPyroObject insertAfter  = null;
        Iterator<? extends IPyroObject> objit = d_target.getMembers().iterator();
        for (int ix = 0; objit.hasNext() && ix < d_insertPt; ix++) {
            IPyroObject obj = objit.next();
            if (!toInsert.contains(obj)) {
                insertAfter = obj;
            }
        }

        // Runs between finding the anchor and locating it again, so the anchor is looked up by
        // identity in the member list the superclass leaves.
        super.run();

        int insertIx = 0;
        // With no anchor the objects go to index 0. Continuing the example: members [A,C,D], A
        // counts to 2, the loop stops at C, and B is inserted at 2, giving [A,C,B,D].
        if (insertAfter != null) {
            insertIx = 1;
            for (Object obj : d_target.getMembers()) {
                if (obj == insertAfter) {
                    break;
                }

                insertIx++;
            }
        }

        InsertTask.insertImpl(d_target, insertIx, toInsert);
    }

    private void undoAction() {
        List<MoveRecord> recs = getRecords();
        // Reverse order undoes the removals in the opposite order of the records.
        for (int m = recs.size() - 1; m >= 0; --m) {
            MoveRecord rec = recs.get(m);

            TVEntryPoints.ep(d_target).remove(d_target, rec.moveObj);
        }

        super.undo();
    }
}
