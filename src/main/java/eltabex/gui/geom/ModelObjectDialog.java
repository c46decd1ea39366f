package eltabex.gui.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetNameTask;
import eltabex.domain.tasks.Tasks;
import eltabex.geom.Geometry;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.UnitField;
import eltabex.util.Util;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;

/**
 * Edits model objects (or groups of them), or a new one before it is added to the model: the name
 * (of one object), the description, the bounds of one box-shaped object and the surface of objects
 * with surfaces. Values left as shown are not changed.
 */
public class ModelObjectDialog extends guiDialog {
	private static final long serialVersionUID = 1L;

	/** A mode: the objects are new, and saving adds them to the model. */
	public static final int NEW = 0;
	/** A mode: the objects are in the model, and saving changes them as one undoable step. */
	public static final int EDIT = 1;

	private static final String[] AXES = { "X", "Y", "Z" };

	private final PyroMod d_mod;
	private final ModelComposite d_parent;
	private final int d_mode;
	/** The name field, shown for one object only. */
	private final guiTextField d_name = new guiTextField();
	private final boolean d_single;
	private final guiTextField d_desc = new guiTextField();
	private final String d_shownDesc;
	/** The box of the one object whose geometry is a box, null if not so. */
	private final AABoxGeom d_box;
	private final UnitField[] d_bounds = new UnitField[6];
	/** The surface of the objects, null if they have none; its shown value is null when they differ. */
	private final guiComboBox<Surface> d_surface;

	/**
	 * @param parent the group new objects are added to
	 * @param mode {@link #NEW} or {@link #EDIT}
	 */
	@SuppressWarnings("unchecked")
	public ModelObjectDialog(JFrame owner, PyroMod mod, Collection<? extends IPyroObject> objs, ModelComposite parent,
		int mode) {
		super(owner, title(objs, mode), OK | CANCEL);
		d_mod = mod;
		d_parent = parent;
		d_mode = mode;
		IPyroObject first = objs.iterator().next();
		d_single = objs.size() == 1;
		getDialogPane().setLayout(new MigLayout("wrap 4", "[][grow][grow][grow]"));
		if (d_single) {
			d_name.setText(Util.getName(first));
			addRow(Intl.intl("Name:"), d_name);
		}
		d_shownDesc = common(objs, obj -> obj instanceof IModelObj m ? m.getDesc() : null);
		if (objs.stream().allMatch(IModelObj.class::isInstance)) {
			d_desc.setText(d_shownDesc == null ? "" : d_shownDesc);
			addRow(Intl.intl("Description:"), d_desc);
		}
		d_box = d_single && first instanceof IModelObj m && m.getGeom().getChildren().isEmpty()
			&& m.getGeom().getLocalGeom() instanceof AABoxGeom box ? box : null;
		if (d_box != null)
			addBounds();
		if (objs.stream().allMatch(ISurfObj.class::isInstance)) {
			ISurfObj surfObj = (ISurfObj) first;
			List<Surface> choices = new ArrayList<>();
			choices.add(null);
			mod.getSurfaceMgr().getMembers().stream().filter(surfObj.getSurfFilter()).forEach(choices::add);
			d_surface = new guiComboBox<>(choices.toArray(new Surface[0]));
			d_surface.setSelectedItem(common(objs, obj -> ((ISurfObj) obj).getSurfaces().length == 1
				? ((ISurfObj) obj).getSurfaces()[0] : null));
			d_surface.setRenderer(PyroGuiUtil.labelRenderer(
				(value, index) -> value == null ? Intl.intl("(as they are)") : Util.getName(value)));
			addRow(Intl.intl("Surface:"), d_surface);
		} else {
			d_surface = null;
		}
	}

	private static String title(Collection<? extends IPyroObject> objs, int mode) {
		String name = objs.size() == 1 ? Util.getName(objs.iterator().next())
			: String.format(Intl.intl("%d Objects"), objs.size());
		return String.format(mode == NEW ? Intl.intl("New %s") : Intl.intl("Edit %s"), name);
	}

	/** @return the value all the objects have, null if they differ */
	private static <T> T common(Collection<? extends IPyroObject> objs, java.util.function.Function<IPyroObject, T> get) {
		T value = get.apply(objs.iterator().next());
		return objs.stream().allMatch(obj -> Objects.equals(get.apply(obj), value)) ? value : null;
	}

