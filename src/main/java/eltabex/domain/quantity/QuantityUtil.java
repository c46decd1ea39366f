package eltabex.domain.quantity;

import java.util.Arrays;
import java.util.function.Predicate;

import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;

/** Helpers for the holders of quantities. */
public final class QuantityUtil {
	private QuantityUtil() {
	}

	/** Adds the model objects {@code quantity} is measured for, if any, with the link {@code link}. */
	public static void takeDepSnapshot(DepList deps, DLink link, IQuantity quantity) {
		// A plain Quantity adds nothing. Arrays.asList is a view over the objects array, not a
		// copy.
		if (quantity instanceof ObjectQuantity<?> objQuant)
			deps.add(link, Arrays.asList(objQuant.objects));
	}

	/**
	 * Accepts the quantities measured at a place of one type that one of the given outputs can
	 * record: what a kind of device or output offers.
	 */
	public static class TypeFilter implements Predicate<Quantity> {
		private final long d_outputs;
		private final QuantityType d_type;

		/** @param outputs output bits ({@link Quantity#DEVC}, …), any of which will do */
		public TypeFilter(long outputs, QuantityType type) {
			d_outputs = outputs;
			d_type = type;
		}

		@Override
		public boolean test(Quantity quantity) {
			// The type must match exactly, and any shared bit suffices. TypeFilter(SLCF, GAS)
			// accepts TEMPERATURE (29 & 4 = 4) but not HRR (1 & 4 = 0).
			return quantity.quantityType == d_type && (quantity.outputs & d_outputs) != 0;
		}
	}
}
