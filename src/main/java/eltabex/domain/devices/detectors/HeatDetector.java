/*
 * A link detector drawn as an orange vertex that trips on link temperature and takes its response
 * from a HeatLinkModel. The bases handle its model, location, pins and dependencies; this class
 * adds only its quantity, its look and its restore copy.
 */
package eltabex.domain.devices.detectors;

import java.awt.Color;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.scene3d.geom.IPrimProps;

/** A heat detector (FDS DEVC QUANTITY='LINK TEMPERATURE'), whose link responds as its model says. */
public class HeatDetector extends ALinkDetector<HeatLinkModel> {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.ORANGE, 10.0);

	public HeatDetector(String name, HeatLinkModel model, FreePointLoc loc) {
		super(name, model, loc);
	}

	@Override
	protected IQuantity getQuantity() {
		return Quantity.LINK_TEMPERATURE.create();
	}

	@Override
	protected IPrimProps getPrimProps() {
		return s_primProps;
	}

	@Override
	public IDevice getRestoreObject() {
		// The constructor needs a model, so the current model reference is passed in, and
		// imprinting then brings over the remaining state.
		return IImprintable.imprintOn(new HeatDetector(getName(), getModel(), getLocation()), this);
	}
}
