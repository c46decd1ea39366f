/*
 * Reads optional details from a surface's description by testing which concrete description type
 * it holds and taking the matching field. Each getter returns an empty Optional when the type has
 * no such detail or the field is null. isSpecifiedAirflow builds on these getters. It returns true
 * at the first air flow rate, particle mass flux, species injection rate or heat release above
 * zero, checked in that order. No state is kept and the methods can be called in any order.
 */
package eltabex.domain.boundcond.surf;

import java.util.Optional;

import thunderheadeng.units.UnitDouble;

/**
 * Utilities to read common details from the different surface descriptions.
 */
public class SurfaceDescriptionUtil {
	// __ Species Injection __
	public static Optional<SpecInjList> getSpeciesInjection(Surface surf) {
		// Each getter tries description types in turn and returns at the first match, so later
		// branches are reached only for other types.
		if (surf.getSurfDesc() instanceof GeneralSurfDesc general) {
			return Optional.ofNullable(general.d_specInj);
		}
		if (surf.getSurfDesc() instanceof LayeredSurfDesc layered) {
			return Optional.ofNullable(layered.d_specInj);
		}
		if (surf.getSurfDesc() instanceof BlowerSurfDesc supply) {
			// For a blower, the species injection list sits inside the air flow rate rather than
			// on the description itself.
			return Optional.ofNullable(supply.d_airFlow.d_rate.specInj);
		}
		return Optional.empty();	
	}
	
	// __ AirFlow __
	public static Optional<AirFlow> getAirflow(Surface surf) {
		if (surf.getSurfDesc() instanceof BlowerSurfDesc supply) {
			return Optional.ofNullable(supply.d_airFlow);
		}
		if (surf.getSurfDesc() instanceof InFlowSurfDesc exhaust) {
			return Optional.ofNullable(exhaust.d_airFlow);
		}
		if (surf.getSurfDesc() instanceof GeneralSurfDesc general) {
			return Optional.ofNullable(general.d_airflow);
		}
		return Optional.empty();
	}

	// __ Particle Injections __
	public static Optional<ParticleInjection> getPartInjection(Surface surf) {
		if (surf.getSurfDesc() instanceof BurnerSurfDesc burner) {
			return Optional.ofNullable(burner.d_partInj);
		}
		if (surf.getSurfDesc() instanceof GeneralSurfDesc general) {
			return Optional.ofNullable(general.d_partInj);
		}
		if (surf.getSurfDesc() instanceof ConstantTempSurfDesc heaterCooler) {
			return Optional.ofNullable(heaterCooler.d_partInj);
		}
		if (surf.getSurfDesc() instanceof BlowerSurfDesc supply) {
			return Optional.ofNullable(supply.d_partInj);
		}
		if (surf.getSurfDesc() instanceof LayeredSurfDesc layered) {
			return Optional.ofNullable(layered.d_partInj);
		}
		return Optional.empty();
	}
			
	// __ Heat Release __
	public static Optional<HeatRelease> getHeatRelease(Surface surf) {
		if (surf.getSurfDesc() instanceof BurnerSurfDesc burner) {
			return Optional.ofNullable(burner.d_heatRelease);
		}
		if (surf.getSurfDesc() instanceof LayeredSurfDesc layered) {
			// For a layered surface only a manual reaction carries a heat release; any other
			// reaction ends in an empty result, since the else-if skips the general branch.
			if (layered.d_iReac instanceof Fuel.ManualReac reac) {
				return Optional.ofNullable(reac.d_heatRelease);
			}
		} else if (surf.getSurfDesc() instanceof GeneralSurfDesc general) {
			return Optional.ofNullable(general.d_heatRelease);
		}
		return Optional.empty();	
	}
	

	// __ Determine whether the surface specifies any flow, injection or heat release __
	public static boolean isSpecifiedAirflow(Surface surf) {
		// Check for AirFlow
		Optional<AirFlow> maybeAirflow = getAirflow(surf);
		if (maybeAirflow.isPresent()) {
			AirFlow airflow = maybeAirflow.get();
			// Only a fixed-value rate is judged by its own number; for example, a raw value of 0.0
			// fails here and the check moves on to the rate's species injections.
			if (airflow.d_rate instanceof AirFlow.ValRate valRate 
					&& valRate.val.getRawValue() > 0.0) {
				return true;
			}
			if (airflow.d_rate.specInj != null && containsPositiveAirflow(airflow.d_rate.specInj)) {
				return true;
			}
		}
		// Check for Part Injection
		Optional<ParticleInjection> maybePartInjection = getPartInjection(surf);
		if (maybePartInjection.isPresent()) {
			ParticleInjection partInj = maybePartInjection.get();
			// A raw mass flux of exactly zero does not count as specified.
			if (partInj.getMassFlux().val.getRawValue() > 0.0) {
				return true;
			}
		}
		// Check for Species Injection Airflow
		Optional<SpecInjList> maybeSpecInjection = getSpeciesInjection(surf);
		// For a blower this finds the same list already checked through its air flow rate, because
		// getSpeciesInjection reads it from there.
		if (maybeSpecInjection.isPresent() && containsPositiveAirflow(maybeSpecInjection.get())) {
			return true;
		}
		// Check for heat release
		Optional<HeatRelease> maybeHeatRelease = getHeatRelease(surf);
		if (maybeHeatRelease.isPresent() && containsPositiveHeatRelease(maybeHeatRelease.get())) {
			return true;
		}
		return false;

	}

	// Helper to determine if species injection list has an airflow associated with it
	private static boolean containsPositiveAirflow(SpecInjList injList) {
		if (injList != null) {
			for (SpeciesInjection specInjection : injList.getInjections()) {
				// Injection values may be plain Doubles or UnitDoubles; a value of any other type
				// is skipped and never counts as positive.
				if (specInjection.val instanceof Double doubleInjRate) {
					if (doubleInjRate > 0.0) {
						return true;
					}
				} else if (specInjection.val instanceof UnitDouble udInjRate) {
					if (udInjRate.getRawValue() > 0.0) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// Helper to determine if heat release has a magnitude greater than zero
	private static boolean containsPositiveHeatRelease(HeatRelease hr) {
		if (hr != null) {
			// The magnitude comes from the heat release type's raw value; a raw value of 0.0 gives
			// false.
			return hr.d_type.val.getRawValue() > 0.0;
		}
		return false;
	}

}
