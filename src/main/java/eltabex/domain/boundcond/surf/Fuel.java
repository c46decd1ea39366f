package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

/** The ways a solid surface burns. */
public final class Fuel {
	/**
	 * The class has no instances and only holds the nested types.
	 */
	private Fuel() {
	}

	/** How a burning solid releases heat. */
	public interface IReaction extends Serializable {
	}

	/** A heat release given by the user, in place of the one the materials' reactions give. */
	public static final class ManualReac implements IReaction {
		private static final long serialVersionUID = 1L;

		public final HeatRelease d_heatRelease;

		public ManualReac(HeatRelease heatRelease) {
			d_heatRelease = Objects.requireNonNull(heatRelease);
		}

		@Override
		public boolean equals(Object obj) {
			// instanceof is enough here because the class is final.
			return obj instanceof ManualReac other && d_heatRelease.equals(other.d_heatRelease);
		}

		@Override
		public int hashCode() {
			return d_heatRelease.hashCode();
		}
	}
}
