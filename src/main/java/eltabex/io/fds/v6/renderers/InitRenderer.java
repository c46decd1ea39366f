/*
 * The render method writes an init object's ID, its particle's ID where it is a particle cloud,
 * and its place: the bounding box where the geometry has primitives of kind 1, else the box's
 * minimum corner as a point. read rebuilds the geometry from XB or XYZ, names unnamed records from
 * the names of the class they become, and adds the object to the model's obstructions.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;
import java.util.function.Consumer;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AInitObj;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.units.UnitPoint3D;

/**
 * Writes a region given its own starting state, or particles placed at the start (INIT): the box
 * (XB), or the point (XYZ), and a particle cloud's particles (PART_ID). Read back, an INIT is a
 * particle cloud where it names particles, else an init region.
 */
public class InitRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(AInitObj.class);
	}

	/**
	 * Hands on the cloud's particle so the PART ID it names is written too.
	 */
	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		if (o instanceof PartCloud cloud && cloud.getParticle() != null)
			refs.accept(cloud.getParticle());
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		AInitObj init = (AInitObj) o;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("INIT");
		rec.setValue("ID", id(props, init));
		if (init instanceof PartCloud cloud && cloud.getParticle() != null)
			rec.setValue("PART_ID", id(props, cloud.getParticle()));
		AABox box = init.getGeom().getBoundingBox(new AABox());
		// Geometry with no primitives of kind 1 is written as one point, the minimum corner of its
		// bounding box.
		if (init.getGeom().getNumPrims(1) > 0)
			renderXB(rec, "XB", box.getMin(), box.getMax());
		else
			renderXYZ(rec, "XYZ", new UnitPoint3D(box.getMin(), Geometry.LU));
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("INIT");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		AABoxGeom box = readXB(rec, "XB");
		UnitPoint3D point = readXYZ(rec, "XYZ");
		// Neither XB nor XYZ leaves the record unread.
		if (box == null && point == null)
			return false;
		// XB wins where both are given.
		IGeom geom = box != null ? box : new Point(point.getPoint3dValue(Geometry.LU));
		String partId = rec.getString("PART_ID");
		String name = rec.getString("ID");
		if (name == null)
			name = ctx.getModel().getNames(partId != null ? PartCloud.class : InitRegion.class).generateName();
		// The particle is looked up by its PART ID.
		AInitObj init = partId != null ? new PartCloud(name, ctx.findRef(Particle.class, partId, rec), geom)
			: new InitRegion(name, geom);
		readCustomProps(rec, init);
		ctx.add(ctx.getModel().getObstructions(), init);
		return true;
	}
}
