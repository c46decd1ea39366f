package thunderheadeng.scene3d.geom;

/**
 * Replacement of the renderer's display settings, written from its callers: what a geometry source
 * asks when it builds the geometry to show or pick.
 */
public interface IDisplayProps {
	/** @return whether the given displayed item is drawn as wireframe */
	boolean isWireframe(Object id);

	/** @return the tolerance, in world units, of curve approximations */
	double getCurveError();

	/** @return the tolerance, in world units, of surface approximations */
	double getFaceError();
}
