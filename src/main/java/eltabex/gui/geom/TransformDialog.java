package eltabex.gui.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.TransformTask;
import eltabex.geom.Geometry;
import eltabex.gui.UnitField;
import eltabex.util.GeomUtil;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * Moves objects, or makes copies of them, by a transform the subclass asks for: with no copies the
 * objects themselves are transformed, otherwise copy n is transformed n times over. OK applies it as
 * one undoable step.
 */
public abstract class TransformDialog extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final PyroMod d_mod;
	private final List<IPyroObject> d_objs;
	private final UnitField d_copies = new UnitField(Unit.ONE, 0);
	/** The length unit values are shown in. */
	protected final Unit d_unit = EltaBex.getApp().getUnitSystem().getLengthUnit();
	/** The centre of the objects' bounds, in the length unit shown. */
	protected final Point3d d_center;

	protected TransformDialog(PyroMod mod, Collection<IPyroObject> objs, String title) {
		super(EltaBex.getApp().getActiveFrame(), title, OK | CANCEL);
		d_mod = mod;
		// The objects are copied, so later changes to the caller's collection do not change what
		// is transformed.
		d_objs = new ArrayList<>(objs);
		AABox bounds = GeomUtil.getBounds(Hierarchy.flatten(objs, IPyroGeomSrc.class));
		Point3d center = new Point3d();
		// With no valid bounds, for example when no object has geometry, the centre stays at the
		// origin.
		if (bounds.isValid())
			center.interpolate(bounds.getMin(), bounds.getMax(), 0.5);
		// The centre is converted from model units to the shown unit, the unit the length fields
		// use.
		d_center = new UnitPoint3D(center, Geometry.LU).getPoint3dValue(d_unit);
		getDialogPane().setLayout(new MigLayout("wrap 4", "[][grow][grow][grow]"));
		addRow(Intl.intl("Number of copies:"), d_copies);
		getDialogPane().add(new guiLabel(Intl.intl("(0 moves the objects themselves)")), "span");
	}

	/** Adds a row of a label and its fields. */
	protected void addRow(String label, JComponent... fields) {
		getDialogPane().add(new guiLabel(label));
		for (JComponent field : fields)
			getDialogPane().add(field, fields.length == 1 ? "span, growx" : "growx");
	}

	/** @return a field for a length, in the unit shown */
	protected UnitField lengthField(double value) {
		return new UnitField(d_unit, value);
	}

	/** @return the point of the three length fields */
	protected static UnitPoint3D point(UnitField x, UnitField y, UnitField z) {
		// All three numbers take x's unit. Fields made by lengthField all share d_unit.
		return new UnitPoint3D(x.getNumber(), y.getNumber(), z.getNumber(), x.getUnit());
	}

	/** @return the value of a length field */
	protected static UnitDouble length(UnitField field) {
		return field.getValue();
	}

	/**
	 * @return the transform of copy n (n = 1 the first; the objects themselves when they move)
	 * @throws NumberFormatException if a value is not a number
	 * @throws IllegalArgumentException with the message to show if the values do not make a transform
	 */
	protected abstract IntFunction<ITransform> getTransform();

	@Override
	protected boolean buttonPressed(int id) {
		if (id != OK)
			return true;
		String problem = null;
		try {
			// Copies must be whole and 0 or more, so 2.5 and -1 are rejected. getTransform runs
			// only to validate the values here, and its result is dropped.
			if (d_copies.getNumber() < 0 || d_copies.getNumber() != Math.rint(d_copies.getNumber()))
				problem = Intl.intl("The number of copies must be a whole number, 0 or more.");
			else
				getTransform();
		} catch (NumberFormatException e) {
			// NumberFormatException extends IllegalArgumentException, so this catch must come
			// before the next one.
			problem = Intl.intl("Each value must be a number.");
		} catch (IllegalArgumentException e) {
			// A subclass's IllegalArgumentException carries the message to show as it is.
			problem = e.getMessage();
		}
		if (problem != null)
			JOptionPane.showMessageDialog(this, problem, getTitle(), JOptionPane.WARNING_MESSAGE);
		return problem == null;
	}

	/** Shows the dialog; OK transforms the objects. */
	@Override
	public int doModal() {
		int result = super.doModal();
		// The save already runs here after OK; calling doSave again would apply the transform a
		// second time.
		if (result == OK)
			doSave();
		return result;
	}

	/** Transforms the objects, or copies of them, by the values shown, as one undoable step. */
	public void doSave() {
		// The cast cannot drop a fraction, because buttonPressed accepts only whole numbers.
		int copies = (int) d_copies.getNumber();
		// The values are read here, before the task runs, so the task does not read the fields.
		IntFunction<ITransform> transform = getTransform();
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin(getTitle())) {
				TransformTask.transform(undo, d_mod, d_objs, copies, transform);
			}
		});
	}

	/** Sets the number of copies (0: the objects themselves are transformed). */
	public void setCopies(int copies) {
		d_copies.setNumber(copies);
	}
}
