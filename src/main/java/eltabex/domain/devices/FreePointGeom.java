package eltabex.domain.devices;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.geom.FreePointLoc;

import thunderheadeng.geometry.objs.IGeom;

/** The geometry of a device that stands freely: one point primitive, with the way it points. */
public final class FreePointGeom extends APointGeom {
	private static final long serialVersionUID = 1L;

	public final FreePointLoc loc;

	public FreePointGeom(FreePointLoc loc) {
		this.loc = loc;
	}

	@Override
	protected Point3d getPoint() {
		return loc.getLoc();
	}

	@Override
	public IGeom transform(Matrix4d m) {
		// A new geometry is built from the transformed location instead of changing this one.
		return new FreePointGeom(loc.transform(m));
	}
}
