/*
 * Maps the model's one simulation time span to and from a TIME record. Rendering writes the span,
 * with the start omitted when it is zero. Reading overwrites the model's existing span in place,
 * after recording an undo entry.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.units.UnitDouble;

/** Writes the simulated time span (TIME T_BEGIN, T_END), and reads it into the model read into. */
public class TimeRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(SimParams.Time.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		SimParams.Time time = (SimParams.Time) o;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("TIME");
		// T_BEGIN is written only when the start is not exactly 0 s; for example, a start of 0 and
		// a stop of 600 writes only T_END=600.
		if (time.getStartTime().getValue(SI.SECOND) != 0)
			rec.setValue("T_BEGIN", time.getStartTime());
		rec.setValue("T_END", time.getStopTime());
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("TIME");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		SimParams.Time time = ctx.getModel().getSimParams().getTime();
		// The undo entry is recorded before any setter runs, so undoing restores the span as it
		// was before this record.
		ctx.getUndo().insertUndoEntry_restore(time);
		Double begin = rec.getDouble("T_BEGIN"), end = rec.getDouble("T_END");
		// A key that is absent leaves the existing value untouched, and the values read are taken
		// as seconds.
		if (begin != null)
			time.setStartTime(new UnitDouble(begin, SI.SECOND));
		if (end != null)
			time.setStopTime(new UnitDouble(end, SI.SECOND));
		return true;
	}
}
