/*
 * Defines source devices whose unit type can change. updateDownstreamUnits resolves the new unit
 * and pushes it to each dependent that is a double input pin.
 */
package eltabex.domain.devices.measurers;

import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.devices.ISourceDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.unitsystem.SIUS;

public interface IUpdatableSourceDevice extends ISourceDevice {
	int getUnitType();

	void setQuantity(IQuantity msr);

	/**
	 * Uses the running application's unit system when one is present, otherwise the SI unit
	 * system.
	 */
	private Unit interpretUnit(int newUnitType) {
		return EltaBex.getAppOpt()
				.map(app -> app.getUnitSystem().getUnit(newUnitType))
				.orElse(SIUS.unit(newUnitType));
	}

	default void updateDownstreamUnits() {
		// A device not yet placed in a domain has no dependency graph, so there is nothing to
		// update.
		if (getDomain() == null) return;
		Unit newUnit = interpretUnit(getUnitType());
		// The cast assumes the domain is a PyroMod.
		DepSnapshot ds = ((PyroMod) getDomain()).getDependencies(this);
		Set<Dependency> deps = ds.getDependents(this);
		for (var dep : deps) {
			if (dep.source instanceof IDoubleInPin pin) {
				pin.updateInputUnit(newUnit);
			}
		}
	}
}
