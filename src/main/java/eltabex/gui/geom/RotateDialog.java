/*
 * Builds a rotation for TransformDialog from an axis choice, a base point that starts at the
 * objects' centre in the shown length unit, and an angle in degrees that starts at 90.
 * getTransform passes these to TransformTask.rotate; TransformDialog calls it on OK to check the
 * values and again in doSave to apply them.
 */
package eltabex.gui.geom;

import java.util.Collection;
import java.util.function.IntFunction;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.TransformTask;
import eltabex.gui.UnitField;

import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.gui.guiComboBox;

/** Rotates objects, or copies of them, about an axis through a point (their centre at first). */
public class RotateDialog extends TransformDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * A typed 90 is read as 90 × π/180 ≈ 1.5708 rad.
	 */
	private static final Unit DEGREE = SI.RADIAN.times(Math.PI / 180).label("°");
	private static final Vector3d[] AXES = { new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1) };

	private final guiComboBox<String> d_axis = new guiComboBox<>(new String[] { "X", "Y", "Z" });
	private final UnitField d_x = lengthField(d_center.x), d_y = lengthField(d_center.y), d_z = lengthField(d_center.z);
	private final UnitField d_angle = new UnitField(DEGREE, 90);

	public RotateDialog(PyroMod mod, Collection<IPyroObject> objs) {
		super(mod, objs, Intl.intl("Rotate"));
		// Index 2 is Z, so the default is a quarter turn about the vertical axis.
		d_axis.setSelectedIndex(2);
		addRow(Intl.intl("Axis:"), d_axis);
		addRow(String.format(Intl.intl("Base point (%s):"), d_unit), d_x, d_y, d_z);
		addRow(String.format(Intl.intl("Angle (%s):"), DEGREE), d_angle);
	}

	/** Sets the axis (0 x, 1 y, 2 z) and the angle, in degrees. */
	public void setRotation(int axis, double degrees) {
		// An axis outside 0 to 2 makes the combo box throw IllegalArgumentException.
		d_axis.setSelectedIndex(axis);
		d_angle.setNumber(degrees);
	}

	@Override
	protected IntFunction<ITransform> getTransform() {
		// The combo index picks the unit vector, in the same X, Y, Z order as the combo items.
		return TransformTask.rotate(point(d_x, d_y, d_z), AXES[d_axis.getSelectedIndex()], d_angle.getValue());
	}
}
