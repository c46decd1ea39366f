package eltabex.domain.boundcond.surf;

import java.util.Objects;

/** An exhaust vent: the surface draws air out of the model. */
public class InFlowSurfDesc implements ISurfDesc {
	private static final long serialVersionUID = 1L;

	public final AirFlow d_airFlow;

	public InFlowSurfDesc(AirFlow airFlow) {
		// Required: equals and hashCode call the air flow without a null check.
		d_airFlow = Objects.requireNonNull(airFlow);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof InFlowSurfDesc other && d_airFlow.equals(other.d_airFlow);
	}

	@Override
	public int hashCode() {
		return d_airFlow.hashCode();
	}
}
