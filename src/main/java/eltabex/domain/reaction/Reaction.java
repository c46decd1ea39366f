package eltabex.domain.reaction;

import eltabex.domain.NamedPyroObject;

/** An FDS reaction (REAC). */
public class Reaction extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	/** A simple-chemistry reaction of one fuel, or a complex one given by its stoichiometry. */
	public enum ReacType {
		SIMPLE, COMPLEX
	}

	/**
	 * The type is fixed at construction; a different type needs a new reaction.
	 */
	private final ReacType d_type;

	public Reaction(String name, ReacType type) {
		super(name);
		d_type = type;
	}

	public ReacType getReacType() {
		return d_type;
	}

	public boolean isSimpleChemReaction() {
		return d_type == ReacType.SIMPLE;
	}
}
