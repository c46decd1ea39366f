package eltabex.domain.output;

import java.awt.Color;
import java.util.Objects;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/** A slice over a box of the domain (FDS XB), drawn as the box. */
public class VolumeSlice extends Slice implements IPyroGeomSrc {
	private static final long serialVersionUID = 1L;

	/** The colour the box is drawn in. */
	public static final Color DEF_COLOR = new Color(0.9f, 0.3f, 0.3f, 0.2f);

	private AABoxGeom d_box;
	private boolean d_visible = true;

	/** @param box the box, in model length units */
	public VolumeSlice(String name, IQuantity quantity, boolean vector, boolean cellCentered, AABoxGeom box) {
		super(name, quantity, vector, cellCentered);
		d_box = Objects.requireNonNull(box);
	}

	@Override
	public IGeomNode getGeom() {
		// A new node on each call, around the current box.
		return GeomNodeUtil.newNode(d_box);
	}

	/** Takes a new box; geometry other than an axis-aligned box is ignored. */
	@Override
	public void setGeom(IGeomNode geom) {
		// Only a geometry that flattens to an axis-aligned box is taken. Any other keeps the old
		// box and fires no event.
		if (geom.flatten().getLocalGeom() instanceof AABoxGeom box) {
			d_box = box;
			changedEvt();
		}
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		// Always DEF_COLOR, whatever drawProps holds.
		return new DisplayGeom(getGeom(), new IPrimProps.Face(DEF_COLOR, null, 2));
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	@Override
	public void setVisible(boolean visible) {
		// Fires the visibility event only on a real change.
		if (d_visible != visible) {
			d_visible = visible;
			changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Boxes are compared by their corners, not by reference.
		return super.equals(obj) && d_box.min.equals(((VolumeSlice) obj).d_box.min)
			&& d_box.max.equals(((VolumeSlice) obj).d_box.max);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
