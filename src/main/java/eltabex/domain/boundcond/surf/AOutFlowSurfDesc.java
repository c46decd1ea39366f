package eltabex.domain.boundcond.surf;

import java.util.Objects;

/**
 * A surface description whose surface may give off particles. Descriptions of different classes
 * are never equal.
 */
public abstract class AOutFlowSurfDesc implements ISurfDesc {
	private static final long serialVersionUID = 1L;

	/** The particles the surface gives off; null: none. */
	public final ParticleInjection d_partInj;

	protected AOutFlowSurfDesc(ParticleInjection partInj) {
		d_partInj = partInj;
	}

	@Override
	public boolean equals(Object obj) {
		// The exact class is compared, so a subclass never equals its parent. The subclasses'
		// casts after super.equals are therefore safe.
		return obj != null && obj.getClass() == getClass()
			&& Objects.equals(d_partInj, ((AOutFlowSurfDesc) obj).d_partInj);
	}

	@Override
	public int hashCode() {
		// The class is part of the hash, so equal particles in different kinds of description
		// seldom collide.
		return Objects.hash(getClass(), d_partInj);
	}
}
