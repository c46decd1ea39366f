/*
 * Replaces an obstruction's geometry, surfaces and colors as one undoable step. The new geometry
 * is baked, if recommended, once before the op is built. The op then swaps all three values in and
 * returns an op holding the old three, so undo and redo are each just another swap.
 */
package eltabex.domain.tasks;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework;

public class SetObstGeomTask {
    public static void setObstGeom(
        UndoFramework.UndoSession undo,
        IObstruction obst,
        IGeomNode newGeom,
        Surface[] newSurfs,
        Color[] newColors
    ) {
        //prepare newGeom
        Op op = new Op(obst, newGeom.bakeIfRecommended(), newSurfs, newColors);
        undo.insertEntry(op.perform());
    }

    private static record Op(IObstruction obst, IGeomNode newGeom,
        Surface[] newSurfs, Color[] newColors) implements UndoFramework.UndoOp {
        @Override
        public boolean isMajor() {
            return true;
        }

        @Override
        public UndoFramework.UndoOp perform() {
            IGeomNode oldGeom = obst.getGeom();
            Surface[] oldSurfs = obst.getSurfaces();
            Color[] oldColors = obst.getColors();
            // Geometry, colors and surfaces are swapped together, so each undo or redo restores a
            // matching set of all three.
            obst.setGeom(newGeom);
            obst.setColors(newColors);
            obst.setSurfaces(newSurfs);
            return new Op(obst, oldGeom, oldSurfs, oldColors);
        }
    }
}
