/*
 * On deserialization, turns into a v172 SolidMsrStat that carries the shared fields plus this
 * statistic's surfaces.
 */
package eltabex.legacy.v126.domain.output;

import java.io.ObjectStreamException;
import java.util.Set;

import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.util.LinkedIdentityHashSet;

public class SolidMsrStat extends AMsrStat {
	static final long serialVersionUID = 1L;

	private Set<Surface> d_surfaces;

	// ELTABEX PRIVATE INTERFACE

	private Object readResolve() throws ObjectStreamException {
		final eltabex.legacy.v172.domain.output.SolidMsrStat result = initFromLegacy(new eltabex.legacy.v172.domain.output.SolidMsrStat());

		// Surfaces are the one field the base copy leaves out, so they are set here, rebuilt as a
		// LinkedIdentityHashSet.
		result.d_surfaces = new LinkedIdentityHashSet<>(d_surfaces);

		return result;
	}
}
