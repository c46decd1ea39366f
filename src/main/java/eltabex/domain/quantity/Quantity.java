package eltabex.domain.quantity;

import static eltabex.domain.quantity.QuantityType.DUCT;
import static eltabex.domain.quantity.QuantityType.GAS;
import static eltabex.domain.quantity.QuantityType.NODE;
import static eltabex.domain.quantity.QuantityType.SOLID;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.unitsystem.UnitSystem;

/**
 * The catalogue of FDS output quantities the program offers: each with its FDS name, the type of
 * its unit, where it is measured, the outputs that can record it and how many model objects it
 * is measured for (a species, a material, a control, HVAC ducts or nodes). A quantity that needs
 * no object is its own {@link IQuantity}; one that does is tied to its objects by
 * {@link #create(IPyroObject...)}.
 */
public enum Quantity implements IQuantity {
	/**
	 * Each constant gives the FDS name, the label, the unit type, where it is measured, the output
	 * bits and the object count, which is 0 when left out.
	 */
	TIME("TIME", "Time", UnitSystem.TIME, GAS, Quantity.DEVC),
	TEMPERATURE("TEMPERATURE", "Temperature", UnitSystem.TEMPERATURE, GAS, Quantity.FIELD),
	VELOCITY("VELOCITY", "Velocity", UnitSystem.VELOCITY, GAS, Quantity.FIELD),
	PRESSURE("PRESSURE", "Pressure", UnitSystem.PRESSURE, GAS, Quantity.FIELD),
	DENSITY("DENSITY", "Density", UnitSystem.DENSITY, GAS, Quantity.FIELD),
	HRRPUV("HRRPUV", "Heat Release Rate per Unit Volume", UnitSystem.HRRPUV, GAS, Quantity.FIELD),
	/**
	 * Visibility is a distance, so its unit type is length.
	 */
	VISIBILITY("VISIBILITY", "Visibility", UnitSystem.LENGTH, GAS, Quantity.FIELD),
	/** Of a species. */
	VOLUME_FRACTION("VOLUME FRACTION", "Volume Fraction", UnitSystem.UNITLESS, GAS, Quantity.FIELD, 1),
	/** Of a species. */
	MASS_FRACTION("MASS FRACTION", "Mass Fraction", UnitSystem.UNITLESS, GAS, Quantity.FIELD, 1),
	FED("FED", "Fractional Effective Dose", UnitSystem.UNITLESS, GAS, Quantity.DEVC),
	HRR("HRR", "Heat Release Rate", UnitSystem.HRR, GAS, Quantity.DEVC),
	VOLUME_FLOW("VOLUME FLOW", "Volume Flow", UnitSystem.VOLUME_FLOW, GAS, Quantity.DEVC),
	MASS_FLOW("MASS FLOW", "Mass Flow", UnitSystem.MASS_FLOW, GAS, Quantity.DEVC),
	/**
	 * Recorded by a device or a slice only, not by an isosurface or a Plot3D file.
	 */
	THERMOCOUPLE("THERMOCOUPLE", "Thermocouple", UnitSystem.TEMPERATURE, GAS, Quantity.DEVC | Quantity.SLCF),
	LINK_TEMPERATURE("LINK TEMPERATURE", "Link Temperature", UnitSystem.TEMPERATURE, GAS, Quantity.DEVC),
	SPRINKLER_LINK_TEMPERATURE("SPRINKLER LINK TEMPERATURE", "Sprinkler Link Temperature",
		UnitSystem.TEMPERATURE, GAS, Quantity.DEVC),
	CHAMBER_OBSCURATION("CHAMBER OBSCURATION", "Chamber Obscuration", UnitSystem.OBSCURATION, GAS,
		Quantity.DEVC),
	ASPIRATION("ASPIRATION", "Aspiration", UnitSystem.OBSCURATION, GAS, Quantity.DEVC),
	/**
	 * Path obscuration is in percent, unlike chamber obscuration and aspiration.
	 */
	PATH_OBSCURATION("PATH OBSCURATION", "Path Obscuration", UnitSystem.PERCENT, GAS, Quantity.DEVC),
	LAYER_HEIGHT("LAYER HEIGHT", "Layer Height", UnitSystem.LENGTH, GAS, Quantity.DEVC),
	LOWER_TEMPERATURE("LOWER TEMPERATURE", "Lower Layer Temperature", UnitSystem.TEMPERATURE, GAS,
		Quantity.DEVC),
	UPPER_TEMPERATURE("UPPER TEMPERATURE", "Upper Layer Temperature", UnitSystem.TEMPERATURE, GAS,
		Quantity.DEVC),
	/** Of a control. */
	CONTROL_VALUE("CONTROL VALUE", "Control Value", UnitSystem.UNITLESS, GAS, Quantity.DEVC, 1),

