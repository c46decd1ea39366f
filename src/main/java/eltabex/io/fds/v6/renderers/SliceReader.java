/*
 * Turns each SLCF record into a slice of the model. The quantity is resolved first through the
 * shared FDS6QuantityMap, with SPEC_ID as its species key. The first plane key found then makes a
 * planar slice; failing that, an XB box makes a volume slice. A record without an ID gets a
 * generated slice name.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Slice;
import eltabex.domain.output.VolumeSlice;
import eltabex.domain.quantity.IQuantity;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v6.FDS6QuantityMap;
import eltabex.io.fds.v6.IFDS6Reader;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;

/**
 * Reads back the SLCF records {@link SliceRenderer} writes: one across a plane (PBX, PBY, PBZ) is
 * a 2D slice, one over a box (XB) a 3D slice.
 */
public class SliceReader implements IFDS6Reader {
	/**
	 * A key's index here is the plane's axis, 0 for x up to 2 for z, and is handed to PlanarSlice
	 * as its plane.
	 */
	private static final String[] PLANES = { "PBX", "PBY", "PBZ" };

	private final FDS6QuantityMap d_quantityMap;

	public SliceReader(FDS6QuantityMap quantityMap) {
		d_quantityMap = quantityMap;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("SLCF");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		IQuantity quantity = d_quantityMap.readQuantity(ctx, rec, "QUANTITY", "SPEC_ID", null);
		if (quantity == null)
			return false;
		boolean vector = rec.getBoolean("VECTOR", false);
		boolean cellCentered = rec.getBoolean("CELL_CENTERED", false);
		String name = rec.getString("ID");
		// Planes are tried as x, y, z: a record with both PBX and PBZ gives only the x slice, and
		// any XB it has is then ignored.
		for (int plane = 0; plane < 3; plane++) {
			Double location = rec.getDouble(PLANES[plane]);
			if (location != null) {
				ctx.add(ctx.getModel().getSliceList(), new PlanarSlice(name(ctx, name), quantity, vector,
					cellCentered, plane, SIUS.newud(location, UnitSystem.LENGTH)));
				return true;
			}
		}
		AABoxGeom box = AFDS6Renderer.readXB(rec, "XB");
		// With neither a plane key nor a readable XB the record is not read.
		if (box == null)
			return false;
		ctx.add(ctx.getModel().getSlice3dList(), new VolumeSlice(name(ctx, name), quantity, vector, cellCentered, box));
		return true;
	}

	private static String name(FDSParser.Context ctx, String id) {
		return id != null ? id : ctx.getModel().getNames(Slice.class).generateName();
	}
}
