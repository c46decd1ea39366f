/*
 * Models one air-sampling point of an aspiration detector. It holds a reference to its aspirator,
 * a location, a flow rate and a delay, and is drawn as a magenta vertex. Each setter raises a
 * change event. imprint copies every field from a reference sampler with updates paused, and
 * getRestoreObject builds a fresh sampler and imprints this one onto it. The three dependency
 * methods work together: takeDepSnapshot records the aspirator, removeInvalidReplacements narrows
 * the candidates to aspirators, and taskReplaceDep swaps the reference through an undoable task.
 */
package eltabex.domain.devices.aspiration;

import java.awt.Color;
import java.util.Objects;
import java.util.Set;

import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.Tasks;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitDouble;

/**
 * A point where an aspiration detector draws in air (FDS DEVC DEVC_ID of the aspirator,
 * FLOWRATE, DELAY: the time the air takes to reach it). It needs its aspirator: when that goes, it
 * must be replaced by another.
 */
public class AspiratorSampler extends ADevice implements IFreePointDevice {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.MAGENTA, 8.0);

	private FreePointLoc d_loc;
	private Aspirator d_aspirator;
	/**
	 * Flow rate and delay both start at zero, in the SI units of mass flow and time.
	 */
	private UnitDouble d_flowRate = SIUS.newud(0, UnitSystem.MASS_FLOW);
	private UnitDouble d_delay = SIUS.newud(0, UnitSystem.TIME);

	public AspiratorSampler(String name, Aspirator aspirator, FreePointLoc loc) {
		super(name);
		d_aspirator = aspirator;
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

	public Aspirator getAspirator() {
		return d_aspirator;
	}

	public void setAspirator(Aspirator aspirator) {
		d_aspirator = aspirator;
		changedEvt();
	}

	public UnitDouble getFlowRate() {
		return d_flowRate;
	}

	public void setFlowRate(UnitDouble flowRate) {
		d_flowRate = flowRate;
		changedEvt();
	}

	public UnitDouble getDelay() {
		return d_delay;
	}

	public void setDelay(UnitDouble delay) {
		d_delay = delay;
		changedEvt();
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), s_primProps);
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		// The aspirator is recorded as a strong dependency, so removing it calls for a
		// replacement, which taskReplaceDep below performs.
		deps.add(DLink.STRONG, d_aspirator);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		// This runs whenever the object being replaced is any Aspirator, not only this sampler's
		// own. Candidates are then cut down to null and Aspirator objects, so a sampler is never
		// offered another kind of device.
		if (old instanceof Aspirator)
			Util.keepIfNullOrMatchesType(objs, Aspirator.class);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		// The comparison is by identity, so only this sampler's own aspirator is handled here and
		// every other object goes to the superclass. The assert requires a non-null replacement,
		// since a sampler cannot be left without an aspirator.
		if (old != null && old == d_aspirator) {
			assert replacement != null;
			// setAspirator is passed as the setter, so the swap raises the same change event as an
			// edit would.
			Tasks.taskReplaceRef(undo, Aspirator.class, old, replacement, this::setAspirator);
		} else
			super.taskReplaceDep(undo, old, replacement);
	}

	@Override
	public IDevice getRestoreObject() {
		// The constructor takes the name, aspirator and location, and imprintOn then brings over
		// the rest, such as flow rate and delay.
		return IImprintable.imprintOn(new AspiratorSampler(getName(), d_aspirator, d_loc), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		// Updates stay paused across the superclass copy and all four setters, whose change events
		// would otherwise each report a partly copied sampler.
		pauseUpdates();
		super.imprint(refObject);
		AspiratorSampler ref = (AspiratorSampler) refObject;
		setLocation(ref.d_loc);
		setAspirator(ref.d_aspirator);
		setFlowRate(ref.d_flowRate);
		setDelay(ref.d_delay);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		AspiratorSampler s = (AspiratorSampler) obj;
		// The aspirator is compared by identity, not equals, so two samplers are equal only when
		// they feed the very same aspirator object. The location may be null on both sides, but
		// flow rate and delay must be non-null here.
		return Objects.equals(d_loc, s.d_loc) && s.d_aspirator == d_aspirator && d_flowRate.equals(s.d_flowRate)
			&& d_delay.equals(s.d_delay);
	}
}
