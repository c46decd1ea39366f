package eltabex.domain.quantity;

import eltabex.Intl;

/**
 * A statistic of a quantity that FDS reports instead of the plain value: over a region
 * ({@code STATISTICS}) or over time ({@code TEMPORAL_STATISTIC}).
 */
public enum QuantityStat {
	/**
	 * Each gives the FDS name, the label, and whether it goes under STATISTICS (spatial) or
	 * TEMPORAL_STATISTIC (temporal).
	 */
	MIN("MIN", Type.SPATIAL, "Minimum"),
	MAX("MAX", Type.SPATIAL, "Maximum"),
	MEAN("MEAN", Type.SPATIAL, "Mean"),
	AREA_INTEGRAL("AREA INTEGRAL", Type.SPATIAL, "Area Integral"),
	VOLUME_INTEGRAL("VOLUME INTEGRAL", Type.SPATIAL, "Volume Integral"),
	TIME_INTEGRAL("TIME INTEGRAL", Type.TEMPORAL, "Time Integral"),
	RUNNING_AVERAGE("RUNNING AVERAGE", Type.TEMPORAL, "Running Average");

	/** Whether a statistic is taken over a region or over time. */
	public enum Type {
		SPATIAL,
		TEMPORAL
	}

	/** The statistic as FDS names it. */
	public final String id;
	public final Type type;
	private final String d_label;

	QuantityStat(String id, Type type, String label) {
		this.id = id;
		this.type = type;
		d_label = label;
	}

	@Override
	public String toString() {
		// The translated label; id is the FDS name.
		return Intl.intl(d_label);
	}
}
