package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

/**
 * Writes a particle class (PART) that a written record refers to, by its ID. Read back, a PART is
 * a new particle class of the model read into, unless the models already have one of its ID.
 */
public class ParticleRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Particle.class);
	}

	@Override
	public boolean isReferencedOnly() {
		return true;
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		FDSRenderRecord rec = FDS6Const.newRenderRecord("PART");
		rec.setValue("ID", id(props, (Particle) o));
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("PART");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String name = rec.getString("ID");
		if (name == null)
			return false;
		// a particle class holds nothing but its ID: one of the models (the water droplet) stands for it
		if (ctx.findRead(Particle.class, name) == null && ctx.find(Particle.class, name) != null)
			return true;
		ctx.add(ctx.getModel().getPartList(), new Particle(name));
		return true;
	}
}
