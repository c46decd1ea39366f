package eltabex.geom;

/** Something drawn in the 3D view from its geometry, which the user can hide and show. */
public interface IGeomSource {
	/** @return whether the object is drawn */
	boolean isVisible();

	/** Sets whether the object is drawn. */
	void setVisible(boolean visible);
}
