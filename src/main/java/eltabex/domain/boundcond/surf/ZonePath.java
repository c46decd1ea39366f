package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

import eltabex.domain.IPyroObject;

/** A leak through a surface between two pressure zones (FDS LEAK_PATH). */
public class ZonePath implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The zones on either side; null: the outside. */
	public final IPyroObject d_zone1, d_zone2;

	public ZonePath(IPyroObject zone1, IPyroObject zone2) {
		d_zone1 = zone1;
		d_zone2 = zone2;
	}

	@Override
	public boolean equals(Object obj) {
		// By identity and in order: a path from zone A to zone B is not equal to one from B to A.
		return obj instanceof ZonePath other && d_zone1 == other.d_zone1 && d_zone2 == other.d_zone2;
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(d_zone1), System.identityHashCode(d_zone2));
	}
}
