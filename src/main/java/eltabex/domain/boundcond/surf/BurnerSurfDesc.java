/*
 * Describes a burner: its heat release, together with any particles the parent class holds.
 */
package eltabex.domain.boundcond.surf;

import java.util.Objects;

/** A burner: the surface releases heat at a given rate. */
public class BurnerSurfDesc extends AOutFlowSurfDesc {
	private static final long serialVersionUID = 1L;

	public final HeatRelease d_heatRelease;

	public BurnerSurfDesc(HeatRelease heatRelease, ParticleInjection partInj) {
		super(partInj);
		d_heatRelease = Objects.requireNonNull(heatRelease);
	}

	@Override
	public boolean equals(Object obj) {
		// The cast cannot fail, because super.equals has already checked that both have exactly
		// the same class.
		return super.equals(obj) && d_heatRelease.equals(((BurnerSurfDesc) obj).d_heatRelease);
	}

	@Override
	public int hashCode() {
		// Combines the parent's hash with the heat release's hash, so descriptions that are equal
		// hash alike.
		return 31 * super.hashCode() + d_heatRelease.hashCode();
	}
}
