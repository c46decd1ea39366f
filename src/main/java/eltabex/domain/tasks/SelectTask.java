/*
 * Sets the selection inside a caller's undo session after recording the previous selection. The
 * single-object form ignores null and wraps the object in a one-element list.
 */
package eltabex.domain.tasks;

import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class SelectTask {
    public static void select(UndoSession undo, PyroMod mod, Object obj) {
        if (obj == null) {
            return;
        }
        
        select(undo, mod, List.of(obj));
    }
    
    public static void select(UndoSession undo, PyroMod mod, Collection<?> objs) {
        undo.insertUndoEntry_restoreSelection(mod);
        mod.getSelectionModel().setSelection(objs);
    }
}
