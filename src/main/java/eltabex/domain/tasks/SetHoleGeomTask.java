/*
 * Replaces a hole's geometry and colors as an undoable operation. perform stores the current
 * values in the inverse Op it returns, so each perform undoes the one before it.
 */
package eltabex.domain.tasks;

import java.awt.Color;

import eltabex.domain.geom.IHole;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework.UndoOp;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class SetHoleGeomTask {
    
    public static void setHoleGeom(UndoSession undo, IHole hole, IGeomNode newGeom, Color[] newColors) {
        // The geometry is baked, when recommended, once before the first perform, so undo and redo
        // reuse that same node.
        Op op = new Op(hole, newGeom.bakeIfRecommended(), newColors);
        undo.insertEntry(op.perform());
    }

    private static record Op(IHole hole, IGeomNode newGeom, Color[] newColors) implements UndoOp {
    
        @Override
        public boolean isMajor() {
            return true;
        }
    
        @Override
        public UndoOp perform() {
    
            IGeomNode oldGeom = hole.getGeom();
            Color[] oldColors = hole.getColors();
    
            hole.setGeom(newGeom);
            hole.setColors(newColors);
    
            return new Op(hole, oldGeom, oldColors);
        }
    }
}
