/*
 * Moves or copies model objects under a transform chosen by iteration number. transform builds a
 * task over a copy of the objects. With zero copies it transforms the geometry of every geometry
 * source in their hierarchy in place. Otherwise it makes the requested number of copies,
 * transforms copy k with the transform for iteration k, pastes each copy next to its original and
 * selects the originals plus all copies. The static factories build the per-iteration functions:
 * rotation angle, translation offset and scale factor grow with the iteration number, while a
 * mirror stays the same for every iteration.
 */
package eltabex.domain.tasks;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.IntFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.reaction.Reaction;
import eltabex.geom.Geometry;
import eltabex.gui.actions.Actions;
import eltabex.gui.actions.IActionOp;
import eltabex.io.PyroDataContainer;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.io.ObjectSelection;
import thunderheadeng.io.TeciLogging;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.theTimer;

public class TransformTask {
    private static final Logger LOGGER =
        Logger.getLogger(TransformTask.class.getSimpleName());

    private final PyroMod d_mediator;
    private final Collection<? extends IPyroObject> d_objs;
    /**
     * Called with 1 for a move and with 1 through numCopies when copying.
     */
    private final IntFunction<ITransform> getXFormForIteration;


    private TransformTask(
        PyroMod pyMod,
        final Collection<? extends IPyroObject> objs,
        IntFunction<ITransform> getXFormForIteration
    ) {
        d_mediator = pyMod;
        // Copied so the set of objects stays fixed for the task's life; Move re-flattens these
        // same objects on every run and undo.
        d_objs = new ArrayList<>(objs);
        this.getXFormForIteration = getXFormForIteration;
    }

    public static void transform(
        UndoFramework.UndoSession undo,
        PyroMod pyMod,
        final Collection<? extends IPyroObject> objs,
        final int numCopies,
        final IntFunction<ITransform> getXFormForIteration
    ) {
        TransformTask transformer =
            new TransformTask(pyMod, objs, getXFormForIteration);

        // Zero copies means a move in place; any other count goes to taskCopy.
        if (numCopies == 0) {
            transformer.taskMove(undo);
        } else {
            transformer.taskCopy(undo, numCopies);
        }
    }

    private void taskCopy(UndoFramework.UndoSession undo, final int numCopies) {
        final theTimer timer = new theTimer();
        LOGGER.log(Level.INFO, "Transforming/Copying...");

        List<IActionOp> copies = new ArrayList<>();
        // Starts with the originals, so the final selection covers them as well as every copy.
        List selObjs = new ArrayList<>();
        selObjs.addAll(d_objs);

        // Create one transformed copy of the objects per iteration
        for (int i = 0; i < numCopies; ++i) {
            // Uses i+1 so the first copy gets one step of the transform rather than iteration 0,
            // which for translate would be an offset of zero.
            TransformInfo ti = getXFormForIteration.apply(i + 1).getInfo();

            try {
                // Each iteration copies the originals again rather than the previous copy, so copy
                // k is placed by the transform for k alone; for example, translate (1,0,0) puts
                // copies at +1, +2 and +3.
                final ObjectSelection copy = Actions.copyObjects(d_mediator,
                        d_objs, true, Actions.PYRO_DATA_FLAVOR);

                final PyroDataContainer data = (PyroDataContainer)copy
                    .getTransferData(Actions.PYRO_DATA_FLAVOR);

                // Get a map from the copy objects to the corresponding objects
                // in d_objs
                final Collection<? extends IPyroObject> copiedObjs = data
                    .getObjects();
                final Map<IPyroObject, IPyroObject> copyMap = getCopyMap(
                        d_objs, copiedObjs);

                // Convert all copied objects to IPyroGeomSrc to tranform
                // Geom then paste the data into the model
                for (IPyroGeomSrc newObject : Hierarchy.flatten(copiedObjs,
                    IPyroGeomSrc.class)) {
                    // Flattening reaches geometry sources nested anywhere in the copied hierarchy,
                    // so the copies enter the model already transformed.
                    IGeomNode node = newObject.getGeom();
                    newObject.setGeom(node.transform(ti));
                }

                // Prepare pasting the copied objects into the model
                final IActionOp task = Actions.preparePasteObjects(
                        d_mediator, data.getObjects(), "", 0,
                        new PasteCallback(copyMap)).task();
                // Paste ops are only collected here and none is run until after the loop, so an
                // exception in a later iteration stops before any paste is applied.
                copies.add(task);

                // Select the copied objects
                selObjs.addAll(data.getObjects());

            } catch (final IOException | UnsupportedFlavorException e) {
                // A copy that cannot be made stops the whole transform, before the model changes.
                throw new IllegalStateException(e);
            }
        }
        // The logged time covers copying and preparing only, not the pastes below.
        double time = timer.curr();
        TeciLogging.log(LOGGER, Level.INFO, "done (%g s)", time);

        // Pastes run in iteration order into the same undo session, and the selection is set only
        // after all of them.
        copies.forEach((copyOp) -> {
            copyOp.accept(undo);
        });

        SelectTask.select(undo, d_mediator, selObjs);
    }

