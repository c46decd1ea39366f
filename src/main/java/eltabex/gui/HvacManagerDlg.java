package eltabex.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacLeak;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.hvac.IHvacObject;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * The manager of the HVAC parts that are not in the geometry (leaks, ...): the vents a leak joins
 * and its numeric FDS parameters, in FDS's units; an empty value is not written.
 */
public class HvacManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/** The numeric parameters edited. */
	private static final List<String> KEYS = List.of("AREA", "DISCHARGE_COEFFICIENT", "LEAK_PRESSURE_EXPONENT",
		"LEAK_REFERENCE_PRESSURE");

	public HvacManagerDlg(JFrame owner, PyroMod mod, UnitSystem units) {
		super(owner, Intl.intl("Edit HVAC"), true);
	}

	public void init(HvacList hvac, IHvacObject init) {
		PropsEditor<IHvacObject> editor = new PropsEditor<>();
		// Both vent choices share one builder and differ only in their label and key.
		for (String key : List.of("VENT_ID", "VENT2_ID"))
			editor.choice(key.equals("VENT_ID") ? Intl.intl("From vent") : Intl.intl("To vent"), this::vents,
				part -> part.getProp(key), (part, vent) -> part.setProp(key, vent));
		for (String key : KEYS)
			editor.optional(key, part -> toNumber(part.getProp(key)), (part, value) -> part.setProp(key, value));
		init(hvac, editor.done(), standardActions(HvacLeak.class, HvacLeak::new), init);
	}

	/** @return no vent, then the model's vents */
	private List<Object> vents() {
		List<Object> vents = new ArrayList<>();
		// null comes first, so either side of a leak can be left without a vent.
		vents.add(null);
		vents.addAll(Hierarchy.flatten(getDomain().getMembers(), Vent.class));
		return vents;
	}

	private static Double toNumber(Object value) {
		// A UnitDouble is converted to the value written to FDS, and a plain Number is widened to
		// double.
		return value instanceof UnitDouble ud ? FDSRenderRecord.toFDSValue(ud) : value instanceof Number n ? n.doubleValue() : null;
	}
}
