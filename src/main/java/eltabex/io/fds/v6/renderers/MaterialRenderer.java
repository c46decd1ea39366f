package eltabex.io.fds.v6.renderers;

import eltabex.domain.boundcond.mat.Material;
import eltabex.io.fds.FDSParser;

/**
 * Writes a solid material (MATL) that a written surface is made of, by its ID. Read back, a MATL
 * is a new material of the model read into.
 */
public class MaterialRenderer extends AIdRecordRenderer {
	public MaterialRenderer() {
		super("MATL", Material.class);
	}

	@Override
	protected void read(FDSParser.Context ctx, String id) {
		ctx.add(ctx.getModel().getMaterialMgr(), new Material(id));
	}
}
