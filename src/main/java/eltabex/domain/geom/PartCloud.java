package eltabex.domain.geom;

import java.awt.Color;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Particles of one kind placed at the start (FDS INIT with PART_ID): spread through a box (a
 * cloud), or at a point.
 */
public class PartCloud extends AInitObj {
	private static final long serialVersionUID = 1L;

	/** The colour particle clouds are drawn in. */
	public static final Color DEF_COLOR = new Color(0.2f, 0.4f, 1f, 0.3f);

	private Particle d_particle;

	/** @param particle the kind of particle; null for none chosen yet */
	public PartCloud(String name, Particle particle, IGeom geom) {
		super(name, geom);
		d_particle = particle;
	}

	/** @return the kind of particle; null for none chosen yet */
	public Particle getParticle() {
		return d_particle;
	}

	/**
	 * The same particle again fires no change event.
	 */
	public void setParticle(Particle particle) {
		if (particle == d_particle)
			return;
		d_particle = particle;
		changedEvt();
	}

	@Override
	protected Color getDisplayColor() {
		return DEF_COLOR;
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		// The particle is listed as a strong link, even while none is chosen.
		deps.add(DLink.STRONG, d_particle);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		// Only another particle, or none, may take the place of a particle.
		if (old instanceof Particle)
			Util.keepIfNullOrMatchesType(objs, Particle.class);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		super.taskReplaceDep(undo, old, replacement);
		// Checking for null keeps a null old from matching a cloud with no particle chosen yet.
		if (old != null && old == d_particle)
			Tasks.taskReplaceRef(undo, Particle.class, old, replacement, this::setParticle);
	}

	@Override
	public void imprint(IModelObj obj) {
		pauseUpdates();
		super.imprint(obj);
		// The field is set directly, not through setParticle, so the copy fires no change of its
		// own while updates are paused.
		if (obj instanceof PartCloud ref)
			d_particle = ref.d_particle;
		resumeUpdates();
	}
}
