package eltabex.domain.boundcond.surf;

/**
 * A surface description without settings: the kind of surface is all there is to it. Such
 * descriptions are equal when they are of the same kind.
 */
public abstract class SurfDescStatic implements ISurfDesc {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object obj) {
		// Compared by exact class, not instanceof: an Inert never equals an Adiabatic, and null
		// gives false.
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		// By class, to match equals: every description of a kind has the same hash.
		return getClass().hashCode();
	}

	/** A solid surface with FDS's default thermal properties (FDS INERT). */
	public static final class Inert extends SurfDescStatic {
		private static final long serialVersionUID = 1L;
	}

	/** A surface that takes no heat from the gas (FDS ADIABATIC). */
	public static final class Adiabatic extends SurfDescStatic {
		private static final long serialVersionUID = 1L;
	}

	/** A passive opening to the outside (FDS OPEN). */
	public static final class Open extends SurfDescStatic {
		private static final long serialVersionUID = 1L;
	}

	/** A symmetry plane (FDS MIRROR). */
	public static final class Mirror extends SurfDescStatic {
		private static final long serialVersionUID = 1L;
	}

	/** A boundary whose flow leaves through the opposite one (FDS PERIODIC). */
	public static final class Periodic extends SurfDescStatic {
		private static final long serialVersionUID = 1L;
	}

	/** A vent whose flow the HVAC network sets (FDS HVAC). */
	public static final class Hvac extends SurfDescStatic {
		private static final long serialVersionUID = 1L;
	}
}
