/*
 * Keeps an axis-aligned box as a view object. Its geometry is a node made on each call from that
 * box, and it is drawn with the default pickable properties, whatever display properties are
 * passed in.
 */
package eltabex.domain.view;

import eltabex.Intl;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.picking.IPickable;

/** A box of the view outside which the model is not drawn. */
public class SectionBox extends AViewGeomProp<AABoxGeom> {
	private static final long serialVersionUID = 1L;

	public SectionBox(AABoxGeom box) {
		super(box);
		setName(Intl.intl("Section Box"));
	}

	@Override
	public IGeomNode getGeom() {
		return GeomNodeUtil.newNode(get());
	}

	/**
	 * Left empty because the box is set once by the constructor. Geometry given here is ignored,
	 * and getGeom goes on returning the constructed box.
	 */
	@Override
	public void setGeom(IGeomNode geom) {
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(getGeom(), IPickable.DEF_PROPS);
	}
}
