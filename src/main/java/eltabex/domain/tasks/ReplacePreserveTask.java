/*
 * Swaps each original object for its replacement at the same position in the parent's member list,
 * as one undoable operation. The first run records each original's index in its parent. Every run
 * and undo then removes and adds through the tree-view entry point and swaps original and
 * replacement inside each record, so the same routine alternates between applying and reverting.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;

public class ReplacePreserveTask {

    private final ReplaceRecord[] d_replacements;

    /**
     * Pairs originals and replacements by list position; the replacements list must be at least as
     * long as the originals list, or get throws.
     */
    private ReplacePreserveTask(List<? extends IPyroObject> originals, List<? extends IPyroObject> replacements) {
        d_replacements = new ReplaceRecord[originals.size()];
        for (int m = 0; m < originals.size(); ++m) {
            d_replacements[m] = new ReplaceRecord(originals.get(m), replacements.get(m));
        }
    }

    public static void replace(UndoSession undo, List<? extends IPyroObject> originals, List<? extends IPyroObject> replacements) {
        ReplacePreserveTask task = new ReplacePreserveTask(originals, replacements);
        Tasks.taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
    }

    private void run() {

        // An index of -1 means nothing has been recorded yet; all records are filled in the same
        // pass, so checking the first one is enough.
        if (d_replacements.length > 0 && d_replacements[0].index == -1) {
            // relevant indices *have not* been recorded, record them
            Map<IPyroObject,ReplaceRecord> objRecMap = new IdentityHashMap<>();
            // Identity set, so a parent shared by several originals is scanned only once.
            Set<IPyroObject> groups = new LinkedIdentityHashSet<>();
            for (ReplaceRecord rec : d_replacements) {
                objRecMap.put(rec.original, rec);
                groups.add(rec.original.getParent());
            }

            for (IPyroObject group : groups) {
                int ix = 0;
                // The index counts every member. Example: members [A,X,B] with X an original gives
                // X index 1.
                for (IPyroObject member : group.getMembers()) {

                    ReplaceRecord rec = objRecMap.get(member);
                    if (rec != null) {
                        rec.index = ix;
                    }

                    ix++;
                }
            }
        }

        runReplacements();
    }

    private void undo() {
        runReplacements();
    }

    private void runReplacements() {
        
        // Grouped by the current parent of each record's original, which after a swap is the
        // object put in last time.
        Map<IPyroObject,List<ReplaceRecord>> parentRecMap = new LinkedIdentityHashMap<>();
        for (ReplaceRecord rec : d_replacements) {
            IPyroObject parent = rec.original.getParent();

            List<ReplaceRecord> recs = parentRecMap.get(parent);
            if (recs == null) {
                recs = new ArrayList<>();
                parentRecMap.put(parent, recs);
            }

            recs.add(rec);
        }

        for (Map.Entry<IPyroObject,List<ReplaceRecord>> entry : parentRecMap.entrySet()) {
            IPyroObject parent = entry.getKey();
            TVEntryPoint<IPyroObject> parentep = TVEntryPoints.ep(parent);
            // The member snapshot is taken before any removal; each slot is overwritten at its
            // recorded index, and the reorder applies the original positions.
            List<IPyroObject> members = new ArrayList<>(parent.getMembers());

            for (ReplaceRecord rec : entry.getValue()) {
                parentep.remove(parent, rec.original);
                parentep.add(parent, rec.replacement);
                members.set(rec.index, rec.replacement);
                // After the swap, the next call to runReplacements reverts this one.
                rec.swap();
            }
            parentep.reorder(parent, members);
        }
    }

    /**
     * Mutable pair plus recorded position; the index stays fixed while the two objects change
     * places on each run.
     */
    private static class ReplaceRecord {
        public IPyroObject original, replacement;
        public int index;

        public ReplaceRecord(IPyroObject original, IPyroObject replacement) {
            this.original = original;
            this.replacement = replacement;
            index = -1;
        }

        public void swap() {
            IPyroObject temp = original;
            original = replacement;
            replacement = temp;
        }
    }
}
