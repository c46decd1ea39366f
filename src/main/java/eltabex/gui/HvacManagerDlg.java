package eltabex.gui;

import java.util.List;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.hvac.HvacLeak;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.hvac.IHvacObject;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * The manager of the HVAC parts that are not in the geometry (leaks, ...): their numeric FDS
 * parameters, in FDS's units; an empty value is not written.
 */
public class HvacManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/** The numeric parameters edited. */
	private static final List<String> KEYS = List.of("AREA", "LENGTH", "LOSS", "VOLUME_FLOW",
		"DISCHARGE_COEFFICIENT", "LEAK_PRESSURE_EXPONENT", "LEAK_REFERENCE_PRESSURE");

	public HvacManagerDlg(JFrame owner, PyroMod mod, UnitSystem units) {
		super(owner, Intl.intl("Edit HVAC"), true);
	}

	public void init(HvacList hvac, IHvacObject init) {
		PropsEditor<IHvacObject> editor = new PropsEditor<>();
		for (String key : KEYS)
			editor.optional(key, part -> toNumber(part.getProp(key)), (part, value) -> part.setProp(key, value));
		init(hvac, editor.done(), standardActions(HvacLeak.class, HvacLeak::new), init);
	}

	private static Double toNumber(Object value) {
		return value instanceof UnitDouble ud ? FDSRenderRecord.toFDSValue(ud) : value instanceof Number n ? n.doubleValue() : null;
	}
}
