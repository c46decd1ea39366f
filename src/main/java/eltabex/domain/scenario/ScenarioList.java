package eltabex.domain.scenario;

import java.util.Collection;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;

/** The model's scenarios, one of them active; a new model has one. */
public class ScenarioList extends Composite<Scenario> {
	private static final long serialVersionUID = 1L;

	private Scenario d_active;

	public ScenarioList() {
		super(Intl.intl("Scenarios"), Scenario.class);
		d_active = new Scenario(Intl.intl("Default"));
		add(d_active);
	}

	/** Every scenario. */
	public Collection<Scenario> flatten() {
		return getMembers();
	}

	public Scenario getActive() {
		return d_active;
	}

	/**
	 * Makes the scenario the active one: the one active so far records the states of the model's
	 * objects, and the objects take the states the new one recorded.
	 */
	public void setActive(Scenario scenario) {
		assert scenario.getParent() == this;
		// Switching to the active scenario records and applies nothing.
		if (scenario == d_active)
			return;
		// Recording has to come before the switch, or changes made under the old scenario are
		// lost. Outside a PyroMod, nothing is recorded.
		if (getDomain() instanceof PyroMod mod)
			d_active.recordStatus(Hierarchy.flattenComposites(mod.getMembers()));
		d_active = scenario;
		scenario.applyStatus();
		changedEvt(PyroMod.EVT_CHANGED);
	}

	/** A copy holding copies of the scenarios, the copy of the active one active. */
	@Override
	public ScenarioList clone() {
		ScenarioList clone = (ScenarioList) super.clone();
		// This relies on the clone's members being in the same order as this list's.
		var members = getMembers().iterator();
		for (Scenario copy : clone.getMembers())
			if (members.next() == d_active)
				clone.d_active = copy;
		return clone;
	}
}
