package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/** What is behind the layers of a solid surface (FDS BACKING). Backings of one kind are equal. */
public abstract class Backing implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object obj) {
		// All instances of one kind are equal, so a backing from values() equals one read from a
		// model file.
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	/** @return its FDS name (EXPOSED, VOID, INSULATED) */
	@Override
	public String toString() {
		// The FDS name comes from the class name, e.g. Void gives VOID. Renaming a class changes
		// the text written.
		return getClass().getSimpleName().toUpperCase();
	}

	/** @return the backings, FDS's default (VOID) first */
	public static Backing[] values() {
		// Each call makes new instances, so backings must be compared with equals, not ==.
		return new Backing[] { new Void(), new Exposed(), new Insulated() };
	}

	/** The back of the solid faces the gas on its other side (FDS EXPOSED). */
	public static final class Exposed extends Backing {
		private static final long serialVersionUID = 1L;
	}

	/** Cold wall at ambient temperature behind the solid (FDS VOID). */
	public static final class Void extends Backing {
		private static final long serialVersionUID = 1L;
	}

	/** No heat is lost through the back of the solid (FDS INSULATED). */
	public static final class Insulated extends Backing {
		private static final long serialVersionUID = 1L;
	}
}
