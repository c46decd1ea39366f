package eltabex.domain;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitDouble;

/**
 * The model's simulation parameters: the simulated time (FDS TIME), the miscellaneous settings
 * (FDS MISC) and the OpenMP environment FDS runs in. Each part announces its own changes, so
 * observers can follow one part by its class.
 */
public class SimParams extends APyroObject {
	private static final long serialVersionUID = 1L;

	/** The simulated time span (FDS T_BEGIN, T_END). */
	public static class Time extends APyroObject implements IImprintable<Time> {
		private static final long serialVersionUID = 1L;

		/**
		 * A new model starts its simulated time at 0 s.
		 */
		private UnitDouble d_startTime = new UnitDouble(0.0, SI.SECOND);
		/** FDS's own default: one second. */
		private UnitDouble d_stopTime = new UnitDouble(1.0, SI.SECOND);

		public UnitDouble getStartTime() {
			return d_startTime;
		}

		public void setStartTime(UnitDouble startTime) {
			// A null time throws before the field changes, so no change event is sent for it.
			d_startTime = Objects.requireNonNull(startTime);
			changedEvt(PyroMod.EVT_CHANGED);
		}

		public UnitDouble getStopTime() {
			return d_stopTime;
		}

		public void setStopTime(UnitDouble stopTime) {
			d_stopTime = Objects.requireNonNull(stopTime);
			changedEvt(PyroMod.EVT_CHANGED);
		}

		@Override
		public Time getRestoreObject() {
			return (Time) clone();
		}

		@Override
		public void imprint(Time ref) {
			// Takes both times at once and sends a single change event, where the two setters
			// would send two.
			d_startTime = ref.d_startTime;
			d_stopTime = ref.d_stopTime;
			changedEvt(PyroMod.EVT_CHANGED);
		}
	}

	/**
	 * The miscellaneous settings (FDS MISC): the surface of the faces that name none (FDS
	 * SURF_DEFAULT), which it keeps a valid default while surfaces are deleted.
	 */
	public static class Misc extends APyroObject implements IDirectDependent {
		private static final long serialVersionUID = 1L;

		private Surface d_surfDefault;

		public Misc(Surface surfDefault) {
			d_surfDefault = Objects.requireNonNull(surfDefault);
		}

		public Surface getSurfDefault() {
			return d_surfDefault;
		}

		public void taskSetSurfDefault(UndoSession undo, Surface surf) {
			// Goes through the undo session so that the change can be undone. The private setter
			// is reached only through the task.
			Tasks.taskReplaceRef(undo, d_surfDefault, Objects.requireNonNull(surf), this::setSurfDefault);
		}

		private void setSurfDefault(Surface surf) {
			d_surfDefault = surf;
			changedEvt(PyroMod.EVT_CHANGED);
		}

		@Override
		public void takeDepSnapshot(DepList deps) {
			// The default surface is recorded as a dependency of these settings, so deleting that
			// surface leads to the two methods below.
			deps.add(DLink.STRONG, d_surfDefault);
		}

		@Override
		public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
			// Only surfaces that may serve as a default stay candidates. Objects of any other type
			// are removed, whatever T is.
			objs.removeIf(obj -> !(obj instanceof Surface surf && surf.isValidDefault()));
		}

		@Override
		public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
			// The comparison is by identity, so only a replacement of this very surface changes
			// the default. Other replacements leave it as it is.
			if (old == d_surfDefault)
				taskSetSurfDefault(undo, (Surface) replacement);
		}
	}

	/** The OpenMP environment of the FDS process: how many threads it uses. */
	public static class OpenMp extends APyroObject implements IImprintable<OpenMp> {
		private static final long serialVersionUID = 1L;

		/** 0: OpenMP's own choice (as many as the computer has cores). */
		private int d_numThreads;

		public int getNumThreads() {
			return d_numThreads;
		}

		public void setNumThreads(int numThreads) {
			// Callers must pass 0 or more. The assert checks this only when assertions are
			// enabled.
			assert numThreads >= 0;
			d_numThreads = numThreads;
			changedEvt(PyroMod.EVT_CHANGED);
		}

		@Override
		public OpenMp getRestoreObject() {
			return (OpenMp) clone();
		}

		@Override
		public void imprint(OpenMp ref) {
			d_numThreads = ref.d_numThreads;
			changedEvt(PyroMod.EVT_CHANGED);
		}
	}

	private Time d_time = new Time();
	/**
	 * Set only in the constructor, since the settings need a surface to start with.
	 */
	private Misc d_misc;
	private OpenMp d_openMp = new OpenMp();
	/** The simulation's title (FDS HEAD TITLE); null for none. */
	private String d_title;

	/** The parameters of a new model, whose faces that name no surface get the given one. */
	public SimParams(Surface surfDefault) {
		d_misc = new Misc(surfDefault);
	}

	public Time getTime() {
		return d_time;
	}

	public Misc getMisc() {
		return d_misc;
	}

	public OpenMp getOpenMp() {
		return d_openMp;
	}

	public String getTitle() {
		return d_title;
	}

	public void setTitle(String title) {
		d_title = title;
		changedEvt(PyroMod.EVT_CHANGED);
	}

	@Override
	public Collection<? extends IPyroObject> getMembers() {
		// The order of the parts is fixed: time, misc, OpenMP. List.of gives an unmodifiable list
		// and throws if a part is null.
		return List.of(d_time, d_misc, d_openMp);
	}

	/** A copy holding copies of the parts. */
	@Override
	public SimParams clone() {
		// The shallow copy still shares the original's parts. Each part is cloned below, so that
		// changes to the copy do not reach the original.
		SimParams clone = (SimParams) super.clone();
		clone.d_time = (Time) d_time.clone();
		clone.d_misc = (Misc) d_misc.clone();
		clone.d_openMp = (OpenMp) d_openMp.clone();
		// The cloned parts are given the copy as their parent.
		for (IPyroObject part : clone.getMembers())
			((APyroObject) part).setParent(clone);
		return clone;
	}
}
