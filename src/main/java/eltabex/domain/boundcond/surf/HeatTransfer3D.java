package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/** Heat conduction through the solid in three dimensions (FDS HT3D). */
public class HeatTransfer3D implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The size of the cells the solid is divided into. */
	public final UnitDouble d_cellSize;

	public HeatTransfer3D(UnitDouble cellSize) {
		// Required: equals and hashCode use the cell size without a null check.
		d_cellSize = Objects.requireNonNull(cellSize);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HeatTransfer3D other && d_cellSize.equals(other.d_cellSize);
	}

	@Override
	public int hashCode() {
		return d_cellSize.hashCode();
	}
}
