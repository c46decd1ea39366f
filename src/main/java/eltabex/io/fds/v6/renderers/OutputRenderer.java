package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.OutputQuantities;
import eltabex.domain.quantity.Quantity;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes the quantities asked of the whole model's output: a BNDF for each boundary quantity, the
 * Plot3D quantities and interval on DUMP, and the lists of HVAC node and duct values.
 */
public class OutputRenderer extends AFDS6Renderer {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(OutputQuantities.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		OutputQuantities output = (OutputQuantities) o;
		// Nothing asked for writes no record and returns false.
		if (output.getQuantities().isEmpty())
			return false;
		if (output instanceof OutputQuantities.Boundary) {
			// Each boundary quantity gets a BNDF record of its own.
			for (Quantity q : output.getQuantities()) {
				FDSRenderRecord rec = FDS6Const.newRenderRecord("BNDF");
				rec.setValue("QUANTITY", q.id);
				props.render(rec, o);
			}
			return true;
		}
		FDSRenderRecord rec;
		if (output instanceof OutputQuantities.Plot3d plot3d) {
			rec = FDS6Const.newRenderRecord("DUMP");
			rec.setValue("DT_PL3D", plot3d.getInterval());
			rec.setValue("PLOT3D_QUANTITY", output.getQuantities().stream().map(q -> q.id).toList());
		} else {
			rec = FDS6Const.newRenderRecord("HVAC");
			// Any output that is neither boundary nor Plot3D is written as an HVAC list: a node
			// list for HvacNode, otherwise a duct list.
			rec.setValue("TYPE_ID", output instanceof OutputQuantities.HvacNode ? "NODE QUANTITY LIST" : "DUCT QUANTITY LIST");
			rec.setValue("QUANTITY", output.getQuantities().stream().map(q -> q.id).toList());
		}
		props.render(rec, o);
		return true;
	}
}
