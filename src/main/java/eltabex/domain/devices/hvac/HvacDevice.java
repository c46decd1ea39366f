/*
 * Base for devices that measure one hvac quantity and publish it through a single output pin, with
 * an optional temporal statistic and a freeze input pin. The quantity and statistic together fix
 * the unit type. Whenever either changes, updateInputUnits pushes the matching unit into every
 * double input pin that depends on this device. Location comes from the subclass's getDevcGeom,
 * wrapped as a geometry node, while the display geometry and strings stay empty. Imprinting,
 * cloning and dependency replacement keep the quantity, the statistic and both pins consistent
 * with another device.
 */
package eltabex.domain.devices.hvac;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.dependencies.SkipDep;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.QuantityReplacer;
import eltabex.domain.quantity.QuantityStat;
import eltabex.domain.quantity.QuantityUtil;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.Tasks;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.IDomainObject;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.text.RenderString;
import thunderheadeng.units.UnitPoint3D;

/** A device that measures an hvac quantity and outputs that on an out pin. */
public abstract class HvacDevice extends ASourceDevice implements IDirectDependent, IMeasurer {
	static final long			serialVersionUID	= 1L;

	private IQuantity			d_msr;
	private QuantityStat		d_temporalStat	= null;
	private OneLogicInPin		d_freezePin;
	private MeasureOutInfo		d_outPin;
	private boolean				d_isRelativeMsr;


	public HvacDevice(String name, IQuantity msr) {
		super(name);

		d_msr			= msr;
		d_outPin	= createOutInfo(this);
		d_freezePin	= new OneLogicInPin(this);	// default - no freeze pin
		d_isRelativeMsr = false;
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();

		// Streams older than this format version have the relative flag forced to false, whatever
		// the default read left in it.
		if (EltaBexObjectInputStream.getVersion(stream) < 182) {
			d_isRelativeMsr = false;
		}
	}


	public IQuantity	getQuantity() { return d_msr; }
	/**
	 * Equal quantities are skipped, so no unit update or change event fires. A real change
	 * refreshes dependent input units before announcing the change, all between pauseUpdates and
	 * resumeUpdates.
	 */
	public void			setQuantity(IQuantity msr) {
		if (!Objects.equals(d_msr, msr)) {
			d_msr	= msr;

			pauseUpdates();
			updateInputUnits();
			changedEvt();
			resumeUpdates();
		}
	}


	public QuantityStat getTemporalStat()						{ return d_temporalStat; }
	/**
	 * Only temporal statistics are accepted, or null to remove one. The same identity check, unit
	 * refresh and event order as in setQuantity apply.
	 */
	public void			setTemporalStat(QuantityStat stat) {
		assert stat == null || stat.type == QuantityStat.Type.TEMPORAL;
		if (d_temporalStat == stat)	return;
		pauseUpdates();
		d_temporalStat	= stat;
		updateInputUnits();
		changedEvt();
		resumeUpdates();
	}

	public int getUnitType() {
		if (d_msr == null)		return UnitSystem.UNITLESS;	// default unit type when no quantity is set
		// The unit type combines the measured quantity with the temporal statistic, so adding a
		// statistic can change the unit that downstream pins receive.
		return StatisticsDevc.getUnitType(d_msr.get(), null, d_temporalStat);
	}

	@SuppressWarnings("unchecked")
	protected void updateInputUnits() {
		if (getDomain() == null)	return;	// not connected to a domain yet, no input pins to update

		int	newUnitType	= getUnitType();
		@SuppressWarnings("rawtypes")
		Unit	newUnit	= EltaBex.getAppOpt()
				.map(app -> app.getUnitSystem().getUnit(newUnitType))
				.orElse(SIUS.unit(newUnitType));
		// Walks the devices that depend on this one in the domain's dependency snapshot. Only
		// dependencies whose source is a double input pin are retyped, and all other pins are left
		// alone.
		DepSnapshot						ds		= ((PyroMod)getDomain()).getDependencies(this);
		Set<Dependency>	deps	= ds.getDependents(this);
		for (Dependency dep : deps) {
			if (dep.source instanceof IDoubleInPin) {
				IDoubleInPin	pin	= (IDoubleInPin) dep.source;
				pin.updateInputUnit(newUnit);
			}
		}
	}


	@Override
	public boolean isRelative() { return d_isRelativeMsr; }
	@Override
	public void setIsRelative(boolean relative) {
		d_isRelativeMsr = relative;
		changedEvt();
	}


	/** NOP - we have no geom. */
	@Override
	public void	setGeom(IGeomNode geom) {}
	/** Represent the location using the geometry of the measured hvac object. */
	@Override
	public IGeomNode getGeom() { return GeomNodeUtil.newNode(getDevcGeom()); }

