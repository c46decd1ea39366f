package thunderheadeng.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's geometry group, written from its callers: several geometries as one,
 * the primitives of each following those of the one before.
 */
public final class GeomGroup implements IGeom {
	private static final long serialVersionUID = 1L;

	final List<IGeom> d_geoms;

	GeomGroup(List<? extends IGeom> geoms) {
		d_geoms = List.copyOf(geoms);
	}

	@Override
	public int getNumPrims(int types) {
		int n = 0;
		for (IGeom g : d_geoms) n += g.getNumPrims(types);
		return n;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		for (IGeom g : d_geoms) g.getBoundingBox(box);
		return box;
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return new GeomGroup(d_geoms.stream().map(g -> g.transform(m)).toList());
	}

	@Override
	public String toString() {
		return "GeomGroup" + d_geoms;
	}
}
