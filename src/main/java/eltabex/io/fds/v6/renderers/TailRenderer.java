package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

/**
 * Ends a model's FDS input: the records the model keeps from FDS text read before, as they stood,
 * then TAIL. Read back, TAIL is taken and dropped.
 */
public class TailRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(PyroMod.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		// The kept records go ahead of TAIL, so they are written inside the input and not after
		// its last record.
		props.appendText(((PyroMod) o).getUnprocessedRecords());
		props.render(FDS6Const.newRenderRecord("TAIL"), o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("TAIL");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		// TAIL carries nothing the model keeps, so its props are taken and none are left over as
		// unread.
		rec.takeUnreadProps();
		return true;
	}
}
