/*
 * Beam device measuring layer height and the lower and upper layer temperatures along a line
 * segment. Each measurement is a MeasureOutInfo holding a value pin, an alarm pin, an enabled flag
 * and alarm settings. A freeze input pin and a relative-measurement flag complete the state.
 * Indexes 0, 1 and 2 mean height, lower and upper temperature in both getQuantity and getMsrInfo.
 * Undo restore runs taskImprint and then imprint, which copy the beam, the three infos, the freeze
 * pin and the flag.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.IImprintable;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.geom.Geometry;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.IDomainObject;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitLineSeg3D;

public class LayerMeasurer extends ASourceDevice implements IBeamDevice, IMeasurer {
	static final long serialVersionUID = 1L;

	/**
	 * Localized pin names shared by every instance.
	 */
	public static final String HEIGHT_ID = Intl.intl("HEIGHT");
	public static final String LOWERTEMP_ID = Intl.intl("LTEMP");
	public static final String UPPERTEMP_ID = Intl.intl("UTEMP");

	/**
	 * Segment, with units, along which the layer is measured; it is also the editable display
	 * geometry.
	 */
	private UnitLineSeg3D d_beam;
	private MeasureOutInfo d_height;
	private MeasureOutInfo d_upperTemp;
	private MeasureOutInfo d_lowerTemp;
	/**
	 * Logic input returned by getFreezePin; it is recreated on read when the stream lacks it.
	 */
	private OneLogicInPin d_freezePin;
	/**
	 * Compared in equals and copied in clone and imprint.
	 */
	private boolean d_isRelativeMsr;

	public LayerMeasurer(String name) {
		// By default only height is measured, along a 3 m segment rising up the z axis from the
		// origin.
		this(name, true, false, false,
				new UnitLineSeg3D(0.0, 0.0, 0.0, 0.0, 0.0, 3.0, SI.METER));
	}

	public LayerMeasurer(String name, boolean measureHeight, boolean measureUpperTemp,
	                     boolean measureLowerTemp, UnitLineSeg3D beam) {
		super(name);
		d_beam = beam;
		// Each info gets its own LayerPin for values; MeasureOutInfo creates the alarm pin from
		// the given localized name.
		d_height = new MeasureOutInfo(this, measureHeight,
				new LayerPin(this, HEIGHT_ID, Quantity.LAYER_HEIGHT.create()), Intl.intl("HT_ALARM"));
		d_upperTemp = new MeasureOutInfo(this, measureUpperTemp,
				new LayerPin(this, UPPERTEMP_ID, Quantity.UPPER_TEMPERATURE.create()), Intl.intl("UT_ALARM"));
		d_lowerTemp = new MeasureOutInfo(this, measureLowerTemp,
				new LayerPin(this, LOWERTEMP_ID, Quantity.LOWER_TEMPERATURE.create()), Intl.intl("LT_ALARM"));
		d_freezePin = new OneLogicInPin(this);
		d_isRelativeMsr = false;
	}

	/**
	 * Older streams may hold no freeze pin, so a fresh one is made; stream versions below 182
	 * force the relative flag to false.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (d_freezePin == null) {
			d_freezePin = new OneLogicInPin(this);
		}
		if (EltaBexObjectInputStream.getVersion(in) < 182) {
			d_isRelativeMsr = false;
		}
	}

	@Override
	public Object clone() {
		LayerMeasurer clone = (LayerMeasurer) super.clone();
		// Each info and the freeze pin are cloned with the new device as their source, so the
		// copies' pins belong to the clone and not to this measurer.
		clone.d_height = (MeasureOutInfo) d_height.clone(clone);
		clone.d_upperTemp = (MeasureOutInfo) d_upperTemp.clone(clone);
		clone.d_lowerTemp = (MeasureOutInfo) d_lowerTemp.clone(clone);
		clone.d_freezePin = (OneLogicInPin) d_freezePin.clone(clone);
		clone.d_isRelativeMsr = d_isRelativeMsr;
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LayerMeasurer)) return false;
		var layer = (LayerMeasurer) obj;
		// MeasureOutInfo equality covers only the enabled flag and the alarm settings, so the pins
		// inside the infos do not affect this result.
		return super.equals(obj)
				&& d_height.equals(layer.d_height)
				&& d_lowerTemp.equals(layer.d_lowerTemp)
				&& d_upperTemp.equals(layer.d_upperTemp)
				&& d_beam.equals(layer.d_beam)
				&& d_freezePin.equals(layer.d_freezePin)
				&& d_isRelativeMsr == layer.d_isRelativeMsr;
	}

	@Override
	public boolean latches(ILogicOutPin pin) {
		// Identity comparison finds which info owns the pin; a value pin or another device's pin
		// gives false.
		if (pin == d_height.getAlarmPin()) return d_height.latches();
		if (pin == d_upperTemp.getAlarmPin()) return d_upperTemp.latches();
		if (pin == d_lowerTemp.getAlarmPin()) return d_lowerTemp.latches();
		return false;
	}

	@Override
	public OneLogicInPin getFreezePin() {
		return d_freezePin;
	}

	@Override
	public int getNumMeasurements() {
		// Fixed at three, whether or not each measurement is enabled.
		return 3;
	}

	@Override
	public IQuantity getQuantity(int ix) {
		// Builds a fresh quantity on each call. The index order must match getMsrInfo, and any
		// other index gives null.
		switch (ix) {
			case 0: return Quantity.LAYER_HEIGHT.create();
			case 1: return Quantity.LOWER_TEMPERATURE.create();
			case 2: return Quantity.UPPER_TEMPERATURE.create();
			default: return null;
		}
	}

	@Override
	public MeasureOutInfo getMsrInfo(int ix) {
		switch (ix) {
			case 0: return d_height;
			case 1: return d_lowerTemp;
			case 2: return d_upperTemp;
			default: return null;
		}
	}

	public MeasureOutInfo getHeightInfo() { return d_height; }

	public MeasureOutInfo getLowerTempInfo() { return d_lowerTemp; }

	public MeasureOutInfo getUpperTempInfo() { return d_upperTemp; }

	/**
	 * Reports the pins a pending edit would drop. Each measurement that is enabled now but would
	 * be turned off sends both its value pin and its alarm pin to the consumer; a measurement that
	 * is already off sends nothing.
	 */
	public void collectDisabledPins(Consumer<? super IOutPin> disabledPins,
			boolean heightEnabled, boolean ltempEnabled, boolean utempEnabled) {
		BiConsumer<MeasureOutInfo, Boolean> test = (info, enabled) -> {
			if (!enabled && info.isEnabled()) {
				disabledPins.accept(info.getPin());
				disabledPins.accept(info.getAlarmPin());
			}
		};
		test.accept(d_height, heightEnabled);
		test.accept(d_lowerTemp, ltempEnabled);
		test.accept(d_upperTemp, utempEnabled);
	}

	/**
	 * Alarm variant: only the alarm pin is reported, and only when testAlarmWillDisable says the
	 * new alarm settings would disable it.
	 */
	public void collectDisabledPins(Consumer<? super IOutPin> disabledPins,
			AlarmInfo heightAlarm, AlarmInfo ltempAlarm, AlarmInfo utempAlarm) {
		BiConsumer<MeasureOutInfo, AlarmInfo> test = (info, ai) -> {
			if (info.testAlarmWillDisable(ai)) {
				disabledPins.accept(info.getAlarmPin());
			}
		};
		test.accept(d_height, heightAlarm);
		test.accept(d_lowerTemp, ltempAlarm);
		test.accept(d_upperTemp, utempAlarm);
	}

	/**
	 * Each setter raises changedEvt through the info only when the flag actually changes.
	 */
	public void setHeight(boolean height) { d_height.setEnabled(height); }
	public void setLowerTemp(boolean lowerTemp) { d_lowerTemp.setEnabled(lowerTemp); }
	public void setUpperTemp(boolean upperTemp) { d_upperTemp.setEnabled(upperTemp); }

	public boolean measureHeight() { return d_height.isEnabled(); }

	public boolean measureLowerTemp() { return d_lowerTemp.isEnabled(); }

	public boolean measureUpperTemp() { return d_upperTemp.isEnabled(); }

	/**
	 * Raises changedEvt even when the segment is unchanged.
	 */
	public void setBeam(UnitLineSeg3D beam) {
		this.d_beam = beam;
		changedEvt();
	}

	@Override
	public UnitLineSeg3D getBeam() {
		return d_beam;
	}

	/**
	 * Edge style shared by all layer measurers: color (0.7, 0.7, 0), width 1, default stipple.
	 */
	private static final IPrimProps s_primProps = new IPrimProps.Edge(
			new Color(0.7f, 0.7f, 0), 1, IPrimProps.DEF_STIPPLE, 0);

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), s_primProps);
	}

	@Override
	public IGeomNode getGeom() {
		return GeomNodeUtil.newNode(getLayerGeom());
	}

	public IGeom getLayerGeom() {
		// Reads both beam ends in Geometry.LU length units to build a plain segment.
		return new LineSeg(d_beam.getP1(Geometry.LU), d_beam.getP2(Geometry.LU));
	}

	@Override
	public void setGeom(IGeomNode geom) {
		// The node tree is flattened to a single local geometry before the type check below.
		setGeom(geom.flatten().getLocalGeom());
	}

	public void setGeom(IGeom geom) {
		// Geometry that is not a LineSeg is ignored and leaves the beam unchanged.
		if (geom instanceof LineSeg) {
			LineSeg ls = (LineSeg) geom;
			setBeam(new UnitLineSeg3D(ls.p1, ls.p2, Geometry.LU));
		}
	}

	@Override
	public IDevice getRestoreObject() {
		return IImprintable.imprintOn(new LayerMeasurer(getName()), this);
	}

	@Override
	public void taskImprint(UndoFramework.UndoSession undo, IDevice refObject) {
		// The try-with-resources closes the pause even if an exception is thrown. The alarm check
		// against the reference runs before super.taskImprint, while this device still holds its
		// current alarm settings.
		try (IDomainObject.EventPause paused = openPause()) {
			if (refObject instanceof LayerMeasurer) {
				LayerMeasurer ldevc = (LayerMeasurer) refObject;
				IMeasurer.taskImprintDisconnectIfAlarmWillDisable(undo, this, ldevc);
			}
			super.taskImprint(undo, refObject);
		}
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		// A reference of another type throws here, after the base imprint has already run.
		LayerMeasurer refMeasurer = (LayerMeasurer) refObject;
		setBeam(refMeasurer.getBeam());
		// The infos are restored in place rather than replaced, so their pin objects stay the ones
		// owned by this device.
		getHeightInfo().restoreFrom(refMeasurer.getHeightInfo());
		getUpperTempInfo().restoreFrom(refMeasurer.getUpperTempInfo());
		getLowerTempInfo().restoreFrom(refMeasurer.getLowerTempInfo());
		getFreezePin().restoreFrom(refMeasurer.getFreezePin());
		setIsRelative(refMeasurer.isRelative());
		changedEvt();
		resumeUpdates();
	}

	@Override
	public boolean isRelative() {
		return d_isRelativeMsr;
	}

	@Override
	public void setIsRelative(boolean relative) {
		d_isRelativeMsr = relative;
		changedEvt();
	}

	/**
	 * Double output pin tagged with the quantity it carries; its unit type is read from that
	 * quantity when it is constructed.
	 */
	public static class LayerPin extends DoubleOutPin {
		static final long serialVersionUID = 5796923347439345807L;
		public final IQuantity d_measurement;

		public LayerPin(ISignalSource src, String name, IQuantity msr) {
			super(src, name, msr.get().unitType);
			this.d_measurement = msr;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof LayerPin
					&& super.equals(obj)
					&& this.d_measurement.equals(((LayerPin) obj).d_measurement);
		}

		@Override
		public int hashCode() {
			// Adds the measurement's hash so that hashing agrees with equals, which also compares
			// the quantity.
			return super.hashCode() - 1719520006 + d_measurement.hashCode();
		}
	}
}
