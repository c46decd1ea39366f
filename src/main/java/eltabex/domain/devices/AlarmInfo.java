package eltabex.domain.devices;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/**
 * When a measured value sets off its alarm (FDS SETPOINT) and how the alarm behaves
 * ({@link TripFlags}). Immutable.
 */
public final class AlarmInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public final UnitDouble setpoint;
	/** {@link TripFlags} bits. */
	public final int tripFlags;

	public AlarmInfo(UnitDouble setpoint, int tripFlags) {
		this.setpoint = setpoint;
		this.tripFlags = tripFlags;
	}

	@Override
	public boolean equals(Object obj) {
		// A null setpoint equals only another null setpoint.
		return obj instanceof AlarmInfo other && Objects.equals(setpoint, other.setpoint) && tripFlags == other.tripFlags;
	}

	@Override
	public int hashCode() {
		// The hash agrees with equals and takes a null setpoint, which hashes as 0.
		return Objects.hashCode(setpoint) * 31 + tripFlags;
	}
}
