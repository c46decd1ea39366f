package eltabex.domain.output;

import java.util.Objects;

import eltabex.domain.quantity.IQuantity;

import thunderheadeng.units.UnitDouble;

/** A slice over the plane of the domain where one coordinate has a value (FDS PBX, PBY, PBZ). */
public class PlanarSlice extends Slice {
	private static final long serialVersionUID = 1L;

	private final int d_plane;
	private final UnitDouble d_location;

	/**
	 * @param plane the axis the plane is across: 0 x, 1 y, 2 z
	 * @param location the coordinate the plane lies at
	 */
	public PlanarSlice(String name, IQuantity quantity, boolean vector, boolean cellCentered, int plane,
		UnitDouble location) {
		super(name, quantity, vector, cellCentered);
		// Only 0, 1 and 2 name an axis (x, y, z); any other value is refused before the slice is
		// made.
		if (plane < 0 || plane > 2)
			throw new IllegalArgumentException("No axis " + plane);
		d_plane = plane;
		d_location = Objects.requireNonNull(location);
	}

	/** @return the axis the plane is across: 0 x, 1 y, 2 z */
	public int getPlane() {
		return d_plane;
	}

	/** @return the coordinate the plane lies at */
	public UnitDouble getLocation() {
		return d_location;
	}

	@Override
	public boolean equals(Object obj) {
		// The casts run only after super.equals has held; plane and location must then match as
		// well.
		return super.equals(obj) && d_plane == ((PlanarSlice) obj).d_plane
			&& d_location.equals(((PlanarSlice) obj).d_location);
	}

	@Override
	public int hashCode() {
		// Equality here only adds conditions to the superclass's, so its hash stays equal for
		// equal slices.
		return super.hashCode();
	}
}
