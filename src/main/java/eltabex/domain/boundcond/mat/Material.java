package eltabex.domain.boundcond.mat;

import java.util.Collection;

import eltabex.Intl;
import eltabex.domain.ACustomPropsObject;

/**
 * A solid material that surfaces are made of (FDS MATL): its thermal properties, and the other
 * parameters of its record, kept as they were read.
 */
public class Material extends ACustomPropsObject {
	private static final long serialVersionUID = 1L;

	/** The thermal properties of a MATL, each named as FDS names it and held in FDS's unit. */
	public enum Prop {
		DENSITY(Intl.intl("Density") + " (kg/m³)"), CONDUCTIVITY(Intl.intl("Conductivity") + " (W/(m·K))"),
		SPECIFIC_HEAT(Intl.intl("Specific heat") + " (kJ/(kg·K))"), EMISSIVITY(Intl.intl("Emissivity"));

		public final String label;

		Prop(String label) {
			this.label = label;
		}
	}

	/** Replaced, never changed in place, so that a clone keeps its own. */
	private Double[] d_props = new Double[Prop.values().length];

	public Material(String name) {
		super(name);
	}

	/** @return the property's value; null: not given (FDS's default) */
	public Double get(Prop prop) {
		// The index is the ordinal. Reordering Prop changes which property each saved value is
		// read as.
		return d_props[prop.ordinal()];
	}

	public void set(Prop prop, Double value) {
		// The array is copied before the write because a clone shares it. This way the clone keeps
		// its values.
		d_props = d_props.clone();
		d_props[prop.ordinal()] = value;
		changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		// The material is written as an FDS MATL record.
		recTypes.add("MATL");
	}
}
