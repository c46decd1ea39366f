package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/** What is behind the layers of a solid surface (FDS BACKING). Backings of one kind are equal. */
public abstract class Backing implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	/** The back of the solid faces the gas on its other side (FDS EXPOSED). */
	public static final class Exposed extends Backing {
		private static final long serialVersionUID = 1L;
	}
}
