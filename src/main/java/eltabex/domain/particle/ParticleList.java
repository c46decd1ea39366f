package eltabex.domain.particle;

import java.util.Collection;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's particle classes; a new model holds the water droplet. */
public class ParticleList extends Composite<Particle> {
	private static final long serialVersionUID = 1L;

	/** The name of the water droplet particle. */
	public static final String WATER = "Water";

	public ParticleList() {
		super(Intl.intl("Particles"));
		// Every new list starts with the water particle.
		add(new Particle(WATER));
	}

	/** The particle of the given name, null when there is none. */
	public Particle get(String name) {
		// Exact, case-sensitive match. If names repeat, the first in member order wins.
		return getMembers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
	}

	public Collection<Particle> flatten() {
		return getMembers();
	}
}
