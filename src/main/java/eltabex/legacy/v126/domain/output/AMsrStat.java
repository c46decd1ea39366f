/*
 * Holds the serialized fields of a measurement statistic and copies them into a new
 * eltabex.legacy.v172 statistic, which subclasses build and return from readResolve.
 */
package eltabex.legacy.v126.domain.output;

import java.util.Set;
import java.util.stream.Collectors;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.quantity.IQuantity;

public abstract class AMsrStat extends NamedPyroObject {
	static final long serialVersionUID = 1L;

	protected IQuantity d_msr;
	protected Set<Integer> d_stats;
	protected Object d_geom;

	protected boolean d_visible;
	protected CustomFDSProps d_customProps;

	// IMPLEMENTATION

	protected <T extends eltabex.legacy.v172.domain.output.AMsrStat> T initFromLegacy(final T result) {
		// d_stats must not be null. Each Integer id becomes the Long of the same value, so the set
		// keeps its size.
		final Set<Long> convertedStats = d_stats.stream().map(Long::valueOf).collect(Collectors.toSet());

		result.setName(getName());
		result.setEnabled(isEnabled());
		result.setForceWrite(isForceWrite());
		result.setResultsId(getResultsId());

		result.d_msr = d_msr;
		result.d_geom = d_geom;
		result.d_stats = convertedStats;
		result.d_visible = d_visible;

		return result;
	}
}
