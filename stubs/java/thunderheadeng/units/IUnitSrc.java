package thunderheadeng.units;

import org.jscience.physics.units.Unit;

/**
 * Replacement of the maker's unit source, written from its callers: something that gives the unit a
 * kind of value is currently shown and entered in (as the length unit of the user's unit system),
 * which may change while the source is held.
 */
public interface IUnitSrc {
	/** @return the current unit */
	Unit getUnit();
}
