/*
 * Turns the model's MISC settings into one MISC record holding SURF_DEFAULT, and reads such a
 * record back by setting the default surface through an undoable task. The default surface is
 * handed over as a reference, so its SURF is written with the MISC.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;
import java.util.function.Consumer;

import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

/**
 * Writes the miscellaneous settings (MISC): the surface of the faces that name none, where it is
 * not FDS's own default (INERT); nothing else leaves it written.
 */
public class MiscRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(SimParams.Misc.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Surface surf = ((SimParams.Misc) o).getSurfDefault();
		// An INERT default gives nothing to write, and false reports that no record was made.
		if (surf.isPredefined(PredefSurf.INERT))
			return false;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("MISC");
		rec.setValue("SURF_DEFAULT", id(props, surf));
		props.render(rec, o);
		return true;
	}

	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		refs.accept(((SimParams.Misc) o).getSurfDefault());
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("MISC");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		// A SURF_DEFAULT that names no known surface leaves the model's default as it was, yet the
		// record still counts as read.
		Surface surf = ctx.findRef(Surface.class, rec.getString("SURF_DEFAULT"), rec);
		if (surf != null)
			ctx.getModel().getSimParams().getMisc().taskSetSurfDefault(ctx.getUndo(), surf);
		return true;
	}
}
