package eltabex.domain.devices;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;

/** A device that sits on the face of a solid (FDS XYZ, IOR). */
public interface IAttachedPointDevice extends IDevice {
	/** @return the device's point, pointing the way the face looks */
	FreePointLoc getLocation();

	/**
	 * The location as stored, on a face; getLocation gives its free-point form.
	 */
	AttachedPointLoc getAttachedLocation();

	void setLocation(AttachedPointLoc loc);
}
