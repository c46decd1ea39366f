package eltabex.domain.devices;

import javax.vecmath.Matrix4d;

import eltabex.domain.geom.FreePointLoc;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;

/** The geometry of a device that stands freely: one point primitive, with the way it points. */
public final class FreePointGeom implements IGeom {
	private static final long serialVersionUID = 1L;

	public final FreePointLoc loc;

	public FreePointGeom(FreePointLoc loc) {
		this.loc = loc;
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 4) != 0 ? 1 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return box.extend(loc.getLoc());
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return new FreePointGeom(loc.transform(m));
	}
}
