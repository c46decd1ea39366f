package eltabex.domain.boundcond.surf;

import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/** A solid made of layers of materials, through which heat is conducted and which may burn. */
public class LayeredSurfDesc extends AOutFlowSurfDesc {
	private static final long serialVersionUID = 1L;

	public final IGeometry d_geometry;
	/** The convective heat transfer coefficient (FDS HEAT_TRANSFER_COEFFICIENT); null: computed. */
	public final UnitDouble d_heatTransferCoef;
	/** Null: the heat release of the materials' own reactions. */
	public final Fuel.IReaction d_iReac;
	public final SurfComposition d_composition;
	/** Null: none. */
	public final SpecInjList d_specInj;
	/** Whether the obstruction disappears once its layers have burnt away (FDS BURN_AWAY). */
	public final boolean d_burnAway;
	/** Null: none. */
	public final ZonePath d_leakPath;
	public final TempRegulation d_temperature;
	/** Null: heat is conducted in one dimension, through the layers. */
	public final HeatTransfer3D d_ht3d;

	public LayeredSurfDesc(IGeometry geometry, UnitDouble heatTransferCoef, Fuel.IReaction reac,
		SurfComposition composition, SpecInjList specInj, ParticleInjection partInj, boolean burnAway,
		ZonePath leakPath, TempRegulation temperature, HeatTransfer3D ht3d) {
		super(partInj);
		// Geometry, composition and temperature are required; every other reference may be null,
		// with the meaning its field comment gives.
		d_geometry = Objects.requireNonNull(geometry);
		d_heatTransferCoef = heatTransferCoef;
		d_iReac = reac;
		d_composition = Objects.requireNonNull(composition);
		d_specInj = specInj;
		d_burnAway = burnAway;
		d_leakPath = leakPath;
		d_temperature = Objects.requireNonNull(temperature);
		d_ht3d = ht3d;
	}

	/** @return this description with the composition in place of its own */
	public LayeredSurfDesc with(SurfComposition composition) {
		// Every field but the composition is passed on as it is, in the constructor's argument
		// order; this description is left unchanged.
		return new LayeredSurfDesc(d_geometry, d_heatTransferCoef, d_iReac, composition, d_specInj, d_partInj,
			d_burnAway, d_leakPath, d_temperature, d_ht3d);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast holds only if the superclass's equals is true just for objects of this class;
		// otherwise it throws ClassCastException.
		LayeredSurfDesc other = (LayeredSurfDesc) obj;
		return d_geometry.equals(other.d_geometry) && Objects.equals(d_heatTransferCoef, other.d_heatTransferCoef)
			&& Objects.equals(d_iReac, other.d_iReac) && d_composition.equals(other.d_composition)
			&& Objects.equals(d_specInj, other.d_specInj) && d_burnAway == other.d_burnAway
			&& Objects.equals(d_leakPath, other.d_leakPath) && d_temperature.equals(other.d_temperature)
			&& Objects.equals(d_ht3d, other.d_ht3d);
	}

	@Override
	public int hashCode() {
		// Takes in the superclass's hash, so equal descriptions hash equally as long as the
		// superclass's hash follows its equals.
		return Objects.hash(super.hashCode(), d_geometry, d_heatTransferCoef, d_iReac, d_composition,
			d_specInj, d_burnAway, d_leakPath, d_temperature, d_ht3d);
	}
}
