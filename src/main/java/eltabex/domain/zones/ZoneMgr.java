package eltabex.domain.zones;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

/**
 * The model's category of pressure zones and the leaks between them. The outside, that leaks may
 * also lead to, is kept here too but is not one of the members.
 */
public class ZoneMgr extends Composite<IPyroObject> {
	private static final long serialVersionUID = 1L;

	/**
	 * The outside has no location (null) and exists for each manager from the start.
	 */
	private final Zone d_outer = new Zone(Intl.intl("Outside"), null);

	public ZoneMgr() {
		super(Intl.intl("Zones"));
	}

	/** @return the outside of every zone (FDS zone 0) */
	public Zone getOuter() {
		return d_outer;
	}

	@Override
	public boolean canAdd(Object obj) {
		// Only zones and leaks may be members.
		return obj instanceof Zone || obj instanceof Leak;
	}
}