	protected abstract IGeom getDevcGeom();
	/** This returns an empty geom. */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) { return DisplayGeom.EMPTY; }

	/**
	 * Returns null when the node or its XYZ property is missing. Otherwise it returns the
	 * coordinates converted to meters, as callers expect.
	 */
	public static Point3d getPointForNode(HvacNode n) {
		if (n == null || n.getProp("XYZ") == null)	return null;

		return ((UnitPoint3D) n.getProp("XYZ")).getPoint3dValue(SI.METER);
	}

	/**
	 * A quantity qualifies when its quantity type carries the hvac flag.
	 */
	public static boolean isValidQuantity(IQuantity quantity) { return quantity.get().quantityType.hvac; }


	@Override
	public int	getNumMeasurements() { return 1; }

	@Override
	public IQuantity getQuantity(int index) { return getQuantity(); }

	@Override
	public MeasureOutInfo getMsrInfo(int index) { return getMsrInfo(); }
	public MeasureOutInfo getMsrInfo() { return d_outPin; }
	@Override
	public boolean latches(ILogicOutPin pin)	{ return getMsrInfo().latches(); }
	@Override
	public OneLogicInPin getFreezePin() { return d_freezePin; }



	@Override
	public Object clone() {
		// super.clone shares pin references, so both pins are cloned and rebound to the new
		// device. Otherwise the copy's pins would still report the original as their source.
		HvacDevice	clone	= (HvacDevice) super.clone();
		clone.d_outPin		= (MeasureOutInfo) d_outPin.clone(clone);
		clone.d_freezePin	= (OneLogicInPin) d_freezePin.clone(clone);
		clone.d_isRelativeMsr = d_isRelativeMsr;
		return clone;
	}



	// ==========================
	// == ASourceDevice impl
	// ==========================


	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		// Records a strong dependency on whatever the measured quantity refers to, so changes to
		// those objects reach this device.
		QuantityUtil.takeDepSnapshot(deps, DLink.STRONG, d_msr);
	}


	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		QuantReplacer	replacer	= new QuantReplacer();
		replacer.removeInvalidReplacements(old, objs, d_msr);
	}


	@Override
	public void taskReplaceDep(UndoFramework.UndoSession undo, IPyroObject old, IPyroObject replacement) {
		super.taskReplaceDep(undo, old, replacement);
		QuantReplacer	replacer	= new QuantReplacer();
		replacer.taskReplaceDep(undo, old, replacement, d_msr);
	}

	/**
	 * Replaces the measured quantity through an undoable task. The setter assigns the field
	 * directly and fires a change event, bypassing setQuantity and thus its unit refresh.
	 */
	private class QuantReplacer extends QuantityReplacer {
		@Override
		protected void taskReplaceQuant(UndoFramework.UndoSession undo, IQuantity oldMsr, IQuantity newMsr) {
			Tasks.taskReplaceRef(undo, oldMsr, newMsr, val -> {
				d_msr	= val;
				changedEvt();
			});
		}
	}


	@Override
	public void taskImprint(UndoFramework.UndoSession undo, IDevice refObj) {
		// Events stay paused for the whole imprint. The disconnect step runs first, and only when
		// the reference is also an hvac device, so it sees this device's connections before
		// super.taskImprint changes anything.
		try (IDomainObject.EventPause paused = openPause()) {
			if (refObj instanceof HvacDevice)
				IMeasurer.taskImprintDisconnectIfAlarmWillDisable(undo, this, (HvacDevice) refObj);
			super.taskImprint(undo, refObj);
		}
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();

		super.imprint(refObject);
		// The reference must be an HvacDevice, or the cast fails. The quantity is set before the
		// temporal statistic, and each setter refreshes dependent input units.
		HvacDevice refHvac	= (HvacDevice) refObject;
		setQuantity(refHvac.getQuantity());
		setTemporalStat(refHvac.getTemporalStat());
		getMsrInfo().restoreFrom(refHvac.getMsrInfo());
		getFreezePin().restoreFrom(refHvac.getFreezePin());
		setIsRelative(refHvac.isRelative());

		changedEvt();
		resumeUpdates();
	}


	/**
	 * The device's output pin. Its name is always the localized OUT, and setName and restoreFrom
	 * have no effect. Its unit type follows the owning device, including any temporal statistic.
	 */
	private static class OutPin extends APyroObject implements IDoubleOutPin {
		private static final long	serialVersionUID	= 1L;

		@SkipDep
		private HvacDevice	d_source;


		public OutPin(HvacDevice src) { d_source	= src; }


		@Override
		public ISignalSource getAttachedSource()					{ return d_source; }
		@Override
		public void			setSource(ISignalSource source) {
			assert source instanceof HvacDevice;
			d_source	= (HvacDevice) source;
		}
		@Override
		public void			restoreFrom(IOutPin pin) {}

		@Override
		public String		getName()			{ return Intl.intl("OUT"); }
		@Override
		public void		setName(String id)	{}

		@Override
		public int getUnitType() { return d_source.getUnitType(); }	// as the device: with its temporal statistic


		/**
		 * Two output pins are equal when their attached devices are equal, and hashCode derives
		 * from the same device to stay consistent with this.
		 */
		@Override
		public boolean equals(Object obj) { return obj instanceof OutPin && getAttachedSource().equals(((OutPin) obj).getAttachedSource()); }
		@Override
		public Object clone(ISignalSource newSource) {
			// The cloned pin is rebound to the new device rather than keeping the original source.
			OutPin pin = (OutPin) super.clone();
			assert newSource instanceof HvacDevice;
			pin.d_source	= (HvacDevice) newSource;
			return pin;
		}

		@Override
		public int hashCode() { return 76557876 + getAttachedSource().hashCode(); }

		@Override
		public boolean isEquiv(Object obj) { return equals(obj); }
	}

	/**
	 * Wraps a fresh output pin for the device in its measurement info, labeled with the localized
	 * ALARM text.
	 */
	private static MeasureOutInfo createOutInfo(final HvacDevice devc) {
		OutPin outPin	= new OutPin(devc);
		return new MeasureOutInfo(devc, true, outPin, Intl.intl("ALARM"));
	}

	@Override
	public List<RenderString> getStrings(IDisplayProps displayProps, Object3D geomDisplay) { return List.of(); }	// no strings for an hvac device
}
