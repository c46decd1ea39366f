package eltabex.domain.devices;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.AttachedPointLoc;

import thunderheadeng.geometry.objs.IGeom;

/** The geometry of a device on a solid's face: one point primitive, with the way the face looks. */
public final class AttachedPointGeom extends APointGeom {
	private static final long serialVersionUID = 1L;

	public final AttachedPointLoc loc;

	public AttachedPointGeom(AttachedPointLoc loc) {
		this.loc = loc;
	}

	@Override
	protected Point3d getPoint() {
		return loc.getLoc();
	}

	/** Moves the point; the face then looks along the axis nearest to where its normal turned. */
	@Override
	public IGeom transform(Matrix4d m) {
		Point3d p = loc.getLoc();
		m.transform(p);
		// The normal is transformed as a vector, so the matrix's translation does not move it.
		Vector3d normal = loc.toFreePoint().getOrientation();
		m.transform(normal);
		double[] n = new double[3];
		normal.get(n);
		// This finds the component of the turned normal with the largest magnitude; on a tie the
		// lower axis wins.
		int axis = 0;
		for (int i = 1; i < 3; i++)
			if (Math.abs(n[i]) > Math.abs(n[axis]))
				axis = i;
		// Axes are coded 1 to 3 and negated for the negative direction: the normal (0.2, -0.9,
		// 0.1) gives -2.
		return new AttachedPointGeom(new AttachedPointLoc(p, n[axis] < 0 ? -(axis + 1) : axis + 1));
	}
}
