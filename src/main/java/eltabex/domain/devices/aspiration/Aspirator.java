package eltabex.domain.devices.aspiration;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * An aspiration smoke detector (FDS DEVC QUANTITY='ASPIRATION'): it measures the obscuration of
 * the air its samplers draw in, with part of its flow bypassing the detector (BYPASS_FLOWRATE, none
 * by default). Its quantity is fixed.
 */
public class Aspirator extends GasPointMeasurer {
	private static final long serialVersionUID = 1L;

	private UnitDouble d_bypassFlowRate = SIUS.newud(0, UnitSystem.MASS_FLOW);

	public Aspirator(String name, FreePointLoc loc) {
		// The quantity is fixed here. setQuantity below only asserts, so an imprint that passes
		// the reference's quantity leaves this one as it is.
		super(name, Quantity.ASPIRATION.create(), loc);
	}

	/** The quantity cannot change; this only asserts that it is the aspiration. */
	@Override
	public void setQuantity(IQuantity msr) {
		assert msr.get() == Quantity.ASPIRATION;
	}

	public UnitDouble getBypassFlowRate() {
		return d_bypassFlowRate;
	}

	public void setBypassFlowRate(UnitDouble flowRate) {
		d_bypassFlowRate = flowRate;
		changedEvt();
	}

	@Override
	public IDevice getRestoreObject() {
		// A new aspirator of the same name and place. Imprint then copies every other setting from
		// this one.
		return IImprintable.imprintOn(new Aspirator(getName(), getLocation()), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		// Keep every setter call, including the base imprint, between the pause and the resume.
		pauseUpdates();
		super.imprint(refObject);
		// The cast holds because getRestoreObject always imprints an aspirator onto an aspirator.
		setBypassFlowRate(((Aspirator) refObject).d_bypassFlowRate);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// The cast is reached only when super.equals holds. The bypass flow rate compares by its
		// own equals.
		return super.equals(obj) && d_bypassFlowRate.equals(((Aspirator) obj).d_bypassFlowRate);
	}
}
