package eltabex.gui.geom;

import java.util.Collection;
import java.util.function.IntFunction;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.TransformTask;
import eltabex.gui.UnitField;

import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.gui.guiCheckBox;

/** Mirrors objects, or copies of them, across planes normal to the axes (through their centre at first). */
public class MirrorDialog extends TransformDialog {
	private static final long serialVersionUID = 1L;

	private final guiCheckBox[] d_mirror = new guiCheckBox[3];
	private final UnitField[] d_plane = new UnitField[3];

	public MirrorDialog(PyroMod mod, Collection<IPyroObject> objs) {
		super(mod, objs, Intl.intl("Mirror"));
		// The centre is already in the shown unit, so each plane field starts at the objects'
		// centre.
		double[] center = { d_center.x, d_center.y, d_center.z };
		String[] axes = { "X", "Y", "Z" };
		for (int axis = 0; axis < 3; axis++) {
			d_mirror[axis] = new guiCheckBox(String.format(Intl.intl("Across the %s plane at (%s):"), axes[axis], d_unit));
			d_plane[axis] = lengthField(center[axis]);
			getDialogPane().add(d_mirror[axis], "span 2");
			getDialogPane().add(d_plane[axis], "span 2, growx");
		}
		// The X plane starts ticked, so OK with no changes mirrors across the plane through the
		// centre normal to X.
		d_mirror[0].setSelected(true);
	}

	/** Chooses whether to mirror across the plane normal to the axis (0 x, 1 y, 2 z), at the value in the unit shown. */
	public void setPlane(int axis, boolean mirror, double value) {
		d_mirror[axis].setSelected(mirror);
		d_plane[axis].setNumber(value);
	}

	@Override
	protected IntFunction<ITransform> getTransform() {
		// The message is shown by TransformDialog.buttonPressed, which keeps the dialog open.
		if (!d_mirror[0].isSelected() && !d_mirror[1].isSelected() && !d_mirror[2].isSelected())
			throw new IllegalArgumentException(Intl.intl("Choose a plane to mirror across."));
		return TransformTask.mirror(plane(0), plane(1), plane(2));
	}

	private thunderheadeng.units.UnitDouble plane(int axis) {
		// Null means the objects are not mirrored along this axis.
		return d_mirror[axis].isSelected() ? length(d_plane[axis]) : null;
	}
}
