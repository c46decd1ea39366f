package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.variant.Variant;

import thunderheadeng.units.UnitDouble;

/** The layers a solid surface is made of, front first, and what is behind them. */
public class SurfComposition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** One layer: its thickness and the materials mixed in it. */
	public static class SurfLayer implements Serializable {
		private static final long serialVersionUID = 1L;

		/** One material of a layer with its mass fraction; it refers to the material object itself. */
		public static class SurfComponent implements Serializable {
			private static final long serialVersionUID = 1L;

			public final double d_fraction;
			public final Material d_material;

			public SurfComponent(double fraction, Material material) {
				d_fraction = fraction;
				d_material = material;
			}

			@Override
			public boolean equals(Object obj) {
				// Materials compare by identity and the hash uses the identity hash to match, so
				// two equal materials that are different objects make different components.
				return obj instanceof SurfComponent other && d_fraction == other.d_fraction
					&& d_material == other.d_material;
			}

			@Override
			public int hashCode() {
				return Objects.hash(d_fraction, System.identityHashCode(d_material));
			}
		}

		/** Null: the depth of the solid itself (with heat conduction in three dimensions). */
		public final UnitDouble d_thickness;
		public final Set<SurfComponent> d_components;

		public SurfLayer(UnitDouble thickness, Set<SurfComponent> components) {
			d_thickness = thickness;
			// Copied in the caller's order; the caller's later changes don't reach it, and
			// components equal to each other are kept once.
			d_components = Collections.unmodifiableSet(new LinkedHashSet<>(components));
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof SurfLayer other && Objects.equals(d_thickness, other.d_thickness)
				&& d_components.equals(other.d_components);
		}

		@Override
		public int hashCode() {
			return Objects.hash(d_thickness, d_components);
		}
	}

	/** The temperature inside the layers at the start (FDS TMP_INNER, RAMP_T_I): ambient unless given. */
	public static final Variant.Prop TEMP_RAMP_INTERNAL = new Variant.Prop(new Variant("AMBIENT", null));

	public final Variant d_tempInternal;
	public final Backing d_backing;
	/** The temperature of the gas behind an exposed backing (FDS TMP_GAS_BACK); null: ambient. */
	public final UnitDouble d_gasBackTemp;
	public final List<SurfLayer> d_layers;

	public SurfComposition(Variant tempInternal, Backing backing, UnitDouble gasBackTemp, List<SurfLayer> layers) {
		d_tempInternal = Objects.requireNonNull(tempInternal);
		d_backing = Objects.requireNonNull(backing);
		d_gasBackTemp = gasBackTemp;
		// Copied with List.copyOf, which throws on a null layer.
		d_layers = List.copyOf(layers);
	}

	/** @return the materials of the layers, front first */
	public List<Material> getMaterials() {
		// A material mixed into several layers appears once for each component, in order.
		return d_layers.stream().flatMap(layer -> layer.d_components.stream()).map(comp -> comp.d_material).toList();
	}

	/** @return this composition with the replacement in place of the material in the layers */
	public SurfComposition replace(Material old, Material repl) {
		List<SurfLayer> layers = new ArrayList<>();
		for (SurfLayer layer : d_layers) {
			Set<SurfLayer.SurfComponent> comps = new LinkedHashSet<>();
			for (SurfLayer.SurfComponent comp : layer.d_components)
				comps.add(comp.d_material == old ? new SurfLayer.SurfComponent(comp.d_fraction, repl) : comp);
			layers.add(new SurfLayer(layer.d_thickness, comps));
		}
		// A new composition; this one is left as it is.
		return new SurfComposition(d_tempInternal, d_backing, d_gasBackTemp, layers);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SurfComposition other && d_tempInternal.equals(other.d_tempInternal)
			&& d_backing.equals(other.d_backing)
			&& Objects.equals(d_gasBackTemp, other.d_gasBackTemp) && d_layers.equals(other.d_layers);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_tempInternal, d_backing, d_gasBackTemp, d_layers);
	}
}
