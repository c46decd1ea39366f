package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.rasterization.IFragGenerator;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.geometry.objs.AABoxGeom;

/**
 * Base of the writers of objects FDS is given as boxes (OBST, HOLE): one record a box, with the
 * object's ID, the box (XB) and what its faces have. Read back, a record is a new object of the
 * box; the records that follow it with its ID and its own parameters join it as more boxes.
 */
public abstract class ABlockRenderer<T extends AFDSObject> extends AFDS6Renderer implements IFDS6Reader {
	private final Class<T> d_type;
	private final String d_recName;

	protected ABlockRenderer(Class<T> type, String recName) {
		d_type = type;
		d_recName = recName;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(d_type);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		// Objects of this writer's type must be FDSObjects.
		List<Block> blocks = getBlocks(props, (FDSObject) o);
		for (Block block : blocks) {
			FDSRenderRecord rec = FDS6Const.newRenderRecord(d_recName);
			// Every box repeats the object's ID. Reading uses that to join them into one object.
			rec.setValue("ID", id(props, (AFDSObject) o));
			renderXB(rec, "XB", block.box().min, block.box().max);
			renderFaces(props, rec, block);
			ControlRenderer.renderActivation(props, rec, (AFDSObject) o);
			props.render(rec, o);
		}
		// An object with no blocks writes nothing and reports false.
		return !blocks.isEmpty();
	}

	/** Writes what the block's six faces have (surfaces, colour). */
	protected abstract void renderFaces(IFDSRecordRenderer props, FDSRenderRecord rec, Block block);

	@Override
	public void getRecordNames(Set<String> names) {
		names.add(d_recName);
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		AABoxGeom box = readXB(rec, "XB");
		if (box == null)
			return false;
		String name = rec.getString("ID");
		// A record without an ID gets a name generated among the names of objects of the type.
		T obj = newObject(ctx, name != null ? name : ctx.getModel().getNames(d_type).generateName(), box, rec);
		// The record joins the object read just before only with the same class, name and unread
		// parameters. Any difference starts a new object.
		if (ctx.getLastRead() instanceof AFDSObject last && last.getClass() == obj.getClass()
			&& last.getName().equals(obj.getName()) && last.getCustomFDSProps().equals(rec.getUnreadProps())) {
			// The unread parameters equal the object's own already, so taking them here drops no
			// values.
			rec.takeUnreadProps();
			join(last, obj);
		} else {
			// Activation and own parameters are read only from the first record; joined boxes
			// share them.
			ControlRenderer.readActivation(ctx, rec, obj);
			readCustomProps(rec, obj);
			ctx.add(ctx.getModel().getObstructions(), obj);
		}
		return true;
	}

	/** @return a new object of the box, whose faces have what the record gives them */
	protected abstract T newObject(FDSParser.Context ctx, String name, AABoxGeom box, FDSRenderRecord rec);

	/** Adds the box of the object read to the object, with what its faces have. */
	private static void join(AFDSObject obj, AFDSObject box) {
		List<AABoxGeom> boxes = new ArrayList<>(thunderheadeng.geometry.objs.GeomUtil.explode(
			obj.getGeom().flatten().getLocalGeom(), new Class<?>[] { AABoxGeom.class }));
		// Faces of the boxes already there come first, the new box's six after. For example, 2
		// boxes give faces 0–11 and the new box 12–17.
		int nfaces = 6 * boxes.size();
		boxes.add((AABoxGeom) box.getGeom().flatten().getLocalGeom());
		obj.setGeom(IFragGenerator.toGeom(boxes));
		obj.setColors(joined(obj.getColors(), nfaces, box.getColors()));
		if (obj instanceof ISurfObj surfObj)
			surfObj.setSurfaces(joined(surfObj.getSurfaces(), nfaces, ((ISurfObj) box).getSurfaces()));
	}

	/** @return the values of the faces, one a face, with those of a box after them, as one where all are equal */
	private static <V> V[] joined(V[] values, int nfaces, V[] boxValues) {
		// An array of one value holds it for every face. For example, with 1 value and nfaces 12,
		// faces 0–11 all get values[0].
		V[] all = Arrays.copyOf(values, nfaces + 6);
		for (int m = 0; m < nfaces + 6; m++)
			all[m] = m < nfaces ? values[values.length == 1 ? 0 : m] : boxValues[boxValues.length == 1 ? 0 : m - nfaces];
		return GeomUtil.optimize(all);
	}
}
