package eltabex.io.fds.v6.renderers;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;

/**
 * Writes a solid material (MATL) that a written surface is made of: its ID and thermal properties
 * (DENSITY, CONDUCTIVITY, SPECIFIC_HEAT, EMISSIVITY). Read back, a MATL is a new material of the
 * model read into; its other parameters are kept as its own.
 */
public class MaterialRenderer extends AIdRecordRenderer {
	public MaterialRenderer() {
		super("MATL", Material.class);
	}

	@Override
	protected void renderValues(FDSRenderRecord rec, IPyroObject o) {
		// Each property is written under its enum constant's name.
		for (Material.Prop prop : Material.Prop.values())
			rec.setValue(prop.name(), ((Material) o).get(prop));
	}

	@Override
	protected void read(FDSParser.Context ctx, FDSRenderRecord rec, String id) {
		Material matl = new Material(id);
		for (Material.Prop prop : Material.Prop.values())
			matl.set(prop, rec.getDouble(prop.name()));
		readCustomProps(rec, matl);
		ctx.add(ctx.getModel().getMaterialMgr(), matl);
	}
}
