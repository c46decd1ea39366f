package eltabex.domain.output;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IImprintable;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;

import thunderheadeng.units.UnitDouble;

/**
 * Quantities FDS is asked to record for the whole model, of one kind of output: boundary files,
 * Plot3D files, HVAC node or duct values. Each kind takes only the quantities it can record, up to
 * its maximum number.
 */
public abstract class OutputQuantities extends APyroObject implements IImprintable<OutputQuantities> {
	private static final long serialVersionUID = 1L;

	/** The quantities recorded on the solid boundaries (FDS BNDF). */
	public static class Boundary extends OutputQuantities {
		private static final long serialVersionUID = 1L;

		public Boundary() {
			// Integer.MAX_VALUE stands for no limit.
			super(Integer.MAX_VALUE);
		}

		@Override
		protected boolean accepts(Quantity q) {
			return (q.outputs & Quantity.BNDF) != 0;
		}
	}

	/** The quantities of the Plot3D files (FDS DUMP PLOT3D_QUANTITY), with the time between them. */
	public static class Plot3d extends OutputQuantities {
		private static final long serialVersionUID = 1L;

		/** FDS's default: none written. */
		private UnitDouble d_interval = new UnitDouble(1.0E10, SI.SECOND);

		public Plot3d() {
			// At most five Plot3D quantities can be set.
			super(5);
		}

		@Override
		protected boolean accepts(Quantity q) {
			return (q.outputs & Quantity.PL3D) != 0;
		}

		/** @return the time between two Plot3D files (FDS DT_PL3D) */
		public UnitDouble getInterval() {
			return d_interval;
		}

		public void setInterval(UnitDouble interval) {
			// A change event always fires, even for the same interval.
			d_interval = interval;
			changedEvt(PyroMod.EVT_CHANGED);
		}

		@Override
		public void imprint(OutputQuantities ref) {
			// The interval is set before super.imprint, so the change event that fires there
			// already sees it.
			d_interval = ((Plot3d) ref).d_interval;
			super.imprint(ref);
		}
	}

	/** The values of the HVAC nodes shown in Smokeview. */
	public static class HvacNode extends OutputQuantities {
		private static final long serialVersionUID = 1L;

		public HvacNode() {
			super(Integer.MAX_VALUE);
		}

		@Override
		protected boolean accepts(Quantity q) {
			// Every node quantity is accepted except the pressure difference.
			return q.quantityType == QuantityType.NODE && q != Quantity.HVAC_NODE_PRESSURE_DIFFERENCE;
		}
	}

	/** The values of the HVAC ducts shown in Smokeview. */
	public static class HvacDuct extends OutputQuantities {
		private static final long serialVersionUID = 1L;

		public HvacDuct() {
			super(Integer.MAX_VALUE);
		}

		@Override
		protected boolean accepts(Quantity q) {
			return q.quantityType == QuantityType.DUCT;
		}
	}

	private final int d_max;
	private List<Quantity> d_quantities = List.of();

	protected OutputQuantities(int max) {
		d_max = max;
	}

	/** @return whether this kind of output can record the quantity */
	protected abstract boolean accepts(Quantity q);

	/** @return the quantities this kind of output can record, in the catalogue's order */
	public List<Quantity> getChoices() {
		// The list is worked out anew on each call.
		return Arrays.stream(Quantity.values()).filter(this::accepts).toList();
	}

	/**
	 * @param outputs the output bits ({@link Quantity#SLCF}, ...) of the output
	 * @return the quantities that output records that are measured for no object
	 */
	public static List<Quantity> simpleQuantities(long outputs) {
		return Arrays.stream(Quantity.values()).filter(q -> (q.outputs & outputs) != 0).filter(q -> {
			try {
				// A quantity is kept only when create() returns the quantity itself. One whose
				// create() throws IllegalStateException is left out.
				return q.create() == q;
			} catch (IllegalStateException e) {
				return false;
			}
		}).toList();
	}

	/** @return the most quantities recorded */
	public int getMax() {
		return d_max;
	}

	public List<Quantity> getQuantities() {
		return d_quantities;
	}

	/**
	 * @throws IllegalArgumentException when one cannot be recorded by this kind of output, or there
	 *         are more than its maximum
	 */
	public void setQuantities(List<Quantity> quantities) {
		// The list is checked before anything changes, so a rejected list leaves the quantities as
		// they were. An empty list is accepted.
		if (quantities.size() > d_max || !quantities.stream().allMatch(this::accepts))
			throw new IllegalArgumentException("Quantities not recorded by " + getClass().getSimpleName() + ": " + quantities);
		d_quantities = List.copyOf(quantities);
		changedEvt(PyroMod.EVT_CHANGED);
	}

	@Override
	public OutputQuantities getRestoreObject() {
		// The clone shares the unmodifiable list of quantities.
		return (OutputQuantities) clone();
	}

	@Override
	public void imprint(OutputQuantities ref) {
		// The list is shared with ref; it is unmodifiable, so neither object can change it for the
		// other.
		d_quantities = ref.d_quantities;
		changedEvt(PyroMod.EVT_CHANGED);
	}
}
