/*
 * Describes a supply vent: the air it blows in, together with any particles the parent class
 * holds.
 */
package eltabex.domain.boundcond.surf;

import java.util.Objects;

/** A supply vent: the surface blows air into the model. */
public class BlowerSurfDesc extends AOutFlowSurfDesc {
	private static final long serialVersionUID = 1L;

	public final AirFlow d_airFlow;

	public BlowerSurfDesc(AirFlow airFlow, ParticleInjection partInj) {
		super(partInj);
		d_airFlow = Objects.requireNonNull(airFlow);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals has already checked that both have exactly the same class, so the cast
		// cannot fail.
		return super.equals(obj) && d_airFlow.equals(((BlowerSurfDesc) obj).d_airFlow);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + d_airFlow.hashCode();
	}
}