    /**
     * Pairs the first N copies with the N originals by iteration order, keyed by copy; any copies
     * beyond N get no entry. This relies on the copied collection listing the copies of the
     * originals first, in the same order. An IdentityHashMap keys by reference, so two copies that
     * compare equal still get separate entries.
     */
    private static Map<IPyroObject, IPyroObject> getCopyMap(
        final Collection<? extends IPyroObject> originalObjs,
        final Collection<? extends IPyroObject> copiedObjs
    ) {
        assert copiedObjs.size() >= originalObjs.size();
        final Map<IPyroObject, IPyroObject> copyMap = new IdentityHashMap<>();
        final Iterator<? extends IPyroObject> copyit = copiedObjs.iterator();
        final Iterator<? extends IPyroObject> objit = originalObjs.iterator();
        // Driven by the originals' iterator; the assert above checks that copyit cannot run out
        // first.
        while (objit.hasNext()) {
            copyMap.put(copyit.next(), objit.next());
        }
        return copyMap;
    }

    /**
     * Places each copy beside its original, keeps existing model objects on conflicts, and leaves
     * the list of active reactions as it was.
     */
    private static class PasteCallback extends Actions.APasteCallback {
        private final Map<IPyroObject, IPyroObject> d_copyMap;
        public PasteCallback(final Map<IPyroObject, IPyroObject> copyMap) {
            d_copyMap = copyMap;
        }

        @Override
        public Actions.PasteOverwrite getReplaceModelObject(
            IPyroObject modelObj,
            IPyroObject pasteObj
        ) throws CancellationException {
            return Actions.PasteOverwrite.KEEP_EXISTING;
        }

        @Override
        public Object getPasteLocation(
            final PyroMod pasteMod,
            final Object pasteObj
        ) {
            // pasteObj is looked up by reference, so only objects that were paired as top-level
            // copies find an original.
            final IPyroObject original = d_copyMap.get(pasteObj);
            if (original != null) {
                final IPyroObject parent = original.getParent();
                if (TVEntryPoints.ep(parent).canPaste(pasteMod, parent, pasteObj)) {
                    return parent;
                }
            }
            // Objects with no mapped original, or whose original's parent refuses them, go to the
            // default paste location.
            return super.getPasteLocation(pasteMod, pasteObj);
        }

        @Override
        public List<Reaction> getActiveReactions(
            final Collection<Reaction> oldReactions,
            final Map<Reaction, Actions.PasteCommand> newReactions,
            final List<Reaction> oldActives
        ) throws CancellationException {
            return oldActives; // preserve existing reactions
        }
    }

    private void taskMove(UndoFramework.UndoSession undo) {
        Move move = new Move();
        Tasks.taskConvertToUndoOpAndPerform(undo,
            move::run, move::undo);
    }

    /**
     * Undoable in-place move. The first run stores the geometry of each flattened geometry source.
     * Every run then applies the iteration-1 transform to the current geometry, and undo puts the
     * stored geometry back by position.
     */
    private class Move {
        private List<IGeomNode> d_oldGeom = null;

        private void run() {
            Collection<IPyroGeomSrc> geoms = Hierarchy.flatten(d_objs,
                        IPyroGeomSrc.class);

            // Snapshotted only once, so the list always holds the geometry from before the first
            // move, which every undo restores.
            if (d_oldGeom == null) { // first-time initialization
                d_oldGeom = new ArrayList<>(geoms.size());

                for (final IPyroGeomSrc obj : geoms) {
                    d_oldGeom.add(obj.getGeom());
                }
            }

            TransformInfo ti = getXFormForIteration.apply(1).getInfo();
            for (final IPyroGeomSrc o : geoms) {
                // Transforms the current geometry, so a redo after undo starts again from the
                // restored original.
                IGeomNode newGeom = o.getGeom().transform(ti);
                o.setGeom(newGeom);
            }
        }

