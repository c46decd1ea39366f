/*
 * Maps vents to and from VENT records. Rendering writes the bounding box of the vent's geometry as
 * XB, and converts the facing direction to a signed axis with ior. Reading needs an XB that has
 * zero thickness along one axis and makes a rectangle in that plane. It falls back to the model's
 * default surface, then replaces the vent's geometry with one that carries the orientation, flow
 * direction and radius. The vent is added to the model's obstructions, and axis reverses ior.
 */
package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.Set;
import java.util.function.Consumer;

import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitDouble;

/**
 * Writes a vent (VENT): its rectangle (XB, flat along one axis), its surface and colour, the
 * direction it faces where it is given (IOR), a round vent's radius, the direction of its flow
 * (UVW), the spread of fire over it (XYZ, SPREAD_RATE) and the outside beyond an open vent
 * (TMP_EXTERIOR, DYNAMIC_PRESSURE). Read back, a VENT is a vent.
 */
public class VentRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Vent.class);
	}

	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		// The vent's one reference is its surface, which SURF_ID names.
		refs.accept(((Vent) o).getSurface());
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Vent vent = (Vent) o;
		Vent.VentGeom geom = vent.getVentGeom();
		FDSRenderRecord rec = FDS6Const.newRenderRecord("VENT");
		rec.setValue("ID", id(props, vent));
		AABox box = geom.getBoundingBox(new AABox());
		renderXB(rec, "XB", box.getMin(), box.getMax());
		rec.setValue("SURF_ID", id(props, vent.getSurface()));
		// Only the first of the vent's colours is written.
		renderColor(rec, vent.getColors()[0]);
		if (geom.normal != null)
			rec.setValue("IOR", ior(geom.normal));
		rec.setValue("RADIUS", geom.radius);
		if (geom.louver != null)
			rec.setValue("UVW", new double[] { geom.louver.x, geom.louver.y, geom.louver.z });
		// XYZ and SPREAD_RATE are written only together, because read takes XYZ only when
		// SPREAD_RATE is present.
		if (geom.spreadOrigin != null && vent.getSpreadRate() != null) {
			renderXYZ(rec, "XYZ", geom.spreadOrigin);
			rec.setValue("SPREAD_RATE", vent.getSpreadRate());
		}
		if (vent.getOpenProps() != null) {
			rec.setValue("TMP_EXTERIOR", vent.getOpenProps().temp);
			rec.setValue("DYNAMIC_PRESSURE", vent.getOpenProps().pressure);
		}
		// The activation keys are written by ControlRenderer, which read uses again through
		// readActivation.
		ControlRenderer.renderActivation(props, rec, vent);
		props.render(rec, o);
		return true;
	}

	/** @return the FDS orientation of the direction: ±1 x, ±2 y, ±3 z, by its largest part */
	static int ior(Vector3d dir) {
		// The axis with the largest absolute component wins, and because the comparison is strict,
		// a tie keeps the earlier axis. For example, (0.2, -0.9, 0.1) gives axis 1 and -2, (1, 1,
		// 0) gives 1, and the zero vector gives 1.
		double[] d = { dir.x, dir.y, dir.z };
		int axis = 0;
		for (int a = 1; a < 3; a++)
			if (Math.abs(d[a]) > Math.abs(d[axis]))
				axis = a;
		return d[axis] < 0 ? -(axis + 1) : axis + 1;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("VENT");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		AABoxGeom box = readXB(rec, "XB");
		if (box == null)
			return false;
		double[] min = new double[3], max = new double[3];
		box.min.get(min);
		box.max.get(max);
		int plane = -1;
		// The first axis whose min equals its max becomes the plane, so a box that is flat along
		// both x and y takes x.
		for (int a = 0; a < 3 && plane < 0; a++)
			if (min[a] == max[a])
				plane = a;
		if (plane < 0) {
			ctx.warn(Intl.intl("A vent's XB must be flat along one axis"), rec);
			return false;
		}
		// The two in-plane axes are taken in cyclic order: plane 2 (z) gives u=0 and v=1, and
		// plane 0 gives u=1 and v=2.
		int u = (plane + 1) % 3, v = (plane + 2) % 3;
		Double ior = rec.getDouble("IOR");
		// The last argument is true only for a negative IOR, so an IOR that is zero or missing
		// gives false.
		AARectangle rect = new AARectangle(plane, min[plane], min[u], min[v], max[u], max[v], ior != null && ior < 0);
		Surface surf = ctx.findRef(Surface.class, rec.getString("SURF_ID"), rec);
		// A SURF_ID that is missing or cannot be resolved falls back to the model's default
		// surface, looked up by its name.
		if (surf == null)
			surf = ctx.find(Surface.class, ctx.getModel().getDefaultSurface().getName());
		Double spreadRate = rec.getDouble("SPREAD_RATE");
		String name = rec.getString("ID");
		// XYZ is read only when SPREAD_RATE is present, matching render.
		Vent vent = new Vent(name != null ? name : ctx.getModel().getNames(Vent.class).generateName(), surf,
			rect, spreadRate == null ? null : SIUS.newud(spreadRate, UnitSystem.VELOCITY),
			spreadRate == null ? null : readXYZ(rec, "XYZ"));
		Double radius = rec.getDouble("RADIUS");
		double[] uvw = rec.getDoubles("UVW");
		// The geometry built by the constructor is kept only for its spread origin. UVW is used
		// only when it has exactly three values, and RADIUS is converted from FDS length to model
		// length units.
		Vent.VentGeom geom = vent.getVentGeom();
		vent.setGeom(GeomNodeUtil.newNode(new Vent.VentGeom(rect,
			ior == null ? null : axis(ior.intValue()), geom.spreadOrigin,
			uvw == null || uvw.length != 3 ? null : new Vector3d(uvw),
			radius == null ? null : new UnitDouble(radius, FDS_LENGTH).reinterpret(Geometry.LU))));
		Color color = readColor(rec);
		if (color != null)
			vent.setColors(new Color[] { color });
		Double tmpExterior = rec.getDouble("TMP_EXTERIOR"), pressure = rec.getDouble("DYNAMIC_PRESSURE");
		// The open properties are made when either key is present, and the missing one stays null.
		if (tmpExterior != null || pressure != null)
			vent.setOpenProps(new Vent.OpenProps(
				tmpExterior == null ? null : SIUS.newud(tmpExterior, UnitSystem.TEMPERATURE),
				pressure == null ? null : SIUS.newud(pressure, UnitSystem.PRESSURE)));
		ControlRenderer.readActivation(ctx, rec, vent);
		readCustomProps(rec, vent);
		ctx.add(ctx.getModel().getObstructions(), vent);
		return true;
	}

	/**
	 * Reverses ior, treating any magnitude other than 1 or 2 as z: -3 gives (0,0,-1) and 5 gives
	 * (0,0,1). An IOR of 0 gives signum 0 and so the zero vector.
	 */
	private static Vector3d axis(int ior) {
		Vector3d dir = new Vector3d();
		double sign = Math.signum(ior);
		switch (Math.abs(ior)) {
			case 1 -> dir.x = sign;
			case 2 -> dir.y = sign;
			default -> dir.z = sign;
		}
		return dir;
	}
}
