package eltabex.domain;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.geom.IGeomSource;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.IMutableGeomSrc;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.IPickable;

/**
 * Abstract interface to an object that generates geometry to display and pick.
 */
public interface IPyroGeomSrc extends IGeomSource, IPyroObject, IMutableGeomSrc {
	
	/** Null implementation of IDisplayProps */
	IDisplayProps NO_DISP_PROPS = new IDisplayProps() {

        /** Gets whether the given display item is drawn as wireframe */
        @Override
        public boolean isWireframe(Object id) {
            // Never wireframe, with zero tolerances, for callers that do not supply display props.
            return false;
        }
        
        /** Gets the tolerance in world units to use for curve calculations */
        @Override
        public double getCurveError() {
            return 0;
        }

        /** Gets the tolerance in world units to use for surface calculations */
        public double getFaceError() {
            return 0;
        }
    };
	
	/**
	 * Gets the display geometry generator
	 * <p>
	 * 
	 * @param drawProps The display properties to use when generating the geometry. Cannot be null.
	 * @return The display geometry generator
	 */
	@Override DisplayGeom getDisplayGeom(IDisplayProps drawProps);
	
	/**
	 * Gets the approximate bounding box of this geometric source
	 * <p>
	 * 
	 * @return The approximate bounding box of this geometry
	 */
    @Override
    default AABox getBounds() {
        // Built from getGeom, so it covers the geometry with no display-only changes.
        return getGeom().getBoundingBox(new AABox());
    }

	/**
	 * Gets the pick routines and mutable geometry interface for use in picking. The default
	 * implementation uses the geometry source and does not allow display-specific tweaks or
	 * modifications.
	 * <p>
	 * 
	 * @param dprops The interface used to examine the display properties of entities to determine
	 *        which of their geometric representations to pick against. Cannot be null.
	 * @param validateProgress Runnable that reports validation progress
	 * @return The mutable geometric interface to use for picking
	 */
	default DisplayGeom getPickGeom(IDisplayProps dprops, Runnable validateProgress) {
		// Picking uses DEF_PROPS and ignores dprops and the progress callback unless an
		// implementation overrides it.
		return new DisplayGeom(getGeom(), DEF_PROPS);
	}
	
	/**
	 * Sets the geometry of the object
	 * <p>
	 * 
	 * @param geom The new geometry for the item. Cannot be null.
	 */
	@Override public void setGeom(IGeomNode geom);
	
	/**
	 * Picks points on this object. Any rending behaviour will have a display properties object with
	 * default properties.
	 * <p>
	 * 
	 * @param result The structure that collects the picked intersections and ensures the actual
	 *        geometry is up to date
	 * @param filter The filter to determine whether a particular item can be picked. Cannot be
	 *        null.
	 * @param rayBegin The beginning of the ray
	 * @param rayDirN The normalized direction of the ray cast into 3d space
	 * @param maxDist The maximum allowed distance from the beginning of the ray for the intersection.
	 * @param tester Tests whether a selection region contains this object
	 */
	default void pickPoints(final IIsectCollector result, final IIsectFilter filter,
		final Point3d rayBegin, final Vector3d rayDirN, final double maxDist, ITest<AABox> tester) {
		// Uses NO_DISP_PROPS, so picking works without a display context.
		pickPoints(result, filter, rayBegin, rayDirN, maxDist, tester, NO_DISP_PROPS);
	}
	
	/**
	 * Picks points on this object
	 * <p>
	 * 
	 * @param result The structure that collects the picked intersections and ensures the actual
	 *        geometry is up to date
	 * @param filter The filter to determine whether a particular item can be picked. Cannot be
	 *        null.
	 * @param rayBegin The beginning of the ray
	 * @param rayDirN The normalized direction of the ray cast into 3d space
	 * @param maxDist The maximum allowed distance from the beginning of the ray for the intersection.
	 * @param tester Tests whether a selection region contains this object
	 * @param displayProps The object used for determining what should be displayed. Cannot be
	 *        null.
	 */
	@Override default void pickPoints(final IIsectCollector result, final IIsectFilter filter,
		final Point3d rayBegin, final Vector3d rayDirN, final double maxDist, ITest<AABox> tester,
		final IDisplayProps displayProps) {
		// The pick geometry is created only through the supplier, and result::validate reports
		// progress while it is built.
		IPickable.pickPoints(this, () -> getPickGeom(displayProps, result::validate), result, filter,
			rayBegin, rayDirN, maxDist, tester);
	}
	
	/**
	 * Picks the given box
	 * <p>
	 * 
	 * @param result The structure that collects the picked intersections. Cannot be null.
	 * @param filter The filter to determine whether a particular item can be picked. Cannot be
	 *        null.
	 * @param region The selection region
	 */
	default void pickBox(final IBoxCollector result, final IIsectFilter filter,
		final ConvexHull region) {
		pickBox(result, filter, region, NO_DISP_PROPS);
	}
	
	/**
	 * Picks the given box
	 * <p>
	 * 
	 * @param result The structure that collects the picked intersections. Cannot be null.
	 * @param filter The filter to determine whether a particular item can be picked. Cannot be
	 *        null.
	 * @param region The selection region
	 * @param dispProps The object used for determining what should be displayed. Cannot be null.
	 */
	@Override default void pickBox(final IBoxCollector result, final IIsectFilter filter,
		final ConvexHull region, IDisplayProps dispProps) {
		// Box picking passes a progress callback that does nothing.
		IPickable.pickBox(this, () -> getPickGeom(dispProps, () -> {
		}), result, filter, region);
	}
}
