/*
 * Builds a scaling for TransformDialog from a base point, which starts at the objects' centre in
 * the shown length unit, and three unitless factors that start at 1, so accepting the defaults
 * leaves sizes unchanged. getTransform refuses any zero factor with an IllegalArgumentException
 * whose message TransformDialog shows, then passes the point and factors to TransformTask.scale.
 */
package eltabex.gui.geom;

import java.util.Collection;
import java.util.function.IntFunction;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.TransformTask;
import eltabex.gui.UnitField;

import thunderheadeng.geometry.objs.transform.ITransform;

/** Scales objects, or copies of them, about a point (their centre at first). */
public class ScaleDialog extends TransformDialog {
	private static final long serialVersionUID = 1L;

	private final UnitField d_x = lengthField(d_center.x), d_y = lengthField(d_center.y), d_z = lengthField(d_center.z);
	private final UnitField d_sx = new UnitField(Unit.ONE, 1), d_sy = new UnitField(Unit.ONE, 1),
		d_sz = new UnitField(Unit.ONE, 1);

	public ScaleDialog(PyroMod mod, Collection<IPyroObject> objs) {
		super(mod, objs, Intl.intl("Scale"));
		addRow(String.format(Intl.intl("Base point (%s):"), d_unit), d_x, d_y, d_z);
		addRow(Intl.intl("Factors:"), d_sx, d_sy, d_sz);
	}

	/** Sets the scale factors along the axes. */
	public void setFactors(double sx, double sy, double sz) {
		d_sx.setNumber(sx);
		d_sy.setNumber(sy);
		d_sz.setNumber(sz);
	}

	@Override
	protected IntFunction<ITransform> getTransform() {
		Vector3d factors = new Vector3d(d_sx.getNumber(), d_sy.getNumber(), d_sz.getNumber());
		// Only an exact 0 is refused; negative and fractional factors pass this check.
		if (factors.x == 0 || factors.y == 0 || factors.z == 0)
			throw new IllegalArgumentException(Intl.intl("A scale factor cannot be 0."));
		return TransformTask.scale(point(d_x, d_y, d_z), factors);
	}
}
