package eltabex.domain.quantity;

/** Where a {@link Quantity} is measured, which decides the devices and outputs that offer it. */
public enum QuantityType {
	/** In the gas, at a point or over a region (and time, which a point device also records). */
	GAS(false),
	/** On or in a solid surface. */
	SOLID(false),
	/** In an HVAC duct. */
	DUCT(true),
	/** At an HVAC node. */
	NODE(true);

	/** Whether the quantity belongs to the HVAC network (measured by HVAC devices). */
	public final boolean hvac;

	/**
	 * Only DUCT and NODE are HVAC.
	 */
	QuantityType(boolean hvac) {
		this.hvac = hvac;
	}
}
