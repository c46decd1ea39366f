package eltabex.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitDouble;

/**
 * The model's species (the Species category), and which of them is the background species. The
 * species FDS knows by name are the shared {@link #PREDEFINED} ones, which no list holds.
 */
public class ExSpecList extends Composite<ExSpec> {
	private static final long serialVersionUID = 1L;

	/** The species FDS predefines, by name, in the order FDS lists them. */
	public static final Map<String, ExSpec> PREDEFINED = new LinkedHashMap<>();

	static {
		// Lumped species come first and have no weight or formula.
		lumped("AIR");
		lumped("PRODUCTS");
		predefined("ACETONE", 58.07914, "C3H6O");
		predefined("ACETYLENE", 26.03728, "C2H2");
		predefined("ACROLEIN", 56.06326, "C3H4O");
		predefined("AMMONIA", 17.03052, "NH3");
		predefined("ARGON", 39.948, "Ar");
		predefined("BENZENE", 78.11184, "C6H6");
		predefined("BUTANE", 58.1222, "C4H10");
		predefined("CARBON", 12.0107, "C");
		predefined("CARBON DIOXIDE", 44.0095, "CO2");
		predefined("CARBON MONOXIDE", 28.0101, "CO");
		predefined("CHLORINE", 70.906, "CL2");
		predefined("DODECANE", 170.33484, "C12H26");
		predefined("ETHANE", 30.06904, "C2H6");
		predefined("ETHANOL", 46.06844, "C2H5OH");
		predefined("ETHYLENE", 28.05316, "C2H4");
		predefined("FORMALDEHYDE", 30.02598, "CH2O");
		predefined("HELIUM", 4.002602, "He");
		predefined("HYDROGEN", 2.01588, "H2");
		predefined("HYDROGEN ATOM", 1.00794, "H");
		predefined("HYDROGEN BROMIDE", 80.91194, "HBr");
		predefined("HYDROGEN CHLORIDE", 36.46094, "HCl");
		predefined("HYDROGEN CYANIDE", 27.02534, "HCN");
		predefined("HYDROGEN FLUORIDE", 20.006343, "HF");
		predefined("HYDROGEN PEROXIDE", 34.01468, "H2O2");
		predefined("HYDROGEN SULFIDE", 34.08088, "H2S");
		predefined("HYDROPEROXY RADICAL", 33.00674, "HO2");
		predefined("HYDROXYL RADICAL", 17.00734, "OH");
		predefined("ISOPROPANOL", 60.09502, "C3H7OH");
		predefined("LJ_AIR", 28.85476, "");
		predefined("METHANE", 16.04246, "CH4");
		predefined("METHANOL", 32.04186, "CH3OH");
		predefined("N-DECANE", 142.28168, "C10H22");
		predefined("N-HEPTANE", 100.20194, "C7H16");
		predefined("N-HEXANE", 86.17536, "C6H14");
		predefined("N-OCTANE", 114.22852, "C8H18");
		predefined("NITRIC OXIDE", 30.0061, "NO");
		predefined("NITROGEN", 28.0134, "N2");
		predefined("NITROGEN ATOM", 14.0067, "N");
		predefined("NITROGEN DIOXIDE", 46.055, "NO2");
		predefined("NITROUS OXIDE", 44.0128, "N2O");
		predefined("OXYGEN", 31.9988, "O2");
		predefined("OXYGEN ATOM", 15.9994, "O");
		predefined("PROPANE", 44.09562, "C3H8");
		predefined("PROPYLENE", 42.07974, "C3H6");
		predefined("SOOT", 10.91042, "C0.9H0.1");
		predefined("SULFUR DIOXIDE", 64.0638, "SO2");
		predefined("SULFUR HEXAFLUORIDE", 146.055419, "SF6");
		predefined("TOLUENE", 92.13842, "C6H5CH3");
		predefined("WATER VAPOR", 18.01528, "H2O");
		predefined("XENON", 131.293, "Xe");
	}

	private static void lumped(String name) {
		PREDEFINED.put(name, new ExSpec(name, ExSpec.TYPE_LUMPED));
	}

	/** A species with its molecular weight in g/mol and its formula. */
	private static void predefined(String name, double molWt, String formula) {
		ExSpec spec = new ExSpec(name, ExSpec.TYPE_FORMULA);
		// Weights are in g/mol; for example CARBON DIOXIDE is stored as 44.0095 g/mol.
		spec.setMolecularWeight(new UnitDouble(molWt, SI.GRAM.divide(SI.MOLE)));
		spec.setChemFormula(formula);
		PREDEFINED.put(name, spec);
	}

	/** The background species, when it is one of this list's; null: FDS's default (AIR). */
	private ExSpec d_background;

	public ExSpecList() {
		this(Intl.intl("Species"));
	}

	public ExSpecList(String name) {
		super(name, ExSpec.class);
	}

	public static boolean isPredefinedSpecies(String name) {
		return PREDEFINED.containsKey(name);
	}

	/** @return the species of this list with the given name, null if there is none */
	public ExSpec get(String name) {
		// The first species whose name matches exactly, case-sensitive. A null name finds none.
		for (ExSpec spec : getMembers())
			if (spec.getName().equals(name))
				return spec;
		return null;
	}

	/** @return the background species, null if none of this list's species is */
	public ExSpec getBackgroundSpecies() {
		// A species removed from the list stays in the field but is not reported. If it is added
		// back, it is the background again.
		return d_background != null && d_background.getParent() == this ? d_background : null;
	}

	/** Makes the species of this list the background species; null: none is. */
	public void taskSetBackgroundSpecies(UndoSession undo, ExSpec spec) {
		assert spec == null || spec.getParent() == this;
		// Goes through the undo session, so undo brings back the previous background species.
		Tasks.taskReplaceRef(undo, getBackgroundSpecies(), spec, this::setBackgroundSpecies);
	}

	private void setBackgroundSpecies(ExSpec spec) {
		// The old background is read before the field changes, so both the old and the new species
		// get an event.
		ExSpec old = getBackgroundSpecies();
		d_background = spec;
		changedEvt(PyroMod.EVT_CHANGED);
		// the action states follow the species' own events
		if (old != null)
			old.changedEvt(PyroMod.EVT_CHANGED);
		if (spec != null)
			spec.changedEvt(PyroMod.EVT_CHANGED);
	}

	/** A copy holding copies of the species, the copy of the background species its background. */
	@Override
	public ExSpecList clone() {
		// super.clone copies the members in the same order, so stepping both lists together pairs
		// each original with its copy.
		ExSpecList clone = (ExSpecList) super.clone();
		// Cleared so the copy never points at this list's species.
		clone.d_background = null;
		var members = getMembers().iterator();
		for (ExSpec copy : clone.getMembers())
			if (members.next() == getBackgroundSpecies())
				clone.d_background = copy;
		return clone;
	}
}
