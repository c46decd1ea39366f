package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.SignalInput;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes a ramp, with the object that uses it, as one RAMP record a point (T, F), the first naming
 * the device or control whose output is its x where it is not the time. RAMP records are not read
 * back: they are kept as they stand.
 */
public class RampRenderer extends AFDS6Renderer {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Ramp.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Ramp ramp = (Ramp) o;
		// Only a signal input names a source; otherwise the ramp's x is the time.
		List<SignalIds.Ref> input = ramp.getInput() instanceof SignalInput signal
			? SignalIds.source(props, signal.input) : List.of();
		for (Ramp.Point point : ramp.getPoints()) {
			FDSRenderRecord rec = FDS6Const.newRenderRecord("RAMP");
			rec.setValue("ID", id(props, ramp));
			// Only the first point names the source, and only where the input leads to exactly
			// one; an input that leads to none or to several names none.
			if (point == ramp.getPoints().get(0) && input.size() == 1)
				rec.setValue(input.get(0).ctrl() ? "CTRL_ID" : "DEVC_ID", input.get(0).id());
			rec.setValue("T", point.x());
			rec.setValue("F", point.f());
			props.render(rec, o);
		}
		// A ramp with no points writes nothing and returns false.
		return !ramp.getPoints().isEmpty();
	}
}
