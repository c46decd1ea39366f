/*
 * Gives the point detectors a location, trip flags and three pins owned by the device: a logic
 * alarm output, a double output carrying the tripping quantity, and a logic freeze input.
 * Subclasses supply the quantity through getQuantity and may change the drawn vertex through
 * getPrimProps. clone gives the copy its own pins, attached to it. imprint copies the location,
 * the flags and the freeze-pin state from a reference device, with updates paused.
 */
package eltabex.domain.devices.detectors;

import java.awt.Color;
import java.util.Objects;

import eltabex.Intl;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * Base of the detectors that stand at a point of the gas and trip on a fixed quantity: an alarm
 * pin, the quantity's pin, a freeze pin and how the alarm trips (by default rising, off at the
 * start, latching, as FDS).
 */
public abstract class APointDetector extends ADevice implements IDetector, ILatchable, IFreePointDevice {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.RED, 10.0);

	private FreePointLoc d_loc;
	/**
	 * The three settings are packed into one int. latches() reads the latch bit back with
	 * TripFlags.latch, and setTripFlags replaces all bits at once.
	 */
	private int d_tripFlags = TripFlags.toFlags(true, false, true);
	private LogicOutPin d_alarmPin = new LogicOutPin(this);
	private DoubleOutPin d_quantPin;
	private OneLogicInPin d_freezePin = new OneLogicInPin(this);

	protected APointDetector(String name, FreePointLoc loc) {
		super(name);
		d_loc = loc;
		// getQuantity is called here from the constructor, before any subclass field is
		// initialized. The subclasses shown return a new quantity without reading their fields,
		// which keeps this call working. The value pin's unit type is fixed from that quantity
		// once, here.
		d_quantPin = new DoubleOutPin(this, Intl.intl("VALUE"), getQuantity().get().unitType);
	}

	/** @return what the detector trips on; the same every time */
	protected abstract IQuantity getQuantity();

	/** @return how the detector is drawn */
	protected IPrimProps getPrimProps() {
		return s_primProps;
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), getPrimProps());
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
	public OneLogicInPin getFreezePin() {
		return d_freezePin;
	}

	@Override
	public ILogicOutPin getAlarmPin() {
		return d_alarmPin;
	}

	@Override
	public IDoubleOutPin getQuantityPin() {
		return d_quantPin;
	}

	@Override
	public int getTripFlags() {
		return d_tripFlags;
	}

	@Override
	public void setTripFlags(int tripFlags) {
		d_tripFlags = tripFlags;
		changedEvt();
	}

	@Override
	public boolean latches(ILogicOutPin pin) {
		// The answer is the same whichever pin is asked about.
		return TripFlags.latch(d_tripFlags);
	}

	@Override
	public Object clone() {
		// Each pin is cloned against the new detector so that the copy's pins belong to it and not
		// to this device.
		APointDetector clone = (APointDetector) super.clone();
		clone.d_alarmPin = d_alarmPin.clone(clone);
		clone.d_quantPin = (DoubleOutPin) d_quantPin.clone(clone);
		clone.d_freezePin = (OneLogicInPin) d_freezePin.clone(clone);
		return clone;
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		APointDetector ref = (APointDetector) refObject;
		setLocation(ref.d_loc);
		setTripFlags(ref.d_tripFlags);
		// The freeze pin is restored in place from the reference's pin, so this device keeps its
		// own pin object. The alarm and quantity pins are left as they are.
		d_freezePin.restoreFrom(ref.d_freezePin);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		APointDetector det = (APointDetector) obj;
		// Equality covers the location (null allowed), the flags and the freeze pin. The output
		// pins take no part.
		return Objects.equals(d_loc, det.d_loc) && d_tripFlags == det.d_tripFlags && d_freezePin.equals(det.d_freezePin);
	}
}
