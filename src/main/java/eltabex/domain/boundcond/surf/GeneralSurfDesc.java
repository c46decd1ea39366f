package eltabex.domain.boundcond.surf;

import java.util.Objects;

/** A surface with any mix of species, air flow, particles and heat release; each may be absent. */
public class GeneralSurfDesc extends AOutFlowSurfDesc {
	private static final long serialVersionUID = 1L;

	/** Null: none. */
	public final SpecInjList d_specInj;
	/** Null: none. */
	public final AirFlow d_airflow;
	/** Null: none. */
	public final HeatRelease d_heatRelease;

	public GeneralSurfDesc(SpecInjList specInj, AirFlow airflow, ParticleInjection partInj,
		HeatRelease heatRelease) {
		super(partInj);
		d_specInj = specInj;
		d_airflow = airflow;
		d_heatRelease = heatRelease;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast is safe because super.equals checked the exact class.
		GeneralSurfDesc other = (GeneralSurfDesc) obj;
		// The comparisons are null-safe because each part may be absent.
		return Objects.equals(d_specInj, other.d_specInj) && Objects.equals(d_airflow, other.d_airflow)
			&& Objects.equals(d_heatRelease, other.d_heatRelease);
	}

	@Override
	public int hashCode() {
		// Includes the base hash, so the class and particles count as well.
		return Objects.hash(super.hashCode(), d_specInj, d_airflow, d_heatRelease);
	}
}
