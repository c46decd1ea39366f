/*
 * Inserts objects into a group's member list at a given index, either with an undo entry (insert)
 * or without (insertImpl). The group's tree-view entry point first adds the objects, then reorders
 * the group to the computed order.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.IPyroObject;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class InsertTask<T extends IPyroObject> {
    public static <T extends IPyroObject> void insert(UndoSession undo, IPyroObject group, int ix, Collection<? extends T> objs) {
        // The undo entry is recorded before the group is changed.
        undo.insertUndoEntry_deletePreserveIx(group, objs, ix);
        insertImpl(group, ix, objs);
    }

    public static <T extends IPyroObject> void insertImpl(IPyroObject group, int ix, Collection<? extends T> objs) {
        List<IPyroObject> newOrder = new ArrayList<>(group.getMembers());
        // ArrayList.addAll throws IndexOutOfBoundsException when ix is negative or above the
        // member count; ix 0 puts the objects first, ix equal to the count appends them.
        newOrder.addAll(ix, objs);
        
        TVEntryPoint ep = TVEntryPoints.ep(group);
        ep.addAll(group, objs);
        ep.reorder(group, newOrder);
    }
}
