/*
 * Edits isosurfaces through ManagerDlg. It has a quantity choice and a list of values, shown in
 * the SI unit of that quantity's unit type. No setters are given. Instead, the rebuilding function
 * builds a new Isosurface with the old name, the chosen quantity and the values turned back into
 * SI UnitDoubles. A new isosurface is temperature at 100.
 */
package eltabex.gui.output;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.OutputQuantities;
import eltabex.domain.quantity.Quantity;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

/** The manager of the model's isosurfaces (FDS ISOF): the quantity and its values, in SI units. */
public class IsofDialog extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public IsofDialog(JFrame owner) {
		super(owner, Intl.intl("Isosurfaces"), false);
		PyroMod mod = EltaBex.getApp().getMediator();
		PropsEditor<Isosurface> editor = new PropsEditor<>();
		var quantity = editor.choice(Intl.intl("Quantity"), () -> OutputQuantities.simpleQuantities(Quantity.ISOF),
			iso -> iso.getQuantity().get(), null);
		var values = editor.numbers(Intl.intl("Values"), iso -> iso.getValues().stream()
			.map(v -> v.getValue(SIUS.unit(iso.getQuantity().get().unitType))).toList(), null);
		editor.rebuilding(old -> {
			List<UnitDouble> isoValues = new ArrayList<>();
			// Each number is read in the unit type of the quantity chosen now, so the values
			// follow a quantity changed in the same edit.
			for (double value : values.value())
				isoValues.add(SIUS.newud(value, quantity.value().unitType));
			return new Isosurface(old.getName(), quantity.value(), isoValues);
		});
		init(mod.getIsosurfaces(), editor.done(), standardActions(Isosurface.class, name -> new Isosurface(name,
			Quantity.TEMPERATURE, List.of(SIUS.newud(100, Quantity.TEMPERATURE.unitType)))), null);
	}
}
