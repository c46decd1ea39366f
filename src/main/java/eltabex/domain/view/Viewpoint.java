/*
 * Keeps a camera record as a view object that has no geometry. getGeom always returns the empty
 * node and getDisplayGeom always returns empty display geometry.
 */
package eltabex.domain.view;

import eltabex.Intl;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.CameraRecord;

/** A saved camera of the 3D view; it has no geometry of its own. */
public class Viewpoint extends AViewGeomProp<CameraRecord> {
	private static final long serialVersionUID = 1L;

	public Viewpoint(CameraRecord camera) {
		super(camera);
		setName(Intl.intl("Viewpoint"));
	}

	@Override
	public IGeomNode getGeom() {
		return GeomNodeUtil.EMPTY_NODE;
	}

	/**
	 * Ignored because a viewpoint takes no geometry. Its only value is the camera it was
	 * constructed with.
	 */
	@Override
	public void setGeom(IGeomNode geom) {
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return DisplayGeom.EMPTY;
	}
}