	/**
	 * SURFACE quantities go to a device or a boundary file.
	 */
	WALL_TEMPERATURE("WALL TEMPERATURE", "Wall Temperature", UnitSystem.TEMPERATURE, SOLID, Quantity.SURFACE),
	INSIDE_WALL_TEMPERATURE("INSIDE WALL TEMPERATURE", "Inside Wall Temperature", UnitSystem.TEMPERATURE,
		SOLID, Quantity.DEVC),
	GAUGE_HEAT_FLUX("GAUGE HEAT FLUX", "Gauge Heat Flux", UnitSystem.HEAT_FLUX, SOLID, Quantity.SURFACE),
	NET_HEAT_FLUX("NET HEAT FLUX", "Net Heat Flux", UnitSystem.HEAT_FLUX, SOLID, Quantity.SURFACE),
	RADIATIVE_HEAT_FLUX("RADIATIVE HEAT FLUX", "Radiative Heat Flux", UnitSystem.HEAT_FLUX, SOLID,
		Quantity.SURFACE),
	CONVECTIVE_HEAT_FLUX("CONVECTIVE HEAT FLUX", "Convective Heat Flux", UnitSystem.HEAT_FLUX, SOLID,
		Quantity.SURFACE),
	BURNING_RATE("BURNING RATE", "Burning Rate", UnitSystem.MASS_FLUX, SOLID, Quantity.SURFACE),
	PRESSURE_COEFFICIENT("PRESSURE COEFFICIENT", "Pressure Coefficient", UnitSystem.UNITLESS, SOLID,
		Quantity.SURFACE),
	/** Of a material. */
	MATL_SOLID_DENSITY("SOLID DENSITY", "Solid Density", UnitSystem.DENSITY, SOLID, Quantity.DEVC, 1),

	/** Of a duct. */
	HVAC_DUCT_VELOCITY("DUCT VELOCITY", "Duct Velocity", UnitSystem.VELOCITY, DUCT, Quantity.DEVC, 1),
	/** Of a duct. */
	HVAC_DUCT_VOLUME_FLOW("DUCT VOLUME FLOW", "Duct Volume Flow", UnitSystem.VOLUME_FLOW, DUCT, Quantity.DEVC,
		1),
	/** Of a duct. */
	HVAC_DUCT_MASS_FLOW("DUCT MASS FLOW", "Duct Mass Flow", UnitSystem.MASS_FLOW, DUCT, Quantity.DEVC, 1),
	/** Of a duct. */
	HVAC_DUCT_TEMPERATURE("DUCT TEMPERATURE", "Duct Temperature", UnitSystem.TEMPERATURE, DUCT, Quantity.DEVC,
		1),
	/** Of a node. */
	HVAC_NODE_PRESSURE("NODE PRESSURE", "Node Pressure", UnitSystem.PRESSURE, NODE, Quantity.DEVC, 1),
	/** Of a node. */
	HVAC_NODE_TEMPERATURE("NODE TEMPERATURE", "Node Temperature", UnitSystem.TEMPERATURE, NODE, Quantity.DEVC,
		1),
	/** Between two nodes. */
	HVAC_NODE_PRESSURE_DIFFERENCE("NODE PRESSURE DIFFERENCE", "Node Pressure Difference", UnitSystem.PRESSURE,
		NODE, Quantity.DEVC, 2);

	/** Output bits: a device (DEVC), boundary file (BNDF), slice, isosurface, Plot3D file. */
	public static final long DEVC = 1, BNDF = 2, SLCF = 4, ISOF = 8, PL3D = 16;
	/**
	 * Each bit is a distinct power of two, so sets combine with | and are tested with &. FIELD is
	 * 1|4|8|16 = 29, every output but a boundary file; SURFACE is 1|2 = 3.
	 */
	private static final long FIELD = DEVC | SLCF | ISOF | PL3D, SURFACE = DEVC | BNDF;

	/** The quantity as FDS names it ({@code QUANTITY=}). */
	public final String id;
	/** The unit type ({@link UnitSystem}) of its values. */
	public final int unitType;
	/**
	 * Where it is measured; TypeFilter matches on it exactly.
	 */
	public final QuantityType quantityType;
	/** The outputs (bits above) that can record it. */
	public final long outputs;
	private final String d_label;
	/**
	 * How many objects create(T...) requires; 0 means create() is the one to call.
	 */
	private final int d_numObjects;

	Quantity(String id, String label, int unitType, QuantityType type, long outputs) {
		// Quantities that need no object.
		this(id, label, unitType, type, outputs, 0);
	}

	Quantity(String id, String label, int unitType, QuantityType type, long outputs, int numObjects) {
		this.id = id;
		d_label = label;
		this.unitType = unitType;
		quantityType = type;
		this.outputs = outputs;
		d_numObjects = numObjects;
	}

	/**
	 * @return this quantity as measured, for one that needs no object
	 * @throws IllegalStateException if this quantity is measured for objects
	 */
	public IQuantity create() {
		// A quantity that needs no object is itself the IQuantity, so the constant is returned.
		if (d_numObjects != 0)
			throw new IllegalStateException(this + " is measured for " + d_numObjects + " object(s)");
		return this;
	}

	/**
	 * @return this quantity measured for {@code objs}
	 * @throws IllegalArgumentException if this quantity does not take that many objects, or one is null
	 */
	@SuppressWarnings("unchecked")
	public <T extends IPyroObject> ObjectQuantity<T> create(T... objs) {
		// A call with no arguments resolves to create() above, never here. The count must match
		// exactly: HVAC_NODE_PRESSURE_DIFFERENCE takes two nodes, each duct quantity one duct.
		if (objs.length != d_numObjects)
			throw new IllegalArgumentException(
				this + " is measured for " + d_numObjects + " object(s), not " + objs.length);
		for (T obj : objs)
			if (obj == null) throw new IllegalArgumentException(this + " measured for no object");
		// Cloned so later changes to the caller's array never reach the immutable quantity.
		return new ObjectQuantity<>(this, objs.clone());
	}

	@Override
	public Quantity get() {
		// A constant is its own quantity.
		return this;
	}

	@Override
	public String toString() {
		// The translated label, not the FDS id; use id where the FDS name is needed.
		return Intl.intl(d_label);
	}
}
