package eltabex.domain.quantity;

import java.io.Serializable;

/**
 * What a device or output measures: a {@link Quantity}, alone or, as an {@link ObjectQuantity},
 * tied to the model objects it is measured for (a species, a material, an HVAC duct, …). Immutable;
 * objects that hold one change it by replacing it.
 */
public interface IQuantity extends Serializable {
	/** @return the quantity measured */
	Quantity get();
}
