package eltabex.io.fds.v6;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.particle.Particle;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;

/**
 * Writes quantities as FDS 6 names them, and reads them back: the quantity's name
 * ({@code QUANTITY='VOLUME FRACTION'}) and the IDs of the objects it is measured for under the
 * parameter of their kind ({@code SPEC_ID='CARBON DIOXIDE'}). The record types name those
 * parameters; a kind they have no parameter for (null) is left out.
 */
public class FDS6QuantityMap {
	/**
	 * FDS names to quantities, built from every quantity's ID. A name two quantities share maps to
	 * the later one in values().
	 */
	private final Map<String, Quantity> d_byName = new HashMap<>();

	public FDS6QuantityMap() {
		for (Quantity quantity : Quantity.values())
			d_byName.put(quantity.id, quantity);
	}

	/**
	 * Writes the quantity and the IDs of its objects.
	 *
	 * @param partKey the parameter of particles' IDs; the next, of species, materials, HVAC ducts,
	 *        HVAC nodes and controls
	 */
	public void renderQuantity(FDSRenderRecord rec, String quantKey, String partKey, String specKey,
		String matlKey, String ductKey, String nodeKey, String ctrlKey, IQuantity quantity) {
		rec.setValue(quantKey, quantity.get().id);
		// A quantity measured for no objects writes only its name.
		if (!(quantity instanceof ObjectQuantity<?> objQuant))
			return;
		Map<String, List<String>> ids = new HashMap<>();
		for (IPyroObject obj : objQuant.objects) {
			// The object's class decides first. An object that is no particle, species or material
			// counts as a duct or node by the quantity's type, else as a control.
			String key = switch (getKind(quantity.get(), obj)) {
				case PART -> partKey;
				case SPEC -> specKey;
				case MATL -> matlKey;
				case DUCT -> ductKey;
				case NODE -> nodeKey;
				case CTRL -> ctrlKey;
			};
			// A kind with no parameter (null key) drops the object. IDs of one parameter keep the
			// order of the objects.
			if (key != null)
				ids.computeIfAbsent(key, k -> new ArrayList<>()).add(((INamed) obj).getName());
		}
		// One ID is written as a single value, several as a list.
		ids.forEach((key, names) -> rec.setValue(key, names.size() == 1 ? names.get(0) : names));
	}

	/**
	 * Reads the quantity back, with its objects found by their IDs among those read and those of
	 * the model (species also among FDS's own).
	 *
	 * @return null when the record names no quantity known here, or not its objects
	 */
	public IQuantity readQuantity(FDSParser.Context ctx, FDSRenderRecord rec, String quantKey,
		String specKey, String matlKey) {
		// A name that is not one of the quantities' IDs gives null.
		Quantity quantity = d_byName.get(rec.getString(quantKey));
		if (quantity == null)
			return null;
		if (quantity == Quantity.VOLUME_FRACTION || quantity == Quantity.MASS_FRACTION) {
			String id = rec.getString(specKey);
			// The species read or in the model come first. FDS's predefined species are tried only
			// for an ID not found there.
			ExSpec spec = id == null ? null : ctx.find(ExSpec.class, id);
			if (spec == null && id != null)
				spec = ExSpecList.PREDEFINED.get(id);
			return spec == null ? null : quantity.create(spec);
		}
		if (quantity == Quantity.MATL_SOLID_DENSITY) {
			Material matl = ctx.findRef(Material.class, rec.getString(matlKey), rec);
			return matl == null ? null : quantity.create(matl);
		}
		// The other quantities are made without objects. The IllegalStateException marks one that
		// needs objects.
		try {
			return quantity.create();
		} catch (IllegalStateException e) {
			// measured for objects of a kind not read here
			return null;
		}
	}

	/** The kinds of objects quantities are measured for. */
	private enum Kind {
		PART, SPEC, MATL, DUCT, NODE, CTRL
	}

	/**
	 * The class checks must come before the quantity type, since a particle, species or material
	 * is never a duct, node or control here.
	 */
	private static Kind getKind(Quantity quantity, IPyroObject obj) {
		if (obj instanceof Particle)
			return Kind.PART;
		if (obj instanceof ExSpec)
			return Kind.SPEC;
		if (obj instanceof Material)
			return Kind.MATL;
		if (quantity.quantityType == QuantityType.DUCT)
			return Kind.DUCT;
		return quantity.quantityType == QuantityType.NODE ? Kind.NODE : Kind.CTRL;
	}
}
