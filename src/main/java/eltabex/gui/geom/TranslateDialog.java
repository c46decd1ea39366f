/*
 * Asks for an x, y and z offset and gives TransformDialog a translation built from it. setOffset
 * fills the three fields from code.
 */
package eltabex.gui.geom;

import java.util.Collection;
import java.util.function.IntFunction;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.TransformTask;
import eltabex.gui.UnitField;

import thunderheadeng.geometry.objs.transform.ITransform;

/** Moves objects, or copies of them, by an offset. */
public class TranslateDialog extends TransformDialog {
	private static final long serialVersionUID = 1L;

	private final UnitField d_dx = lengthField(0), d_dy = lengthField(0), d_dz = lengthField(0);

	public TranslateDialog(PyroMod mod, Collection<IPyroObject> objs) {
		super(mod, objs, Intl.intl("Move"));
		addRow(String.format(Intl.intl("Offset (%s):"), d_unit), d_dx, d_dy, d_dz);
	}

	/** Sets the offset, in the unit shown. */
	public void setOffset(double dx, double dy, double dz) {
		d_dx.setNumber(dx);
		d_dy.setNumber(dy);
		d_dz.setNumber(dz);
	}

	@Override
	protected IntFunction<ITransform> getTransform() {
		// The three field values become one point, the offset passed to TransformTask.translate;
		// the result is a function of an int, which is the form TransformDialog expects.
		return TransformTask.translate(point(d_dx, d_dy, d_dz));
	}
}
