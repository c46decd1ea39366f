package eltabex.legacy.v76.domain.geom;

import java.io.Serializable;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * How fire spread over a vent, as old files hold it: read only to be carried into the current
 * vent and its geometry.
 */
public class FireSpread implements Serializable {
	/**
	 * Old files are read with this number; changing it stops them from being read.
	 */
	static final long serialVersionUID = 1;

	/** How fast the fire spreads. */
	UnitDouble d_spreadRate;
	/** Where the spread starts. */
	UnitPoint3D d_source;
}
