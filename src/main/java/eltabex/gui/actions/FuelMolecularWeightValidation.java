package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.reaction.Reaction;

/**
 * Finds the fuel species of the active simple-chemistry reactions whose molecular weight FDS
 * cannot know (no formula it can read and no weight given) or whose given weight disagrees with
 * the one of its chemical formula by more than 1%: the heat of combustion and the yields FDS
 * derives from it would be wrong.
 */
public class FuelMolecularWeightValidation extends ARunFDSValidation {
	private static final Unit GRAMS_PER_MOLE = SI.GRAM.divide(SI.MOLE);
	/**
	 * The allowed difference is relative to the weight computed from the formula.
	 */
	private static final double TOLERANCE = 0.01;
	/** The atomic weights, in g/mol, of the elements fuels are made of. */
	private static final Map<String, Double> ATOMIC_WEIGHTS = Map.ofEntries(Map.entry("H", 1.00794),
		Map.entry("He", 4.002602), Map.entry("C", 12.0107), Map.entry("N", 14.0067), Map.entry("O", 15.9994),
		Map.entry("F", 18.9984032), Map.entry("S", 32.065), Map.entry("Cl", 35.453), Map.entry("Ar", 39.948),
		Map.entry("Br", 79.904), Map.entry("Xe", 131.293));

	public FuelMolecularWeightValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	/**
	 * @return the molecular weight (g/mol) of the formula, such as "C3H8" or "CL2"; null when it is
	 *         empty or names an element not known here
	 */
	static Double formulaWeight(String formula) {
		// A null formula reads as empty, which gives null below.
		String f = formula == null ? "" : formula.trim();
		double weight = 0;
		for (int i = 0; i < f.length();) {
			// Every element symbol starts with a capital. A leading digit, dot or lower-case
			// letter makes the formula unreadable.
			if (!Character.isUpperCase(f.charAt(i)))
				return null;
			String symbol = f.substring(i, ++i);
			// A second letter joins the first as a lower-case letter when that forms a known
			// element, so "CL2" reads as Cl and weighs 2 × 35.453 = 70.906.
			if (i < f.length() && Character.isLetter(f.charAt(i))) {
				String two = symbol + Character.toLowerCase(f.charAt(i));
				// a second capital is the next element where it is one itself ("CO": C and O)
				if (ATOMIC_WEIGHTS.containsKey(two)
					&& !(Character.isUpperCase(f.charAt(i)) && ATOMIC_WEIGHTS.containsKey(f.substring(i, i + 1)))) {
					symbol = two;
					i++;
				}
			}
			int count = i;
			// Counts may have decimals, such as "C3.5". A malformed count such as "1.2.3" fails to
			// parse and gives null.
			while (i < f.length() && (Character.isDigit(f.charAt(i)) || f.charAt(i) == '.'))
				i++;
			Double atomic = ATOMIC_WEIGHTS.get(symbol);
			if (atomic == null)
				return null;
			try {
				// A symbol without a count is one atom. "C3H8" gives 3 × 12.0107 + 8 × 1.00794 =
				// 44.09562.
				weight += atomic * (i == count ? 1 : Double.parseDouble(f.substring(count, i)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// An empty formula gives null rather than a weight of 0.
		return f.isEmpty() ? null : weight;
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		List<Reaction> active = d_pyroMod.getReactions().getActiveReactions();
		// Only formula-type species that are the fuel of an active reaction are checked.
		return d_pyroMod.getExSpecList().getMembers().stream()
			.filter(spec -> spec.getType() == ExSpec.TYPE_FORMULA && active.contains(spec.getReactionForFuel())
				&& !isWeightKnown(spec))
			.<IPyroObject>map(spec -> spec).toList();
	}

	private static boolean isWeightKnown(ExSpec spec) {
		Double computed = formulaWeight(spec.getChemFormula());
		// With one of the two weights missing, the weight is known only when the other exists. It
		// is unknown only when both are missing.
		if (spec.getMolecularWeight() == null || computed == null)
			return spec.getMolecularWeight() != null || computed != null;
		// For C3H8 (44.096), a given weight of 44.5 is within the allowed 0.441 and passes, while
		// 45 fails.
		return Math.abs(spec.getMolecularWeight().get(GRAMS_PER_MOLE) - computed) <= TOLERANCE * computed;
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d fuel species have no molecular weight FDS can use, "
			+ "or one that disagrees with their chemical formula."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Fuel Molecular Weight Validation");
	}
}
