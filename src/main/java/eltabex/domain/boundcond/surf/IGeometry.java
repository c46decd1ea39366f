package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/** The shape heat is conducted through in a solid surface (FDS GEOMETRY). */
public interface IGeometry extends Serializable {
	/** A flat solid. */
	IGeometry DEFAULT = new Cartesian();

	/** A flat solid (FDS CARTESIAN); all are equal. */
	final class Cartesian implements IGeometry {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Cartesian;
		}

		@Override
		public int hashCode() {
			// All Cartesian geometries are equal, so all must share one hash; the class's hash
			// gives that.
			return Cartesian.class.hashCode();
		}
	}
}
