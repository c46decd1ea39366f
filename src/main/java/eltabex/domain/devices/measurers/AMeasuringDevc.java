package eltabex.domain.devices.measurers;

import java.util.Objects;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.QuantityReplacer;
import eltabex.domain.quantity.QuantityUtil;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.Tasks;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Base of the devices that measure one quantity (FDS DEVC QUANTITY=): one output, whose value is
 * in the unit of the quantity and whose alarm is set by the user, and a freeze input. The objects
 * the quantity is measured for are needed: when one goes, it must be replaced. A new quantity
 * re-units the inputs its value feeds.
 */
public abstract class AMeasuringDevc extends ASourceDevice implements IUpdatableSourceDevice {
	private static final long serialVersionUID = 1L;

	private IQuantity d_msr;
	private MeasureOutInfo d_outInfo;
	private OneLogicInPin d_freezePin;
	private boolean d_isRelative;

	protected AMeasuringDevc(String name, IQuantity msr) {
		super(name);
		d_msr = msr;
		// The value pin asks this device for its unit type on every call, so it follows the
		// quantity as it changes.
		d_outInfo = new MeasureOutInfo(this, true, new ValuePin(this), Intl.intl("ALARM"));
		d_freezePin = new OneLogicInPin(this);
	}

	public IQuantity getQuantity() {
		return d_msr;
	}

	@Override
	public void setQuantity(IQuantity msr) {
		// Setting an equal quantity does nothing: no unit update and no event.
		if (Objects.equals(d_msr, msr))
			return;
		// The pause holds back the events from re-uniting the downstream inputs and from this
		// change, so they go out together when it closes.
		try (IDomainObject.EventPause paused = openPause()) {
			d_msr = msr;
			updateDownstreamUnits();
			changedEvt();
		}
	}

	/** @return the unit type of the value: that of the quantity */
	@Override
	public int getUnitType() {
		// A null quantity counts as unitless.
		return d_msr == null ? UnitSystem.UNITLESS : d_msr.get().unitType;
	}

	@Override
	public int getNumMeasurements() {
		// There is always exactly one quantity, so getQuantity and getMsrInfo ignore the index.
		return 1;
	}

	@Override
	public IQuantity getQuantity(int index) {
		return d_msr;
	}

	@Override
	public MeasureOutInfo getMsrInfo(int index) {
		return d_outInfo;
	}

	@Override
	public boolean isRelative() {
		return d_isRelative;
	}

	@Override
	public void setIsRelative(boolean relative) {
		d_isRelative = relative;
		changedEvt();
	}

	@Override
	public OneLogicInPin getFreezePin() {
		return d_freezePin;
	}

	@Override
	public boolean latches(ILogicOutPin pin) {
		// Only this device's own alarm pin can latch, and only when the output info says so.
		return pin == d_outInfo.getAlarmPin() && d_outInfo.latches();
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		// Every object the quantity refers to is recorded as a strong dependency.
		QuantityUtil.takeDepSnapshot(deps, DLink.STRONG, d_msr);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		new QuantReplacer().removeInvalidReplacements(old, objs, d_msr);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		// Base dependencies are replaced first, then those of the quantity.
		super.taskReplaceDep(undo, old, replacement);
		new QuantReplacer().taskReplaceDep(undo, old, replacement, d_msr);
	}

	private class QuantReplacer extends QuantityReplacer {
		@Override
		protected void taskReplaceQuant(UndoSession undo, IQuantity oldMsr, IQuantity newMsr) {
			// The undoable swap goes through setQuantity, so downstream units follow the new
			// quantity.
			Tasks.taskReplaceRef(undo, oldMsr, newMsr, AMeasuringDevc.this::setQuantity);
		}
	}

	@Override
	public Object clone() {
		AMeasuringDevc clone = (AMeasuringDevc) super.clone();
		// The output info and freeze pin are cloned onto the clone so they stay attached to it and
		// not to the original.
		clone.d_outInfo = (MeasureOutInfo) d_outInfo.clone(clone);
		clone.d_freezePin = (OneLogicInPin) d_freezePin.clone(clone);
		return clone;
	}

	/** First disconnects, undoably, what is connected to an alarm that the imprint removes. */
	@Override
	public void taskImprint(UndoSession undo, IDevice refObj) {
		try (IDomainObject.EventPause paused = openPause()) {
			// The disconnect must run before the imprint, while the alarm still exists, so that
			// the undo session records the connections.
			IMeasurer.taskImprintDisconnectIfAlarmWillDisable(undo, this, (AMeasuringDevc) refObj);
			super.taskImprint(undo, refObj);
		}
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		AMeasuringDevc ref = (AMeasuringDevc) refObject;
		// Subclasses whose quantity is fixed override setQuantity, so for them this keeps their
		// own quantity.
		setQuantity(ref.d_msr);
		d_outInfo.restoreFrom(ref.d_outInfo);
		d_freezePin.restoreFrom(ref.d_freezePin);
		setIsRelative(ref.d_isRelative);
		// Raised here as well, since the output info and freeze pin are restored in place rather
		// than through a setter of this device.
		changedEvt();
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		AMeasuringDevc devc = (AMeasuringDevc) obj;
		return Objects.equals(d_msr, devc.d_msr) && d_outInfo.equals(devc.d_outInfo)
			&& d_freezePin.equals(devc.d_freezePin) && d_isRelative == devc.d_isRelative;
	}

	/** The measured value, in the unit of what the device measures now. */
	private static class ValuePin extends DoubleOutPin {
		private static final long serialVersionUID = 1L;

		ValuePin(AMeasuringDevc devc) {
			// The unitless type given here is overridden by getUnitType, which follows the
			// device's quantity.
			super(devc, UnitSystem.UNITLESS);
		}

		@Override
		public int getUnitType() {
			// The attached source is the device this pin was made for, or the clone after cloning.
			return ((AMeasuringDevc) getAttachedSource()).getUnitType();
		}
	}
}
