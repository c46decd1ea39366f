package eltabex.domain.devices;

import eltabex.domain.geom.FreePointLoc;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** A device that stands at a point of the gas, pointing a way (FDS XYZ, ORIENTATION). */
public interface IFreePointDevice extends IDevice {
	FreePointLoc getLocation();

	void setLocation(FreePointLoc loc);

	/** The device's geometry is its location. */
	@Override
	default IGeomNode getGeom() {
		// The node is built fresh from the location on each call.
		return GeomNodeUtil.newNode(new FreePointGeom(getLocation()));
	}

	/** Takes a location given, or places the device on the shape given (see {@link FreePointLoc#setGeom}). */
	@Override
	default void setGeom(IGeomNode geom) {
		// A point geometry is taken as given. Any other shape goes to FreePointLoc.setGeom, which
		// places the device on it.
		if (geom.flatten().getLocalGeom() instanceof FreePointGeom p)
			setLocation(p.loc);
		else
			setLocation(getLocation().setGeom(geom.flatten().getLocalGeom()));
	}
}
