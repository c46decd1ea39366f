/*
 * Holds the two values of a heat link model, RTI and activation temperature, and raises a change
 * event on each set. The one-argument constructor delegates to the full one with default values.
 * equals adds both values to the base comparison.
 */
package eltabex.domain.devices.detectors;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.ADeviceModel;
import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

/**
 * How a heat detector's link responds (FDS PROP RTI, ACTIVATION_TEMPERATURE); by default as a
 * sprinkler link's, an RTI of 100 activating at 74 °C.
 */
public class HeatLinkModel extends ADeviceModel {
	private static final long serialVersionUID = 1L;

	private UnitDouble d_rti;
	private UnitDouble d_activationTemp;

	public HeatLinkModel(String name) {
		// The 100 is read in the RTI unit that the SIUS instance provides, and the 74 in degrees
		// Celsius.
		this(name, new UnitDouble(100., SIUS.getInstance().getRtiUnit()), new UnitDouble(74., SI.CELSIUS));
	}

	public HeatLinkModel(String name, UnitDouble rti, UnitDouble activationTemp) {
		super(name);
		d_rti = rti;
		d_activationTemp = activationTemp;
	}

	public UnitDouble getRti() {
		return d_rti;
	}

	public void setRti(UnitDouble rti) {
		d_rti = rti;
		changedEvt();
	}

	public UnitDouble getActivationTemp() {
		return d_activationTemp;
	}

	public void setActivationTemp(UnitDouble activationTemp) {
		d_activationTemp = activationTemp;
		changedEvt();
	}

	@Override
	public boolean equals(Object obj) {
		// Both values must be non-null on this object, and obj must be a HeatLinkModel once the
		// superclass check passes.
		return super.equals(obj) && d_rti.equals(((HeatLinkModel) obj).d_rti)
			&& d_activationTemp.equals(((HeatLinkModel) obj).d_activationTemp);
	}
}
