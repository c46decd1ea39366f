package eltabex.domain.devices.statistics;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityStat;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;

/**
 * A device that reports a statistic of a quantity over a box of the domain (FDS DEVC XB with
 * SPATIAL_STATISTIC), optionally taken over time too (TEMPORAL_STATISTIC). An integral changes the
 * unit of the value: the volume integral of a heat release rate per volume is a heat release rate.
 */
public class StatisticsDevc extends AABoxMeasurer {
	private static final long serialVersionUID = 1L;

	private QuantityStat d_spatialStat;
	private QuantityStat d_temporalStat;

	/**
	 * @param spatialStat a {@link QuantityStat.Type#SPATIAL} statistic
	 * @param temporalStat a {@link QuantityStat.Type#TEMPORAL} statistic, null for none
	 */
	public StatisticsDevc(String name, IQuantity msr, AABoxGeom box, QuantityStat spatialStat, QuantityStat temporalStat) {
		super(name, msr, box);
		d_spatialStat = spatialStat;
		d_temporalStat = temporalStat;
	}

	public QuantityStat getSpatialStat() {
		return d_spatialStat;
	}

	public QuantityStat getTemporalStat() {
		return d_temporalStat;
	}

	/** Sets the statistics; the inputs the value feeds follow its new unit. */
	public void setStats(QuantityStat spatialStat, QuantityStat temporalStat) {
		pauseUpdates();
		d_spatialStat = spatialStat;
		d_temporalStat = temporalStat;
		// Downstream units are updated before the change event and inside the pause, so the inputs
		// this value feeds never see a stale unit.
		updateDownstreamUnits();
		changedEvt();
		resumeUpdates();
	}

	@Override
	public int getUnitType() {
		// With no quantity there is no unit.
		return getQuantity() == null ? UnitSystem.UNITLESS : getUnitType(getQuantity().get(), d_spatialStat, d_temporalStat);
	}

	/**
	 * @param spatialStat the statistic over a region, null for none
	 * @param temporalStat the statistic over time, null for none
	 * @return the unit type of the statistics of {@code quantity}: that of the quantity, or, for
	 *         an integral, of the integral where the program has one (else unitless)
	 */
	public static int getUnitType(Quantity quantity, QuantityStat spatialStat, QuantityStat temporalStat) {
		int unitType = quantity.unitType;
		if (spatialStat == QuantityStat.VOLUME_INTEGRAL)
			unitType = unitType == UnitSystem.HRRPUV ? UnitSystem.HRR : UnitSystem.UNITLESS;
		else if (spatialStat == QuantityStat.AREA_INTEGRAL)
			unitType = switch (unitType) {
				case UnitSystem.HEAT_FLUX -> UnitSystem.HRR;
				case UnitSystem.MASS_FLUX -> UnitSystem.MASS_FLOW;
				case UnitSystem.VELOCITY -> UnitSystem.VOLUME_FLOW;
				default -> UnitSystem.UNITLESS;
			};
		// Applied last: a time integral makes any unit unitless, even one already changed by a
		// spatial integral.
		if (temporalStat == QuantityStat.TIME_INTEGRAL)
			unitType = UnitSystem.UNITLESS;
		return unitType;
	}

	@Override
	public IDevice getRestoreObject() {
		return IImprintable.imprintOn(
			new StatisticsDevc(getName(), getQuantity(), getBox(), d_spatialStat, d_temporalStat), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		pauseUpdates();
		super.imprint(refObject);
		StatisticsDevc ref = (StatisticsDevc) refObject;
		// Going through setStats rather than the fields lets the downstream units follow the
		// reference's statistics.
		setStats(ref.d_spatialStat, ref.d_temporalStat);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// The statistics are compared by identity.
		return super.equals(obj) && d_spatialStat == ((StatisticsDevc) obj).d_spatialStat
			&& d_temporalStat == ((StatisticsDevc) obj).d_temporalStat;
	}
}
