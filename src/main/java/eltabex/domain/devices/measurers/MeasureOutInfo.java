/*
 * Bundles one measurement output of a latchable device: a double value pin, a logic alarm pin, an
 * enabled flag and optional alarm settings. The setters raise changedEvt on the owning device only
 * when a value actually changes. Equality and hashing use just the flag and the alarm settings,
 * not the pins. clone and restoreFrom keep the pins tied to their own device. isDisconnected scans
 * a domain's dependents for links to a given set of pins.
 */
package eltabex.domain.devices.measurers;

import java.io.Serializable;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.SkipDep;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.SignalInput;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.util.theUtil;

public class MeasureOutInfo implements Serializable, Cloneable, IMeasureOutInfo {
	static final long serialVersionUID = 1L;

	@SkipDep
	private ILatchable d_src; // pin source

	private boolean d_enabled;
	private IDoubleOutPin d_pin; // measurement output
	private LogicOutPin d_alarmPin; // alarm output

	private AlarmInfo d_alarmInfo;


	public MeasureOutInfo(ILatchable src, boolean enabled, IDoubleOutPin msrPin, String logicPinName) {
		// The alarm pin takes the owner as its source; alarm settings start as null.
		this(src, enabled, msrPin, new LogicOutPin(src, logicPinName), null);
	}

	public MeasureOutInfo(ILatchable src, boolean enabled, IDoubleOutPin msrPin, LogicOutPin alarmPin, AlarmInfo alarmInfo) {
		this.d_src = src;
		this.d_enabled = enabled;
		this.d_pin = msrPin;
		this.d_alarmPin = alarmPin;
		this.d_alarmInfo = alarmInfo;
	}

	// measurement alarm info

	@Override
	public void setAlarmInfo(AlarmInfo ai) {
		// An equal value returns early, so no change event fires.
		if (theUtil.equal(this.d_alarmInfo, ai)) return;
		this.d_alarmInfo = ai;
		d_src.changedEvt();
	}

	@Override
	public AlarmInfo getAlarmInfo() {
		return d_alarmInfo;
	}

	@Override
	public IDoubleOutPin getPin() {
		return d_pin;
	}

	@Override
	public LogicOutPin getAlarmPin() {
		return d_alarmPin;
	}

	/**
	 * Each legacy setter points the pin sources at the owner so that the pins and the info agree
	 * about their device.
	 */
	public void legacySetPin(IDoubleOutPin pin) { d_pin = pin; d_pin.setSource(d_src); }

	public void legacySetSource(ILatchable src) {
		d_src = src;
		d_pin.setSource(src);
		d_alarmPin.setSource(src);
	}

	public Object clone(ISignalSource srcClone) {
		try {
			MeasureOutInfo pi = (MeasureOutInfo) super.clone();
			// Pins are cloned against the new owner. The shallow super.clone leaves the alarm
			// settings object shared with the original.
			pi.d_pin = (IDoubleOutPin) this.d_pin.clone(srcClone);
			pi.d_alarmPin = this.d_alarmPin.clone(srcClone);
			assert srcClone instanceof ILatchable;
			pi.d_src = (ILatchable) srcClone;
			return pi;
		}
		catch (CloneNotSupportedException e) { return null; } // can't happen
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this
				|| obj instanceof MeasureOutInfo
				&& ((MeasureOutInfo) obj).d_enabled == this.d_enabled
				&& theUtil.equal(((MeasureOutInfo) obj).d_alarmInfo, this.d_alarmInfo);
	}

	@Override
	public int hashCode() {
		// From the same fields as equals, so equal infos (and the math ops holding them) hash alike.
		return Boolean.hashCode(d_enabled) * 31 + theUtil.hashCode(d_alarmInfo);
	}

	@Override
	public boolean isEnabled() {
		return d_enabled;
	}

	public void setEnabled(boolean enabled) {
		if (enabled == this.d_enabled) return;
		this.d_enabled = enabled;
		d_src.changedEvt();
	}

	/**
	 * Returns true only when no dependent of source is an input pin connected to a pin in
	 * disabledPins, and no dependent Ramp reads one of them through its SignalInput. For example,
	 * a dependent input wired to an alarm pin in the set makes the result false.
	 */
	public static boolean isDisconnected(PyroMod domain, IPyroObject source, Set<? extends IOutPin> disabledPins) {
		DepSnapshot dss = domain.getDependencies(source);
		Set<Dependency> deps = dss.getDependents(source);
		for (var dep : deps) {
			if (dep.source instanceof IInPin) {
				IInPin inPin = (IInPin) dep.source;
				if (disabledPins.stream().anyMatch(outPin -> inPin.getConnections().contains(outPin))) {
					return false;
				}
			}
			else if (dep.source instanceof Ramp) {
				Ramp r = (Ramp) dep.source;
				if (disabledPins.contains(((SignalInput) r.getInput()).input)) {
					return false;
				}
			}
		}
		return true;
	}

	public void restoreFrom(MeasureOutInfo refObject) {
		// The source stays this info's own device (the reference's belongs to another one), so
		// the setters below fire their change events on it.
		setAlarmInfo(refObject.getAlarmInfo());
		setEnabled(refObject.isEnabled());
		// The pins keep their identity; only their state is copied from the reference's pins.
		d_alarmPin.restoreFrom(refObject.getAlarmPin());
		d_pin.restoreFrom(refObject.getPin());
	}
}
