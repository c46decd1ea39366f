package eltabex.domain.scenario;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;

/**
 * A variant of the model that FDS runs as its own case (CHID): which objects are enabled in it.
 * The active scenario's states are the objects' own; another scenario keeps the states it
 * recorded, and gives them back to the objects when it becomes active. An object it never
 * recorded keeps its state.
 */
public class Scenario extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	/** Whether each recorded object is enabled in this scenario. */
	private IdentityHashMap<IPyroObject, Boolean> d_enabled = new IdentityHashMap<>();

	public Scenario(String name) {
		super(name);
	}

	/** True when every one of the objects is enabled in this scenario. */
	public boolean objsAreEnabled(Collection<IPyroObject> objs) {
		return objs.stream().allMatch(this::isEnabledIn);
	}

	/** True when every one of the objects is disabled in this scenario. */
	public boolean objsAreDisabled(Collection<IPyroObject> objs) {
		return objs.stream().noneMatch(this::isEnabledIn);
	}

	/** Records the objects' present states as theirs in this scenario. */
	public void recordStatus(Collection<? extends IPyroObject> objs) {
		for (IPyroObject obj : objs)
			d_enabled.put(obj, obj.isEnabled());
	}

	/** Gives the objects that are part of the model the states recorded for them. */
	void applyStatus() {
		for (Map.Entry<IPyroObject, Boolean> entry : d_enabled.entrySet()) {
			IPyroObject obj = entry.getKey();
			// Objects outside any model are skipped. setEnabled is called only where the state
			// differs.
			if (obj.getDomain() != null && obj.isEnabled() != entry.getValue())
				obj.setEnabled(entry.getValue());
		}
	}

	private boolean isEnabledIn(IPyroObject obj) {
		// For the active scenario, the objects' present states are its states and the recorded
		// ones are stale.
		if (getParent() instanceof ScenarioList list && list.getActive() == this)
			return obj.isEnabled();
		return d_enabled.getOrDefault(obj, obj.isEnabled());
	}

	/** A copy with the same recorded states. */
	@Override
	@SuppressWarnings("unchecked")
	public Scenario clone() {
		Scenario clone = (Scenario) super.clone();
		// The copy gets its own map, but the keys are the same objects.
		clone.d_enabled = (IdentityHashMap<IPyroObject, Boolean>) d_enabled.clone();
		return clone;
	}
}
