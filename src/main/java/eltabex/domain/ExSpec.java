package eltabex.domain;

import java.util.Objects;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitDouble;

/**
 * A gas species (FDS SPEC): a predefined one or one the user defines by its chemical formula and
 * molecular weight. A species may be the fuel of a simple-chemistry reaction, and one species of
 * the model's list may be the background (the gas the domain is filled with).
 */
public class ExSpec extends NamedPyroObject implements IDirectDependent {
	private static final long serialVersionUID = 1L;

	/** A species given by its chemical formula and molecular weight. */
	public static final int TYPE_FORMULA = 0;
	/** A lumped species, a mixture of primitive ones, such as FDS's AIR and PRODUCTS. */
	public static final int TYPE_LUMPED = 5;

	/**
	 * One of the TYPE_ constants; setType does not check.
	 */
	private int d_type;
	/** Null: FDS derives it from the formula. */
	private UnitDouble d_molecularWeight;
	/** Null: none given. */
	private String d_chemFormula;
	/** The simple-chemistry reaction whose fuel this species is, null if it is no fuel. */
	private Reaction d_reacForFuel;

	public ExSpec(String name, int type) {
		super(name);
		d_type = type;
	}

	public int getType() {
		return d_type;
	}

	public void setType(int type) {
		d_type = type;
		changedEvt(PyroMod.EVT_CHANGED);
	}

	public UnitDouble getMolecularWeight() {
		return d_molecularWeight;
	}

	public void setMolecularWeight(UnitDouble molecularWeight) {
		d_molecularWeight = molecularWeight;
		changedEvt(PyroMod.EVT_CHANGED);
	}

	public String getChemFormula() {
		return d_chemFormula;
	}

	public void setChemFormula(String chemFormula) {
		d_chemFormula = chemFormula;
		changedEvt(PyroMod.EVT_CHANGED);
	}

	/** True when this species fills the domain (FDS BACKGROUND): its list names it so. */
	public boolean isBackgroundSpec() {
		// The list holds the background choice, so a species in no list is never the background.
		return getParent() instanceof ExSpecList list && list.getBackgroundSpecies() == this;
	}

	/** The simple-chemistry reaction whose fuel this species is, null if it is no fuel. */
	public Reaction getReactionForFuel() {
		return d_reacForFuel;
	}

	public void setReactionForFuel(Reaction reaction) {
		// Checked only when assertions are enabled.
		assert reaction == null || reaction.isSimpleChemReaction();
		d_reacForFuel = reaction;
		changedEvt(PyroMod.EVT_CHANGED);
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		if (d_reacForFuel != null)
			deps.add(DLink.WEAK, d_reacForFuel);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		// Only simple-chemistry reactions may replace the fuel's reaction. Null stays, which
		// clears it.
		objs.removeIf(obj -> obj != null && !(obj instanceof Reaction reac && reac.isSimpleChemReaction()));
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		// Only the fuel's reaction is replaced, through the undo session.
		if (old != null && old == d_reacForFuel)
			Tasks.taskReplaceRef(undo, Reaction.class, old, replacement, this::setReactionForFuel);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		ExSpec other = (ExSpec) obj;
		// The reaction is compared by identity.
		return d_type == other.d_type && Objects.equals(d_molecularWeight, other.d_molecularWeight)
			&& Objects.equals(d_chemFormula, other.d_chemFormula)
			&& d_reacForFuel == other.d_reacForFuel;
	}

	@Override
	public int hashCode() {
		// Only the inherited part is hashed, which stays consistent with this stricter equals.
		return super.hashCode();
	}
}
