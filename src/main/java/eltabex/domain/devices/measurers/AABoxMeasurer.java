/*
 * Keeps an axis-aligned box as the measured region. It exposes the box as a geometry node for
 * editing and draws it as yellowish edges. setGeom accepts any shape by taking that shape's
 * bounding box. The box joins the inherited measuring state in restore, imprint and equality.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * A device that measures a quantity over a box of the domain (FDS DEVC XB), such as the heat
 * release rate in it.
 */
public class AABoxMeasurer extends AMeasuringDevc {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps = new IPrimProps.Edge(new Color(.7f, .7f, 0f), 1, 0, 0);

	/** In the model's length unit. */
	private AABoxGeom d_box;

	public AABoxMeasurer(String name, IQuantity msr, AABoxGeom box) {
		super(name, msr);
		d_box = box;
	}

	public AABoxGeom getBox() {
		return d_box;
	}

	public void setBox(AABoxGeom box) {
		d_box = box;
		changedEvt();
	}

	@Override
	public IGeomNode getGeom() {
		return GeomNodeUtil.newNode(d_box);
	}

	/** Takes the box around the shape given. */
	@Override
	public void setGeom(IGeomNode geom) {
		// A new empty AABox is filled with the shape's bounds. If the shape gives no valid bounds,
		// the measurer keeps its old box and raises no change event.
		AABox box = geom.getBoundingBox(new AABox());
		if (box.isValid())
			setBox(new AABoxGeom(box.getMin(), box.getMax()));
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), s_primProps);
	}

	@Override
	public IDevice getRestoreObject() {
		// The quantity object held now is passed to the constructor, so the copy refers to the
		// same quantity.
		return IImprintable.imprintOn(new AABoxMeasurer(getName(), getQuantity(), d_box), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		setBox(((AABoxMeasurer) refObject).d_box);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		AABoxGeom box = ((AABoxMeasurer) obj).d_box;
		// The boxes are compared by their min and max corners only, and d_box must be non-null on
		// both sides.
		return box.min.equals(d_box.min) && box.max.equals(d_box.max);
	}
}
