/*
 * Edits 3D slices through ManagerDlg. The quantity, the two check boxes and the box corners are
 * read from the slice. No setters are given; the rebuilding function makes a new VolumeSlice with
 * the old name from all five field values. setInitialSel selects the first of the slices passed to
 * it.
 */
package eltabex.gui.output;

import java.util.Collection;

import javax.swing.JFrame;
import javax.vecmath.Point3d;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.output.OutputQuantities;
import eltabex.domain.output.VolumeSlice;
import eltabex.domain.quantity.Quantity;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

import thunderheadeng.geometry.objs.AABoxGeom;

/** The manager of the model's 3D slices (FDS SLCF over a box), saved as they are edited. */
public class Slcf3dDialog extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public Slcf3dDialog(JFrame owner) {
		super(owner, Intl.intl("3D Slices"), false);
		PyroMod mod = EltaBex.getApp().getMediator();
		PropsEditor<VolumeSlice> editor = new PropsEditor<>();
		var quantity = editor.choice(Intl.intl("Quantity"), () -> OutputQuantities.simpleQuantities(Quantity.SLCF),
			s -> s.getQuantity().get(), null);
		var vector = editor.check(Intl.intl("Velocity vectors"), VolumeSlice::includeFlowVector, null);
		var centered = editor.check(Intl.intl("Cell centered"), VolumeSlice::isCellCentered, null);
		var min = editor.point(Intl.intl("Min"), s -> box(s).min, null);
		var max = editor.point(Intl.intl("Max"), s -> box(s).max, null);
		// Every field is read, so a change to any one value rebuilds the whole slice.
		editor.rebuilding(old -> new VolumeSlice(old.getName(), quantity.value(), vector.value(), centered.value(),
			new AABoxGeom(min.value(), max.value())));
		// A new slice records temperature, without vectors and not cell centered, over the box
		// from the origin to (1, 1, 1).
		init(mod.getSlice3dList(), editor.done(), standardActions(VolumeSlice.class, name -> new VolumeSlice(name,
			Quantity.TEMPERATURE, false, false, new AABoxGeom(new Point3d(), new Point3d(1, 1, 1)))), null);
	}

	private static AABoxGeom box(VolumeSlice slice) {
		// The slice's geometry node is flattened and its local geometry is cast to AABoxGeom. Any
		// other kind of geometry would throw ClassCastException.
		return (AABoxGeom) slice.getGeom().flatten().getLocalGeom();
	}

	/** Chooses the first of the slices, if any. */
	public void setInitialSel(Collection<? extends VolumeSlice> slices) {
		// An empty collection leaves the selection as it is. Otherwise the collection's iteration
		// order decides which slice comes first.
		if (!slices.isEmpty())
			getList().select(slices.iterator().next());
	}
}
