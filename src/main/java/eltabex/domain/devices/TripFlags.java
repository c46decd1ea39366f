package eltabex.domain.devices;

/**
 * How an alarm trips, packed in an int: bit 1 trips as the value rises above the setpoint (FDS
 * TRIP_DIRECTION=1, else -1), bit 2 starts in the on state (INITIAL_STATE), bit 4 stays on once
 * tripped (LATCH).
 */
public final class TripFlags {
	private static final int RISING = 1, INITIALLY_ON = 2, LATCH = 4;

	private TripFlags() {
	}

	public static int toFlags(boolean rising, boolean initiallyOn, boolean latch) {
		// Flags combine by OR: rising and latched but not initially on gives 1 | 4 = 5.
		return (rising ? RISING : 0) | (initiallyOn ? INITIALLY_ON : 0) | (latch ? LATCH : 0);
	}

	/** @return whether the alarm stays on once tripped */
	public static boolean latch(int flags) {
		return (flags & LATCH) != 0;
	}
}
