package eltabex.domain.devices;

import thunderheadeng.units.UnitLineSeg3D;

/** A device that measures along a line through the gas (FDS XB of a beam or a layer device). */
public interface IBeamDevice extends IDevice {
	/**
	 * The line's two ends are written together as FDS XB.
	 */
	UnitLineSeg3D getBeam();

	void setBeam(UnitLineSeg3D beam);
}
