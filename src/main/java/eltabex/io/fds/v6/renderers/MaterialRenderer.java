package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

/**
 * Writes a solid material (MATL) that a written surface is made of, by its ID. Read back, a MATL
 * is a new material of the model read into.
 */
public class MaterialRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Material.class);
	}

	@Override
	public boolean isReferencedOnly() {
		return true;
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		FDSRenderRecord rec = FDS6Const.newRenderRecord("MATL");
		rec.setValue("ID", id(props, (Material) o));
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("MATL");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String name = rec.getString("ID");
		if (name == null)
			return false;
		ctx.add(ctx.getModel().getMaterialMgr(), new Material(name));
		return true;
	}
}
