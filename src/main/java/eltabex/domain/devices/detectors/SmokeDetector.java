/*
 * A link detector drawn as a gray vertex that trips on chamber obscuration and takes its response
 * from a SmokeLinkModel. The bases handle its model, location, pins and dependencies; this class
 * adds its quantity, its look and its restore copy.
 */
package eltabex.domain.devices.detectors;

import java.awt.Color;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * A smoke detector (FDS DEVC QUANTITY='CHAMBER OBSCURATION'), whose chamber fills with smoke as
 * its model says.
 */
public class SmokeDetector extends ALinkDetector<SmokeLinkModel> {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.GRAY, 10.0);

	public SmokeDetector(String name, SmokeLinkModel model, FreePointLoc loc) {
		super(name, model, loc);
	}

	@Override
	protected IQuantity getQuantity() {
		// APointDetector's constructor calls this to set the unit of the quantity pin, so it must
		// work before this object's own fields are set.
		return Quantity.CHAMBER_OBSCURATION.create();
	}

	@Override
	protected IPrimProps getPrimProps() {
		return s_primProps;
	}

	@Override
	public IDevice getRestoreObject() {
		// The current model reference and location go to the constructor, and imprinting then
		// brings over the rest.
		return IImprintable.imprintOn(new SmokeDetector(getName(), getModel(), getLocation()), this);
	}
}
