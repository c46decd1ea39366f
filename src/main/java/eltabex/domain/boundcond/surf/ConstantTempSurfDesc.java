package eltabex.domain.boundcond.surf;

import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/** A heater or cooler: the surface is held at a fixed temperature (FDS TMP_FRONT). */
public class ConstantTempSurfDesc extends AOutFlowSurfDesc {
	private static final long serialVersionUID = 1L;

	public final UnitDouble d_temp;

	public ConstantTempSurfDesc(UnitDouble temp, ParticleInjection partInj) {
		super(partInj);
		// The temperature is required, while particles may be null.
		d_temp = Objects.requireNonNull(temp);
	}

	@Override
	public boolean equals(Object obj) {
		// The cast is safe because super.equals already checked the exact class.
		return super.equals(obj) && d_temp.equals(((ConstantTempSurfDesc) obj).d_temp);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + d_temp.hashCode();
	}
}
