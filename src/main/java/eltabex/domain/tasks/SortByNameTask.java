/*
 * Sorts the target's order by handing Util.sort to ChangeOrderTask, which records the reordering
 * in the undo session.
 */
package eltabex.domain.tasks;

import eltabex.domain.IPyroObject;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework;

public class SortByNameTask {
    public static void sortByName(UndoFramework.UndoSession undo, IPyroObject target) {
        ChangeOrderTask.changeOrder(undo, target, l -> Util.sort(l));
    }
}
