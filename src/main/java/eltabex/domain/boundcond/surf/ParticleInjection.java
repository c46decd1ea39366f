package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Nullable;

/** Particles a surface gives off (FDS PARTICLE_MASS_FLUX). */
public class ParticleInjection implements Serializable {
	private static final long serialVersionUID = 1L;

	private final UnitDouble d_massFlux;

	/** @param massFlux the mass of particles given off per unit area and time */
	public ParticleInjection(UnitDouble massFlux) {
		d_massFlux = Objects.requireNonNull(massFlux);
	}

	/** @return the mass of particles given off per unit area and time */
	public Nullable<UnitDouble> getMassFlux() {
		// The flux is never null, since the constructor rejects null, so the returned Nullable
		// always holds a value.
		return Nullable.of(d_massFlux);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ParticleInjection other && d_massFlux.equals(other.d_massFlux);
	}

	@Override
	public int hashCode() {
		return d_massFlux.hashCode();
	}
}
