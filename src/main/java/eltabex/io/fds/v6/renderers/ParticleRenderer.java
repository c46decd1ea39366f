package eltabex.io.fds.v6.renderers;

import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;

/**
 * Writes a particle class (PART) that a written record refers to, by its ID. Read back, a PART is
 * a new particle class of the model read into, unless the models already have one of its ID.
 */
public class ParticleRenderer extends AIdRecordRenderer {
	public ParticleRenderer() {
		super("PART", Particle.class);
	}

	@Override
	protected void read(FDSParser.Context ctx, FDSRenderRecord rec, String id) {
		// a particle class holds nothing but its ID: one of the models (the water droplet) stands for it
		if (ctx.findRead(Particle.class, id) == null && ctx.find(Particle.class, id) != null)
			return;
		// This is reached where the ID was read earlier in this file or where no model has a
		// particle class of that ID.
		ctx.add(ctx.getModel().getPartList(), new Particle(id));
	}
}
