/*
 * Writes every profile of the model's ProfList as its own PROF record, and reads each PROF record
 * back by appending one profile to that list. Quantities pass both ways through the shared
 * FDS6QuantityMap, with MATL_ID as the extra key it may write or read.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.ProfList;
import eltabex.domain.quantity.IQuantity;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.FDS6QuantityMap;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.units.UnitPoint3D;

/** Writes the model's solid profiles, one PROF record each (ID, XYZ, IOR, QUANTITY), and reads them back. */
public class ProfRenderer extends AFDS6Renderer implements IFDS6Reader {
	private final FDS6QuantityMap d_quantityMap;

	public ProfRenderer(FDS6QuantityMap quantityMap) {
		d_quantityMap = quantityMap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(ProfList.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		List<ProfList.Prof> profiles = ((ProfList) o).getProfiles();
		for (ProfList.Prof prof : profiles) {
			FDSRenderRecord rec = FDS6Const.newRenderRecord("PROF");
			rec.setValue("ID", prof.id());
			renderXYZ(rec, "XYZ", prof.location());
			rec.setValue("IOR", prof.orientation());
			d_quantityMap.renderQuantity(rec, "QUANTITY", null, null, "MATL_ID", null, null, null, prof.quantity());
			props.render(rec, o);
		}
		// True only when at least one PROF was written; an empty list writes nothing.
		return !profiles.isEmpty();
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("PROF");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String id = rec.getString("ID");
		UnitPoint3D location = readXYZ(rec, "XYZ");
		Double ior = rec.getDouble("IOR");
		IQuantity quantity = d_quantityMap.readQuantity(ctx, rec, "QUANTITY", null, "MATL_ID");
		// IOR must truncate to a nonzero axis index within -3..3: 2.7 passes as 2, 0.5 truncates
		// to 0 and -3.5 exceeds 3, so both are rejected along with any record missing ID, XYZ or a
		// known quantity.
		if (id == null || location == null || ior == null || ior.intValue() == 0 || Math.abs(ior) > 3
			|| quantity == null)
			return false;
		ProfList profList = ctx.getModel().getProfList();
		// The list is copied, extended and set back whole through the undo task; each record
		// appends, so two PROF records with one ID give two profiles.
		List<ProfList.Prof> profiles = new ArrayList<>(profList.getProfiles());
		profiles.add(new ProfList.Prof(id, location, ior.intValue(), quantity));
		profList.taskSetProfiles(ctx.getUndo(), profiles);
		return true;
	}
}
