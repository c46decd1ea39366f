/*
 * A measuring device placed at a point of the gas, drawn as a yellowish vertex. It adds a
 * location, which may be null, to restore, imprint and equality. Its quantity is held by the base
 * and can be changed, except in subclasses such as FEDMeasurer and Aspirator that fix it.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Objects;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/** A device that measures a quantity of the gas at a point (FDS DEVC XYZ). */
public class GasPointMeasurer extends AMeasuringDevc implements IFreePointDevice {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps = new IPrimProps.Vertex(new Color(.7f, .7f, 0f), 10.0);

	private FreePointLoc d_loc;

	public GasPointMeasurer(String name, IQuantity msr, FreePointLoc loc) {
		super(name, msr);
		d_loc = loc;
	}

	@Override
	public FreePointLoc getLocation() {
		return d_loc;
	}

	@Override
	public void setLocation(FreePointLoc loc) {
		d_loc = loc;
		changedEvt();
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), s_primProps);
	}

	@Override
	public IDevice getRestoreObject() {
		// The current quantity and location go to the constructor, and imprinting brings over the
		// rest. Subclasses with a fixed quantity override this to use their own constructors.
		return IImprintable.imprintOn(new GasPointMeasurer(getName(), getQuantity(), d_loc), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		// The base imprint runs first and sets the quantity, which can re-unit the inputs fed by
		// the value, before the location is copied.
		super.imprint(refObject);
		setLocation(((GasPointMeasurer) refObject).d_loc);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// Objects.equals lets two measurers without a location compare equal.
		return super.equals(obj) && Objects.equals(d_loc, ((GasPointMeasurer) obj).d_loc);
	}
}