	private void addRow(String label, java.awt.Component field) {
		getDialogPane().add(new guiLabel(label));
		getDialogPane().add(field, "span 3, growx, width 250");
	}

	private void addBounds() {
		Unit unit = EltaBex.getApp().getUnitSystem().getLengthUnit();
		getDialogPane().add(new guiLabel(String.format(Intl.intl("Bounds (%s):"), unit)));
		for (String axis : AXES)
			getDialogPane().add(new guiLabel(axis), "center");
		for (int end = 0; end < 2; end++) {
			Point3d corner = end == 0 ? d_box.min : d_box.max;
			double[] coords = { corner.x, corner.y, corner.z };
			getDialogPane().add(new guiLabel(end == 0 ? Intl.intl("Min:") : Intl.intl("Max:")));
			for (int axis = 0; axis < 3; axis++) {
				d_bounds[3 * end + axis] = new UnitField(unit, new UnitDouble(coords[axis], Geometry.LU).getValue(unit));
				getDialogPane().add(d_bounds[3 * end + axis], "growx");
			}
		}
	}

	@Override
	protected boolean buttonPressed(int id) {
		if (id != OK)
			return true;
		String problem = d_single && d_name.getText().trim().isEmpty() ? Intl.intl("Enter a name.") : null;
		for (int axis = 0; d_box != null && problem == null && axis < 3; axis++) {
			if (!d_bounds[axis].isValidNumber() || !d_bounds[axis + 3].isValidNumber())
				problem = Intl.intl("The bounds must be numbers.");
			else if (d_bounds[axis].getNumber() > d_bounds[axis + 3].getNumber())
				problem = Intl.intl("Each minimum bound must not exceed its maximum.");
		}
		if (problem != null)
			JOptionPane.showMessageDialog(this, problem, getTitle(), JOptionPane.WARNING_MESSAGE);
		return problem == null;
	}

	/**
	 * Gives the objects the values shown: new objects are then added to the group, edited ones are
	 * changed, and they are selected, as one undoable step.
	 */
	public void doSaveValues(Collection<? extends IPyroObject> objs) {
		String step = d_mode == NEW ? Intl.intl("New Object") : Intl.intl("Edit Objects");
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin(step)) {
				for (IPyroObject obj : objs)
					save(d_mode == NEW ? null : undo, obj);
				if (d_mode == NEW)
					AddTask.add(undo, d_parent, objs);
				SelectTask.select(undo, d_mod, objs);
			}
		});
	}

	/** Gives the object the values that were changed; undoably unless undo is null (a new object). */
	private void save(UndoSession undo, IPyroObject obj) {
		String name = d_name.getText().trim();
		if (d_single && obj instanceof INamed named && !name.equals(named.getName())) {
			if (undo == null)
				named.setName(name);
			else
				SetNameTask.setName(undo, named, name);
		}
		if (obj instanceof IModelObj modelObj) {
			String desc = d_desc.getText();
			if (!desc.equals(d_shownDesc == null ? "" : d_shownDesc))
				set(undo, modelObj.getDesc(), desc, modelObj::setDesc);
			if (d_box != null) {
				AABoxGeom box = new AABoxGeom(point(0), point(3));
				if (!box.min.equals(d_box.min) || !box.max.equals(d_box.max))
					set(undo, modelObj.getGeom(), GeomNodeUtil.newNode(box), modelObj::setGeom);
			}
		}
		Surface surf = d_surface == null ? null : (Surface) d_surface.getSelectedItem();
		if (surf != null && obj instanceof ISurfObj surfObj
			&& !(surfObj.getSurfaces().length == 1 && surfObj.getSurfaces()[0] == surf))
			set(undo, surfObj.getSurfaces(), new Surface[] { surf }, surfObj::setSurfaces);
	}

	private static <T> void set(UndoSession undo, T old, T value, Consumer<T> setter) {
		if (undo == null)
			setter.accept(value);
		else
			Tasks.taskReplaceRef(undo, old, value, setter);
	}

	/** @return the corner of the bounds from field offset on, in model length units */
	private Point3d point(int offset) {
		double[] coords = new double[3];
		for (int axis = 0; axis < 3; axis++)
			coords[axis] = d_bounds[offset + axis].getValue().getValue(Geometry.LU);
		return new Point3d(coords);
	}
}
