package eltabex.domain.zones;

import java.util.Objects;

import javax.vecmath.Point3d;

import eltabex.domain.NamedPyroObject;

/**
 * A pressure zone (FDS &ZONE): a region of the domain closed off from the rest, that keeps its own
 * background pressure. It is found by a point inside it ({@code XYZ}).
 */
public class Zone extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	/** In the model's length unit; null for the outside, which needs none. */
	private Point3d d_loc;

	/** @param loc a point inside the zone, in the model's length unit */
	public Zone(String name, Point3d loc) {
		super(name);
		// Copied on the way in and out, so callers cannot change the location without changedEvt
		// firing.
		d_loc = loc == null ? null : new Point3d(loc);
	}

	/** @return the point inside the zone, in the model's length unit; null for the outside */
	public Point3d getLoc() {
		return d_loc == null ? null : new Point3d(d_loc);
	}

	public void setLoc(Point3d loc) {
		// No event is fired when the point is unchanged.
		if (Objects.equals(loc, d_loc))
			return;
		d_loc = new Point3d(loc);
		changedEvt();
	}

	@Override
	public boolean equals(Object obj) {
		// Locations compare by value, and a null location matches only another null.
		return super.equals(obj) && Objects.equals(d_loc, ((Zone) obj).d_loc);
	}
}
