package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitPoint3D;

/**
 * Base of the writers of FDS 6 records: one writer for the objects of its types, called for each
 * object FDS is given, which hands its records to the {@link IFDSRecordRenderer}. Helpers write
 * and read boxes, points and colours in the units FDS reads.
 */
public abstract class AFDS6Renderer {
	/** The unit FDS reads lengths in. */
	protected static final Unit FDS_LENGTH = SIUS.unit(UnitSystem.LENGTH);

	/** Adds the types of the objects this writer writes. */
	public abstract void getPyroTypes(Set<Class<? extends IPyroObject>> types);

	/**
	 * Writes the records of the object.
	 *
	 * @return whether it wrote any
	 */
	public abstract boolean render(IFDSRecordRenderer props, IPyroObject o);

	/**
	 * @return whether the objects are written, when the whole model is, only where a written record
	 *         refers to them (or they are forced to be written): surfaces, materials and the like
	 */
	public boolean isReferencedOnly() {
		// Written with the whole model unless a subclass says otherwise.
		return false;
	}

	/** Hands over the objects the object's records refer to by their IDs. */
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
	}

	/** @return the ID the object is written under and referred to by */
	protected static String id(IFDSRecordRenderer props, INamed obj) {
		return props.getProps().getId(obj);
	}

	/** Writes the box between the corners as x0,x1,y0,y1,z0,z1, in metres. */
	protected static void renderXB(FDSRenderRecord rec, String key, UnitPoint3D min, UnitPoint3D max) {
		// Min and max per axis, so corners given in any order still write x0≤x1, y0≤y1, z0≤z1.
		Point3d p0 = min.getPoint3dValue(FDS_LENGTH), p1 = max.getPoint3dValue(FDS_LENGTH);
		rec.setValue(key, new double[] { round(Math.min(p0.x, p1.x)), round(Math.max(p0.x, p1.x)),
			round(Math.min(p0.y, p1.y)), round(Math.max(p0.y, p1.y)), round(Math.min(p0.z, p1.z)),
			round(Math.max(p0.z, p1.z)) });
	}

	/** @return the length in metres to a nanometre, without the noise of turning and scaling */
	protected static double round(double metres) {
		// For example, 0.30000000000000004 becomes 0.3. Adding 0.0 turns a rounded -0.0 into 0.0,
		// so no negative zero is written.
		return Math.rint(metres * 1e9) / 1e9 + 0.0;
	}

	/** Writes the box, whose corners are in model length units. */
	protected static void renderXB(FDSRenderRecord rec, String key, Point3d min, Point3d max) {
		renderXB(rec, key, new UnitPoint3D(min, Geometry.LU), new UnitPoint3D(max, Geometry.LU));
	}

	/** Writes the point as x,y,z in metres. */
	protected static void renderXYZ(FDSRenderRecord rec, String key, UnitPoint3D point) {
		rec.setValue(key, xyz(point));
	}

	/** @return the point as x,y,z in metres */
	protected static double[] xyz(UnitPoint3D point) {
		Point3d p = point.getPoint3dValue(FDS_LENGTH);
		return new double[] { round(p.x), round(p.y), round(p.z) };
	}

	/** Writes the colour as RGB, with TRANSPARENCY where it is not opaque; nothing for null. */
	protected static void renderColor(FDSRenderRecord rec, Color color) {
		if (color == null)
			return;
		// Alpha goes to TRANSPARENCY as alpha/255. For example, 128 gives about 0.502, and 255
		// writes none.
		rec.setValue("RGB", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
		if (color.getAlpha() < 255)
			rec.setValue("TRANSPARENCY", color.getAlpha() / 255.0);
	}

	/**
	 * @return the boxes FDS is given for the object: its own where its geometry is made of boxes
	 *         only, else those of its conversion to blocks on the model's meshes (none when it fills
	 *         no cell); each with the index of its first face in the faces of the object it comes from
	 */
	protected static List<Block> getBlocks(IFDSRecordRenderer props, FDSObject obj) {
		List<Block> blocks = new ArrayList<>();
		IGeom geom = obj.getGeom().flatten().getLocalGeom();
		List<AABoxGeom> boxes = GeomUtil.explode(geom, new Class<?>[] { AABoxGeom.class });
		// The geometry is taken as its boxes only when they account for all its level-1
		// primitives, six a box. Anything else is rasterized instead.
		if (6 * boxes.size() == geom.getNumPrims(1)) {
			for (int m = 0; m < boxes.size(); m++)
				blocks.add(new Block(boxes.get(m), obj, 6 * m));
			return blocks;
		}
		// No rasterization, or fragments that are no FDSObject, give no blocks.
		FDSObjectRasterization rast = props.getProps().getModel().getRasterizations().rasterize(obj);
		IPyroObject frag = rast == null ? null : rast.getFrags(true);
		if (frag instanceof FDSObject fragObj) {
			List<AABoxGeom> fragBoxes = GeomUtil.explode(fragObj.getGeom().flatten().getLocalGeom(),
				new Class<?>[] { AABoxGeom.class });
			for (int m = 0; m < fragBoxes.size(); m++)
				blocks.add(new Block(fragBoxes.get(m), fragObj, 6 * m));
		}
		return blocks;
	}

	/** A box FDS is given for an object, and the object whose faces, from the first, it has. */
	protected record Block(AABoxGeom box, FDSObject faces, int firstFace) {
	}

	// -- Reading

	/** @return the box of x0,x1,y0,y1,z0,z1 in model length units; null when the record has none */
	protected static AABoxGeom readXB(FDSRenderRecord rec, String key) {
		double[] xb = rec.getDoubles(key);
		// Any count of values other than six counts as no box.
		if (xb == null || xb.length != 6)
			return null;
		// Min and max per axis, so reversed bounds still give a box of positive size.
		Point3d min = toModel(Math.min(xb[0], xb[1]), Math.min(xb[2], xb[3]), Math.min(xb[4], xb[5]));
		Point3d max = toModel(Math.max(xb[0], xb[1]), Math.max(xb[2], xb[3]), Math.max(xb[4], xb[5]));
		return new AABoxGeom(min, max);
	}

	/** @return the point of x,y,z; null when the record has none */
	protected static UnitPoint3D readXYZ(FDSRenderRecord rec, String key) {
		double[] xyz = rec.getDoubles(key);
		return xyz == null || xyz.length != 3 ? null : new UnitPoint3D(xyz[0], xyz[1], xyz[2], FDS_LENGTH);
	}

	/** @return the colour of RGB and TRANSPARENCY; null when there is no RGB */
	protected static Color readColor(FDSRenderRecord rec) {
		double[] rgb = rec.getDoubles("RGB");
		// Fetched before the RGB check, so TRANSPARENCY counts as read even when there is no RGB.
		Double transparency = rec.getDouble("TRANSPARENCY");
		if (rgb == null || rgb.length != 3)
			return null;
		// Transparency is clamped to 0..1. For example, 0.5 gives alpha round(127.5) = 128.
		int alpha = transparency == null ? 255 : (int) Math.round(255 * Math.max(0, Math.min(1, transparency)));
		return new Color(channel(rgb[0]), channel(rgb[1]), channel(rgb[2]), alpha);
	}

	/** Keeps the parameters of the record not read as the object's own parameters of the record type. */
	protected static void readCustomProps(FDSRenderRecord rec, ICustomFDSPropsContainer obj) {
		// Takes whatever is unread at this point, so it must follow every read of the record's
		// parameters.
		obj.setCustomFDSProps(rec.getName(), rec.takeUnreadProps());
	}

	private static int channel(double value) {
		// Rounded and clamped to 0..255. For example, 300 → 255, -4 → 0, 127.6 → 128.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	private static Point3d toModel(double x, double y, double z) {
		return new UnitPoint3D(x, y, z, FDS_LENGTH).getPoint3dValue(Geometry.LU);
	}
}
