package eltabex.domain.output;

import eltabex.domain.quantity.IQuantity;

/**
 * A slice (FDS SLCF): the values of a quantity that FDS records over a plane or a box of the domain
 * through the simulation, with the flow vectors if asked, at cell centres or at cell corners.
 */
public abstract class Slice extends AQuantityOutput {
	private static final long serialVersionUID = 1L;

	private final boolean d_vector;
	private final boolean d_cellCentered;

	/**
	 * Vector and cell-centring are fixed for the slice's life; no setter changes them.
	 */
	protected Slice(String name, IQuantity quantity, boolean vector, boolean cellCentered) {
		super(name, quantity);
		d_vector = vector;
		d_cellCentered = cellCentered;
	}

	/** @return whether the flow's velocity vectors are recorded too (FDS VECTOR) */
	public boolean includeFlowVector() {
		return d_vector;
	}

	/** @return whether the values are those of the cells' centres (FDS CELL_CENTERED) */
	public boolean isCellCentered() {
		return d_cellCentered;
	}

	@Override
	public boolean equals(Object obj) {
		// The casts run only after super.equals holds. Slices differing only in these flags are
		// unequal.
		return super.equals(obj) && d_vector == ((Slice) obj).d_vector
			&& d_cellCentered == ((Slice) obj).d_cellCentered;
	}

	@Override
	public int hashCode() {
		// This equality only adds conditions, so equal slices still hash alike.
		return super.hashCode();
	}
}