        private void undo() {
            assert d_oldGeom != null;
            int ix = 0;
            Collection<IPyroGeomSrc> geoms = Hierarchy.flatten(d_objs,
                        IPyroGeomSrc.class);

            for (final IPyroGeomSrc o : geoms) {
                // Matching is by position, so the hierarchy under d_objs must flatten in the same
                // order as when the snapshot was taken.
                o.setGeom(d_oldGeom.get(ix++));
            }
        }
    }

    /**
        Transform Factory-functions
    */

    /** Returns a function for constructing rotation transformations. */
    public static IntFunction<ITransform> rotate(final UnitPoint3D base,
        final Vector3d rotateAxis, final UnitDouble angle) {
        // The angle is converted to radians and the base to Geometry.LU units once, when the
        // function is built.
        final double d_angle = angle.getValue(SI.RADIAN);
        final Point3d d_base = base.getPoint3dValue(Geometry.LU);
        final Vector3d d_rotateAxis = rotateAxis;
        return (i) -> {
            // Iteration i turns by i times the angle; for example, 30 degrees gives 30, 60 and 90
            // for the first three copies.
            final double itAngle = d_angle * i;
            // Translating to the base, rotating and translating back makes the rotation about an
            // axis through the base rather than through the origin.
            ITransform xform = TransformUtil.translate(d_base.x, d_base.y,
                    d_base.z);
            xform = xform.concatenate(TransformUtil.rotate(d_rotateAxis.x,
                    d_rotateAxis.y, d_rotateAxis.z, itAngle));
            xform = xform.concatenate(TransformUtil.translate(-d_base.x,
                    -d_base.y, -d_base.z));
            return xform;
        };
    }

    /** Returns a function for constructing mirror transformations. */
    public static IntFunction<ITransform> mirror(final UnitDouble xPlane,
        final UnitDouble yPlane, final UnitDouble zPlane) {
        // Built once and returned for every iteration, so several copies all land in the same
        // mirrored place. Each non-null coordinate adds a reflection in the plane perpendicular to
        // that axis at that coordinate; with all three null the result is the identity.
        ITransform xform = TransformUtil.IDENTITY;
        // Convert to xform matrix
        if (zPlane != null) {
            xform = xform.concatenate(TransformUtil.mirror(
                new Plane3d(0, 0, 1, -zPlane.getValue(Geometry.LU))));
        }
        if (yPlane != null) {
            xform = xform.concatenate(TransformUtil.mirror(
                new Plane3d(0, 1, 0, -yPlane.getValue(Geometry.LU))));
        }
        if (xPlane != null) {
            xform = xform.concatenate(TransformUtil.mirror(
                new Plane3d(1, 0, 0, -xPlane.getValue(Geometry.LU))));
        }
        final ITransform finalXform = xform;
        return (i) -> finalXform;
    }

    /** Returns a function for constructing translate transformations. */
    public static IntFunction<ITransform> translate(UnitPoint3D offset) {
        // The offset is converted to Geometry.LU once; iteration i moves by i times it, so (2,0,0)
        // at i=3 gives (6,0,0).
        final Point3d d_offset = offset.getPoint3dValue(Geometry.LU);
        return (i) -> {
            // A fresh point is scaled on each call, so the captured offset stays unchanged between
            // iterations.
            Point3d itOffset = new Point3d(d_offset);
            itOffset.scale(i);
            return TransformUtil.translate(itOffset.x, itOffset.y, itOffset.z);
        };
    }

    /** Returns a function for constructing scale transformations. */
    public static IntFunction<ITransform> scale(final UnitPoint3D base,
        final Tuple3d scale) {
        final Point3d d_base = base.getPoint3dValue(Geometry.LU);
        final Vector3d d_scale = new Vector3d(scale);
        // Per-axis factors compound with the iteration: a factor of 2 gives 2, 4 and 8 for
        // iterations 1 to 3, and a factor of 1 leaves that axis unchanged at every iteration.
        return (i) -> {
            // pow(,1) -> original scale
            double scalex = Math.pow(d_scale.x, i);
            double scaley = Math.pow(d_scale.y, i);
            double scalez = Math.pow(d_scale.z, i);

            // The same translate, scale, translate sequence as rotate, so the scaling is about the
            // base point rather than the origin.
            ITransform xform = TransformUtil.translate(d_base.x, d_base.y,
                    d_base.z);
            xform = xform.concatenate(TransformUtil.scale(scalex, scaley,
                    scalez));
            xform = xform.concatenate(TransformUtil.translate(-d_base.x,
                    -d_base.y, -d_base.z));
            return xform;
        };
    }
}
