/*
 * Edits 2D slices through ManagerDlg. The quantity, the two check boxes, the plane and the
 * location are read from the slice. No setters are given; the rebuilding function makes a new
 * PlanarSlice with the old name from all five field values. setInitialSel selects the first of the
 * slices passed to it.
 */
package eltabex.gui.output;

import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.output.OutputQuantities;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.quantity.Quantity;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

/** The manager of the model's 2D slices (FDS SLCF across a plane), saved as they are edited. */
public class SlcfDialog extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/**
	 * The choices 0, 1 and 2 stand for the planes across the X, Y and Z axes, as the field's label
	 * says.
	 */
	private static final List<Integer> PLANES = List.of(0, 1, 2);

	public SlcfDialog(JFrame owner) {
		super(owner, Intl.intl("2D Slices"), false);
		PyroMod mod = EltaBex.getApp().getMediator();
		PropsEditor<PlanarSlice> editor = new PropsEditor<>();
		var quantity = editor.choice(Intl.intl("Quantity"), () -> OutputQuantities.simpleQuantities(Quantity.SLCF),
			s -> s.getQuantity().get(), null);
		var vector = editor.check(Intl.intl("Velocity vectors"), PlanarSlice::includeFlowVector, null);
		var centered = editor.check(Intl.intl("Cell centered"), PlanarSlice::isCellCentered, null);
		var plane = editor.choice(Intl.intl("Plane (0 X, 1 Y, 2 Z)"), () -> PLANES, PlanarSlice::getPlane, null);
		// The location is a length, read and written with UnitSystem.LENGTH.
		var location = editor.number(Intl.intl("Location"), UnitSystem.LENGTH, PlanarSlice::getLocation, null);
		// Every field value is passed, so a change to any one rebuilds the whole slice.
		editor.rebuilding(old -> new PlanarSlice(old.getName(), quantity.value(), vector.value(), centered.value(),
			plane.value(), location.value()));
		// A new slice records temperature, without vectors and not cell centered, across plane 0
		// (X) at a length of 0.
		init(mod.getSliceList(), editor.done(), standardActions(PlanarSlice.class, name -> new PlanarSlice(name,
			Quantity.TEMPERATURE, false, false, 0, SIUS.newud(0, UnitSystem.LENGTH))), null);
	}

	/** Chooses the first of the slices, if any. */
	public void setInitialSel(Collection<? extends PlanarSlice> slices) {
		// An empty collection leaves the selection as it is. Otherwise the collection's iteration
		// order decides which slice comes first.
		if (!slices.isEmpty())
			getList().select(slices.iterator().next());
	}
}
