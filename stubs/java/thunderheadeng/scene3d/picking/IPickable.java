package thunderheadeng.scene3d.picking;

import java.awt.Color;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * Stand-in of the renderer's picking, written from its callers: something the user can pick in the
 * 3D view with a ray (a click) or a region (a drag box). The 3D renderer is not rebuilt and its view
 * shows nothing, so the pick helpers report no hit and never build the pick geometry.
 */
public interface IPickable {
	/** The properties of geometry built only to pick against. */
	IPrimProps DEF_PROPS = new IPrimProps.Face(Color.WHITE, null, 0);

	/**
	 * Collects the intersections of a ray with this item.
	 *
	 * @param result collects the intersections
	 * @param filter decides which items may be hit
	 * @param rayBegin start of the ray
	 * @param rayDirN normalized direction of the ray
	 * @param maxDist largest distance from {@code rayBegin} of a hit
	 * @param tester tests whether the region searched holds a bounding box
	 * @param displayProps how items are displayed
	 */
	void pickPoints(IIsectCollector result, IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN,
			double maxDist, ITest<AABox> tester, IDisplayProps displayProps);

	/**
	 * Collects this item if it lies in a region.
	 *
	 * @param result collects the items in the region
	 * @param filter decides which items may be hit
	 * @param region the region
	 * @param dispProps how items are displayed
	 */
	void pickBox(IBoxCollector result, IIsectFilter filter, ConvexHull region, IDisplayProps dispProps);

	/**
	 * Picks {@code item} with a ray against the geometry {@code geom} supplies. Stand-in: reports no
	 * hit.
	 */
	static void pickPoints(IPickable item, Supplier<DisplayGeom> geom, IIsectCollector result,
			IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		// nothing is shown in the 3D view, so nothing can be hit
	}

	/**
	 * Picks {@code item} with a region against the geometry {@code geom} supplies. Stand-in: reports
	 * no hit.
	 */
	static void pickBox(IPickable item, Supplier<DisplayGeom> geom, IBoxCollector result,
			IIsectFilter filter, ConvexHull region) {
		// nothing is shown in the 3D view, so nothing can be hit
	}
}
