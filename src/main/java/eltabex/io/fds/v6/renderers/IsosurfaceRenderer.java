/*
 * The render method writes the quantity through the shared quantity map, giving it only the
 * QUANTITY and SPEC_ID parameter names, and then writes the list of values. read reverses this,
 * turning each VALUE into a unit value of the quantity's unit type.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.Isosurface;
import eltabex.domain.quantity.IQuantity;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.FDS6QuantityMap;
import eltabex.io.fds.v6.IFDS6Reader;
import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

/**
 * Writes an isosurface (ISOF): its quantity and values. FDS gives isosurfaces no ID, so one read
 * back is named anew.
 */
public class IsosurfaceRenderer extends AFDS6Renderer implements IFDS6Reader {
	private final FDS6QuantityMap d_quantityMap;

	public IsosurfaceRenderer(FDS6QuantityMap quantityMap) {
		d_quantityMap = quantityMap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Isosurface.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Isosurface isof = (Isosurface) o;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("ISOF");
		// The other parameter names are null, so the quantity can fill only QUANTITY and SPEC_ID.
		d_quantityMap.renderQuantity(rec, "QUANTITY", null, "SPEC_ID", null, null, null, null, isof.getQuantity());
		rec.setValue("VALUE", isof.getValues());
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("ISOF");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		IQuantity quantity = d_quantityMap.readQuantity(ctx, rec, "QUANTITY", "SPEC_ID", null);
		double[] values = rec.getDoubles("VALUE");
		// A record lacking a known quantity or VALUE is left unread.
		if (quantity == null || values == null)
			return false;
		List<UnitDouble> isoValues = new ArrayList<>();
		for (double value : values)
			isoValues.add(SIUS.newud(value, quantity.get().unitType));
		ctx.add(ctx.getModel().getIsosurfaces(),
			new Isosurface(ctx.getModel().getNames(Isosurface.class).generateName(), quantity, isoValues));
		return true;
	}
}
