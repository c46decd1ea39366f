package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;


import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.hvac.IHvacObject;
import eltabex.io.fds.EnabledFilter;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.units.UnitPoint3D;

/**
 * Writes the parts of the HVAC network as HVAC records (TYPE_ID NODE, DUCT or LEAK): the FDS
 * parameters the part holds, the objects it names by their IDs; a node lists the written ducts that
 * end at it (DUCT_ID). HVAC records are not read back: they are kept as they stand.
 */
public class HvacRenderer extends AFDS6Renderer {
	/** The parameters of HVAC records a part may hold, in the order they are written. */
	private static final List<String> KEYS = List.of("XYZ", "VENT_ID", "VENT2_ID", "AMBIENT", "NODE_ID", "AREA",
		"DIAMETER", "PERIMETER", "LENGTH", "ROUGHNESS", "LOSS", "REVERSE", "FAN_ID", "FILTER_ID", "AIRCOIL_ID",
		"DAMPER", "DEVC_ID", "CTRL_ID", "VOLUME_FLOW", "MASS_FLOW", "RAMP_LOSS", "TAU_VF", "LEAK_ENTHALPY",
		"DISCHARGE_COEFFICIENT", "LEAK_PRESSURE_EXPONENT", "LEAK_REFERENCE_PRESSURE", "TRANSPORT_PARTICLES");

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(IHvacObject.class);
	}

	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		IHvacObject part = (IHvacObject) o;
		// Only values that are themselves objects count as references.
		for (String key : KEYS)
			if (part.getProp(key) instanceof IPyroObject ref)
				refs.accept(ref);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		IHvacObject part = (IHvacObject) o;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("HVAC");
		rec.setValue("ID", id(props, part));
		// Any part that is neither a node nor a duct is written as a LEAK.
		rec.setValue("TYPE_ID", part instanceof HvacNode ? "NODE" : part instanceof HvacDuct ? "DUCT" : "LEAK");
		for (String key : KEYS)
			rec.setValue(key, toFDS(props, part.getProp(key)));
		// DUCT_ID lists, by ID, the enabled ducts of the whole model that have this node among
		// their nodes.
		if (part instanceof HvacNode node)
			rec.setValue("DUCT_ID", Hierarchy.flatten(props.getProps().getModel().getMembers(), HvacDuct.class,
				new EnabledFilter<>()).stream().filter(duct -> duct.getNodes().contains(node))
				.map(duct -> id(props, duct)).toList());
		props.render(rec, o);
		return true;
	}

	/** @return the value as written: objects by their IDs, points as x,y,z in metres */
	private static Object toFDS(IFDSRecordRenderer props, Object value) {
		if (value instanceof INamed named)
			return id(props, named);
		if (value instanceof List<?> list)
			return list.stream().filter(Objects::nonNull).map(v -> toFDS(props, v)).toList();
		return value instanceof UnitPoint3D point ? xyz(point) : value;
	}
}
