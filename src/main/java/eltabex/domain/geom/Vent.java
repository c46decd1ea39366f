package eltabex.domain.geom;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * A vent (FDS VENT): a rectangle in an axis plane with one surface, such as an opening to the
 * outside, a supply of air or a burner. Its geometry keeps the vent's directions and points, so
 * that they move with it. FDS fits a vent to the mesh cells itself, so it is not converted to
 * blocks.
 */
public class Vent extends ASurfFDSObject {
	private static final long serialVersionUID = 1L;

	/** What the outside beyond an open vent is like (FDS TMP_EXTERIOR, DYNAMIC_PRESSURE). */
	public static class OpenProps implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The outside temperature; null for the ambient temperature. */
		public final UnitDouble temp;
		/** The pressure of the outside over the ambient pressure; null for none. */
		public final UnitDouble pressure;

		public OpenProps(UnitDouble temp, UnitDouble pressure) {
			this.temp = temp;
			this.pressure = pressure;
		}

		@Override
		public boolean equals(Object obj) {
			// Both fields are compared null-safely; hashCode uses the same two fields, so equal
			// props hash alike.
			return obj instanceof OpenProps other && Objects.equals(temp, other.temp)
				&& Objects.equals(pressure, other.pressure);
		}

		@Override
		public int hashCode() {
			return Objects.hash(temp, pressure);
		}
	}

	/**
	 * The rectangle of a vent with the directions and points that move with it. It stays a vent's
	 * geometry while it is moved in its axis planes; turned out of them, it becomes a plain face.
	 */
	public static class VentGeom extends AARectangle {
		private static final long serialVersionUID = 1L;

		/** The direction the vent faces (FDS IOR); null for the side the rectangle faces. */
		public final Vector3d normal;
		/** Where fire starts to spread over the vent (FDS XYZ); null for no spread. */
		public final UnitPoint3D spreadOrigin;
		/** The direction of the flow through the vent (FDS UVW); null for along its normal. */
		public final Vector3d louver;
		/** The radius of a round vent centred in the rectangle (FDS RADIUS); null for the whole rectangle. */
		public final UnitDouble radius;

		public VentGeom(AARectangle rect, Vector3d normal, UnitPoint3D spreadOrigin, Vector3d louver,
			UnitDouble radius) {
			super(rect.d_plane, rect.d_planeVal, rect.d_minx, rect.d_miny, rect.d_maxx, rect.d_maxy,
				rect.flipped);
			// The directions are copied because Vector3d is mutable: a caller changing its vector
			// afterwards does not turn the vent.
			this.normal = normal == null ? null : new Vector3d(normal);
			this.spreadOrigin = spreadOrigin;
			this.louver = louver == null ? null : new Vector3d(louver);
			this.radius = radius;
		}

		@Override
		public IGeom transform(Matrix4d m) {
			final IGeom moved = super.transform(m);
			// A transform that takes the rectangle out of its axis planes returns some other
			// shape; the vent's directions, spread origin and radius are dropped with it.
			if (!(moved instanceof AARectangle rect))
				return moved;
			UnitPoint3D origin = null;
			if (spreadOrigin != null) {
				final Point3d p = spreadOrigin.getPoint3dValue(Geometry.LU);
				m.transform(p);
				origin = new UnitPoint3D(p, Geometry.LU);
			}
			// The radius scales with the transform, e.g. a radius of 0.5 under a scale of 2
			// becomes 1.0.
			final UnitDouble r = radius == null ? null
				: new UnitDouble(radius.getValue(Geometry.LU) * m.getScale(), Geometry.LU);
			return new VentGeom(rect, direction(m, normal), origin, direction(m, louver), r);
		}

		private static Vector3d direction(Matrix4d m, Vector3d dir) {
			if (dir == null)
				return null;
			// The stored vector is copied, not changed in place. It is normalized after the
			// transform, so a scaling transform leaves it of unit length.
			final Vector3d moved = new Vector3d(dir);
			m.transform(moved);
			moved.normalize();
			return moved;
		}
	}

	private VentGeom d_geom;
	/** The texture coordinates of the vent's face, by UV set; null entries stand for none. */
	private Map<String, IElemSource<Point2d>> d_texMappers = Collections.emptyMap();
	private Surface d_surf;
	private UnitDouble d_spreadRate;
	private OpenProps d_openProps;

	public Vent(String name, Surface surf, AARectangle rect) {
		this(name, surf, rect, null, null);
	}

	/**
	 * @param spreadRate how fast fire spreads over the vent (FDS SPREAD_RATE); null for no spread
	 * @param spreadOrigin where the spread starts; null for no spread
	 */
	public Vent(String name, Surface surf, AARectangle rect, UnitDouble spreadRate,
		UnitPoint3D spreadOrigin) {
		super(name);
		d_surf = surf;
		// A new vent faces the side its rectangle faces, flows along its normal and covers the
		// whole rectangle.
		d_geom = new VentGeom(rect, null, spreadOrigin, null, null);
		d_spreadRate = spreadRate;
	}

	/** @return the vent's rectangle with its directions and points */
	public VentGeom getVentGeom() {
		return d_geom;
	}

	@Override
	public IGeomNode getGeom() {
		IGeomNode geom = GeomNodeUtil.newNode(d_geom);
		// Each UV set with a mapper is applied in turn; null entries are skipped.
		for (Map.Entry<String, IElemSource<Point2d>> mapper : d_texMappers.entrySet()) {
			if (mapper.getValue() != null)
				geom = geom.applyUVElements(mapper.getKey(), (prim, uv) -> mapper.getValue().getPrimSource(prim));
		}
		return geom;
	}

	/** Takes a vent's geometry, or a new rectangle for it; any other geometry is ignored. */
	@Override
	public void setGeom(IGeomNode geom) {
		final IGeom local = geom.flatten().getLocalGeom();
		// A plain rectangle keeps the vent's current directions, spread origin and radius; any
		// other shape leaves the vent as it was.
		if (local instanceof VentGeom ventGeom)
			setVentGeom(ventGeom);
		else if (local instanceof AARectangle rect)
			setVentGeom(new VentGeom(rect, d_geom.normal, d_geom.spreadOrigin, d_geom.louver, d_geom.radius));
	}

	private void setVentGeom(VentGeom geom) {
		// Only a different geometry object fires a change event.
		if (geom == d_geom)
			return;
		d_geom = geom;
		changedEvt();
	}

	public void setNormal(Vector3d normal) {
		// A null normal returns the vent to the side its rectangle faces.
		setVentGeom(new VentGeom(d_geom, normal, d_geom.spreadOrigin, d_geom.louver, d_geom.radius));
	}

	public void setLouver(Vector3d louver) {
		setVentGeom(new VentGeom(d_geom, d_geom.normal, d_geom.spreadOrigin, louver, d_geom.radius));
	}

	/** Sets the texture coordinates of the vent's face, by UV set (a null entry stands for none). */
	public void setTexMappers(Map<String, IElemSource<Point2d>> texMappers) {
		// The map is copied, so later changes to the caller's map do not reach the vent. The copy
		// keeps the order in which UV sets are applied.
		d_texMappers = new LinkedHashMap<>(texMappers);
		changedEvt();
	}

	public Surface getSurface() {
		return d_surf;
	}

	public void setSurface(Surface surf) {
		if (surf == d_surf)
			return;
		d_surf = surf;
		changedEvt();
	}

	/** @return how fast fire spreads over the vent; null for no spread */
	public UnitDouble getSpreadRate() {
		return d_spreadRate;
	}

	/** @return what the outside beyond the vent is like; null for the defaults */
	public OpenProps getOpenProps() {
		return d_openProps;
	}

	public void setOpenProps(OpenProps openProps) {
		// A new OpenProps equal to the current one fires no change event.
		if (Objects.equals(openProps, d_openProps))
			return;
		d_openProps = openProps;
		changedEvt();
	}

	@Override
	public Surface[] getSurfaces() {
		return new Surface[] { d_surf };
	}

	@Override
	public void setSurfaces(Surface[] surfs) {
		// Only the first surface is used; an empty array throws ArrayIndexOutOfBoundsException.
		setSurface(surfs[0]);
	}

	/** A vent can have any surface. */
	@Override
	public Predicate<Surface> getSurfFilter() {
		return surf -> true;
	}

	@Override
	public int getNumFaces() {
		return 1;
	}

	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add("VENT");
	}

	@Override
	public boolean isControllable() {
		return true;
	}

	/** @return null: FDS fits the vent to the mesh itself */
	@Override
	public IFDSObjProps getFragGenerator() {
		return null;
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		// The vent is drawn in its first colour with its surface.
		return new DisplayGeom(getGeom(), FDSUtil.newObstFaceProps(getColors()[0], d_surf, 0));
	}

	@Override
	public void imprint(IModelObj obj) {
		pauseUpdates();
		super.imprint(obj);
		if (obj instanceof Vent ref) {
			// The map is shared, not copied. Only setTexMappers changes it, and it always puts in
			// a new map, so neither vent changes the other's.
			d_texMappers = ref.d_texMappers;
			d_surf = ref.d_surf;
			d_spreadRate = ref.d_spreadRate;
			d_openProps = ref.d_openProps;
		}
		resumeUpdates();
	}
}
