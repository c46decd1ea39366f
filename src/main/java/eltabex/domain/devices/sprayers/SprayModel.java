/*
 * Holds what a sprayer sprays: the particles and the flow rate, each setter firing a change event.
 * The particles are a strong dependency, so when they are replaced the dependency system narrows
 * the candidates to particles or null, then calls taskReplaceDep, which swaps the reference
 * undoably through setParticle. Equality takes the particle by identity and the flow rate by
 * value.
 */
package eltabex.domain.devices.sprayers;

import java.util.Objects;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ADeviceModel;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.Tasks;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitDouble;

/**
 * What a nozzle or sprinkler sprays (FDS PROP PART_ID, FLOW_RATE): the particles, which it needs
 * once chosen, and how much flows (1 L/s by default).
 */
public class SprayModel extends ADeviceModel implements IDirectDependent {
	private static final long serialVersionUID = 1L;

	private Particle d_particle;
	private UnitDouble d_flowRate;

	/** @param particle the particles sprayed; null for none chosen yet */
	public SprayModel(String name, Particle particle) {
		super(name);
		d_particle = particle;
		// 0.001 in the SI volume flow unit, m³/s, is 1 L/s.
		d_flowRate = SIUS.newud(0.001, UnitSystem.VOLUME_FLOW);
	}

	public Particle getParticle() {
		return d_particle;
	}

	public void setParticle(Particle particle) {
		d_particle = particle;
		changedEvt();
	}

	public UnitDouble getFlowRate() {
		return d_flowRate;
	}

	public void setFlowRate(UnitDouble flowRate) {
		d_flowRate = flowRate;
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		// Strong, so the particles cannot be removed without being replaced.
		deps.add(DLink.STRONG, d_particle);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		// Only a replaced particle narrows the candidates; other dependencies keep theirs.
		if (old instanceof Particle)
			Util.keepIfNullOrMatchesType(objs, Particle.class);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		// The null check keeps a null old from matching a model with no particle chosen.
		if (old != null && old == d_particle)
			Tasks.taskReplaceRef(undo, Particle.class, old, replacement, this::setParticle);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_particle == ((SprayModel) obj).d_particle
			&& Objects.equals(d_flowRate, ((SprayModel) obj).d_flowRate);
	}
}
