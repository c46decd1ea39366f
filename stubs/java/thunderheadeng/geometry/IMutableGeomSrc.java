package thunderheadeng.geometry;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.picking.IPickable;

/**
 * Replacement of the maker's editable geometry source, written from its callers: something whose
 * geometry can be read, replaced, displayed, bounded and picked.
 */
public interface IMutableGeomSrc extends IPickable {
	/** @return the geometry */
	IGeomNode getGeom();

	/** Replaces the geometry. */
	void setGeom(IGeomNode geom);

	/** @return the geometry to display with the display properties {@code props} */
	DisplayGeom getDisplayGeom(IDisplayProps props);

	/** @return the bounding box of the geometry */
	AABox getBounds();
}
