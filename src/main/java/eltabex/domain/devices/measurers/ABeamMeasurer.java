/*
 * Holds a beam as a line segment with units. It turns the beam into a plain geometry segment in
 * the model's length unit for display, drawn as a stippled yellowish edge, and for editing. Edited
 * line geometry is turned back into a beam. imprint and equals add the beam to the
 * measuring-device state.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;

import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitLineSeg3D;

/** Base of the devices that measure a quantity along a line through the gas (FDS DEVC XB of a beam). */
public abstract class ABeamMeasurer extends AMeasuringDevc implements IBeamDevice {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps =
		new IPrimProps.Edge(new Color(.7f, .7f, 0f), 1, IPrimProps.DEF_STIPPLE, 0);

	private UnitLineSeg3D d_beam;

	protected ABeamMeasurer(String name, IQuantity msr, UnitLineSeg3D beam) {
		super(name, msr);
		d_beam = beam;
	}

	@Override
	public UnitLineSeg3D getBeam() {
		return d_beam;
	}

	public void setBeam(UnitLineSeg3D beam) {
		d_beam = beam;
		changedEvt();
	}

	@Override
	public IGeomNode getGeom() {
		// LineSeg carries no units, so both endpoints are converted to Geometry.LU. setGeom uses
		// the same unit on the way back, so a round trip keeps the beam.
		return GeomNodeUtil.newNode(new LineSeg(d_beam.getP1(Geometry.LU), d_beam.getP2(Geometry.LU)));
	}

	/** Takes a line given; other shapes are ignored. */
	@Override
	public void setGeom(IGeomNode geom) {
		// The node is flattened first so that a line held inside a node is still found. Any other
		// shape leaves the beam unchanged and raises no event.
		if (geom.flatten().getLocalGeom() instanceof LineSeg ls)
			setBeam(new UnitLineSeg3D(ls.p1, ls.p2, Geometry.LU));
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), s_primProps);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		// The reference's beam object itself is set, not a new segment.
		setBeam(((ABeamMeasurer) refObject).d_beam);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// d_beam must be non-null on this object for the comparison to run.
		return super.equals(obj) && d_beam.equals(((ABeamMeasurer) obj).d_beam);
	}
}
