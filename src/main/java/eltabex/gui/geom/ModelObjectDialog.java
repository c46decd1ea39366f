package eltabex.gui.geom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.hvac.IHvacObject;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetNameTask;
import eltabex.domain.tasks.Tasks;
import eltabex.geom.Geometry;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.UnitField;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * Edits model objects (or groups of them), or a new one before it is added to the model: the name
 * (of one object), the description, the shape of one object (a box's or a vent's bounds, a slab's
 * outline and thickness, a point), the vent of one HVAC node, the nodes, size and length of one HVAC
 * duct, and the surface of objects with surfaces. Values left as shown are not changed.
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
	/** The shape of the one object edited by its coordinates (an HVAC node's point), null if none is. */
	private final IGeom d_shape;
	/** The coordinates of the shape's corners or point, x, y and z a row, and their text as shown. */
	private final List<UnitField[]> d_coords = new ArrayList<>();
	private String d_shownCoords;
	/** A slab's thickness. */
	private UnitField d_thickness;
	/** The fields of one HVAC node or duct by FDS keyword (NODE_ID as two, the start first). */
	private final Map<String, JComponent> d_hvac = new LinkedHashMap<>();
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
		// objs must not be empty; for an empty collection next() throws NoSuchElementException.
		IPyroObject first = objs.iterator().next();
		d_single = objs.size() == 1;
		// Four columns: a label, then X, Y and Z. addRow spans a single field over the three value
		// columns.
		getDialogPane().setLayout(new MigLayout("wrap 4", "[][grow][grow][grow]"));
		if (d_single) {
			d_name.setText(Util.getName(first));
			addRow(Intl.intl("Name:"), d_name);
		}
		// This is null when the descriptions differ or an object has none. The field then shows
		// nothing, and a description is written only if the text is changed from what was shown.
		d_shownDesc = common(objs, obj -> obj instanceof IModelObj m ? m.getDesc() : null);
		if (objs.stream().allMatch(IModelObj.class::isInstance)) {
			d_desc.setText(d_shownDesc == null ? "" : d_shownDesc);
			addRow(Intl.intl("Description:"), d_desc);
		}
		// Only one object whose geometry has no children is edited by its coordinates. Groups and
		// several objects get no shape rows.
		IGeom local = d_single && first instanceof IModelObj m && m.getGeom().getChildren().isEmpty()
			? m.getGeom().getLocalGeom() : null;
		// An HVAC node is always edited as a point; a node with no point yet shows the origin.
		d_shape = first instanceof HvacNode node ? new Point(Objects.requireNonNullElse(node.getPoint(), new Point3d()))
			: local instanceof AABoxGeom || local instanceof AARectangle || local instanceof ExtrudedPoly
			|| local instanceof Point ? local : null;
		if (d_shape != null)
			addShape();
		if (d_single && first instanceof IHvacObject part)
			addHvac(part);
		if (objs.stream().allMatch(ISurfObj.class::isInstance)) {
			ISurfObj surfObj = (ISurfObj) first;
			List<Surface> choices = new ArrayList<>();
			choices.add(null);
			// The surfaces offered are those the first object's filter accepts. The null entry at
			// the front means the surfaces are left as they are.
			mod.getSurfaceMgr().getMembers().stream().filter(surfObj.getSurfFilter()).forEach(choices::add);
			d_surface = new guiComboBox<>(choices.toArray(new Surface[0]));
			// The selection is the one surface all objects share. It is null when they differ or
			// any object has more than one.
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
		// Objects.equals treats null as a value, so all-null and differing values both give null.
		return objs.stream().allMatch(obj -> Objects.equals(get.apply(obj), value)) ? value : null;
	}

	private void addRow(String label, java.awt.Component field) {
		getDialogPane().add(new guiLabel(label));
		getDialogPane().add(field, "span 3, growx, width 250");
	}

	private void addShape() {
		Unit unit = EltaBex.getApp().getUnitSystem().getLengthUnit();
		String head = d_shape instanceof ExtrudedPoly ? Intl.intl("Outline (%s):")
			: d_shape instanceof Point ? Intl.intl("Point (%s):") : Intl.intl("Bounds (%s):");
		getDialogPane().add(new guiLabel(String.format(head, unit)));
		for (String axis : AXES)
			getDialogPane().add(new guiLabel(axis), "center");
		if (d_shape instanceof ExtrudedPoly poly) {
			// A slab's outline is exactly four corners, and newShape builds a Quad from them in
			// this order.
			for (int m = 0; m < 4; m++)
				addCoords(String.format(Intl.intl("Corner %d:"), m + 1), poly.d_base.d_pts[m], unit);
			// The thickness is the length of the extrusion direction, converted from model units
			// to the shown unit.
			d_thickness = new UnitField(unit, new UnitDouble(poly.d_dir.length(), Geometry.LU).getValue(unit));
			addRow(String.format(Intl.intl("Thickness (%s):"), unit), d_thickness);
		} else if (d_shape instanceof Point point) {
			addCoords(Intl.intl("Location:"), point.loc, unit);
		} else {
			// Boxes and vents show their bounds with min as row 0 and max as row 1. buttonPressed,
			// flatAxis and newShape all rely on that order.
			AABox box = d_shape.getBoundingBox(new AABox());
			addCoords(Intl.intl("Min:"), box.getMin(), unit);
			addCoords(Intl.intl("Max:"), box.getMax(), unit);
		}
		// This snapshot lets save tell untouched coordinates apart, so a shape is not rewritten
		// just from rounding to the shown unit.
		d_shownCoords = coordsText();
	}

	private void addCoords(String label, Point3d p, Unit unit) {
		double[] coords = { p.x, p.y, p.z };
		UnitField[] row = new UnitField[3];
		getDialogPane().add(new guiLabel(label));
		for (int axis = 0; axis < 3; axis++) {
			row[axis] = new UnitField(unit, new UnitDouble(coords[axis], Geometry.LU).getValue(unit));
			getDialogPane().add(row[axis], "growx");
		}
		d_coords.add(row);
	}

	private String coordsText() {
		StringBuilder text = new StringBuilder();
		d_coords.forEach(row -> Arrays.stream(row).forEach(field -> text.append(field.getText()).append(';')));
		// The thickness comes after the coordinates, so a change to the thickness alone also
		// counts as a change.
		return text.append(d_thickness == null ? "" : d_thickness.getText()).toString();
	}

	/** Adds the choice of a node's vent, or of a duct's nodes with its size and length (in metres). */
	private void addHvac(IHvacObject part) {
		if (part instanceof HvacNode node)
			addChoice("VENT_ID", Intl.intl("Vent:"), Vent.class, node.getVent());
		if (!(part instanceof HvacDuct duct))
			return;
		List<HvacNode> nodes = duct.getNodes();
		// NODE_ID is registered before NODE_ID2; the LinkedHashMap keeps that order and save
		// relies on it. The duct is taken to list two nodes, the start first.
		addChoice("NODE_ID", Intl.intl("From node:"), HvacNode.class, nodes.get(0));
		addChoice("NODE_ID2", Intl.intl("To node:"), HvacNode.class, nodes.get(1));
		Point3d from = nodes.get(0) == null ? null : nodes.get(0).getPoint();
		Point3d to = nodes.get(1) == null ? null : nodes.get(1).getPoint();
		for (String[] key : new String[][] { { "AREA", Intl.intl("Area (m²):") },
			{ "DIAMETER", Intl.intl("Diameter (m):") }, { "LENGTH", Intl.intl("Length (m):") } }) {
			Object value = part.getProp(key[0]);
			// a length not given yet: that between the nodes
			if (value == null && key[0].equals("LENGTH") && from != null && to != null)
				value = new UnitDouble(from.distance(to), Geometry.LU).getValue(SIUS.unit(UnitSystem.LENGTH));
			guiTextField field = new guiTextField(value == null ? "" : value.toString());
			d_hvac.put(key[0], field);
			addRow(key[1], field);
		}
	}

	private <T extends IPyroObject> void addChoice(String key, String label, Class<T> type, T value) {
		List<IPyroObject> choices = new ArrayList<>();
		choices.add(null);
		// The null entry shows as "(none)", so the choice can be cleared.
		choices.addAll(Hierarchy.flatten(d_mod.getMembers(), type));
		guiComboBox<IPyroObject> combo = new guiComboBox<>(choices.toArray(new IPyroObject[0]));
		combo.setSelectedItem(value);
		combo.setRenderer(PyroGuiUtil.labelRenderer((item, index) -> item == null ? Intl.intl("(none)") : Util.getName(item)));
		d_hvac.put(key, combo);
		addRow(label, combo);
	}

	@Override
	protected boolean buttonPressed(int id) {
		if (id != OK)
			return true;
		String problem = d_single && d_name.getText().trim().isEmpty() ? Intl.intl("Enter a name.") : null;
		// Each later check runs only if no problem was found yet, so only the first problem is
		// shown.
		if (problem == null && d_coords.stream().flatMap(Arrays::stream).anyMatch(field -> !field.isValidNumber()))
			problem = Intl.intl("The coordinates must be numbers.");
		boolean bounds = d_shape instanceof AABoxGeom || d_shape instanceof AARectangle;
		// Equal bounds are allowed, because a vent needs them along its flat axis.
		for (int axis = 0; bounds && problem == null && axis < 3; axis++) {
			if (d_coords.get(0)[axis].getNumber() > d_coords.get(1)[axis].getNumber())
				problem = Intl.intl("Each minimum bound must not exceed its maximum.");
		}
		// For example, min (0,0,2) and max (4,3,2) are flat only along Z and pass. Bounds equal
		// along two axes, or none, fail.
		if (problem == null && d_shape instanceof AARectangle && flatAxis() < 0)
			problem = Intl.intl("A vent must be flat along exactly one axis: give it the same minimum and maximum there.");
		if (problem == null && d_thickness != null && !(d_thickness.isValidNumber() && d_thickness.getNumber() > 0))
			problem = Intl.intl("The thickness must be a number greater than 0.");
		for (String key : d_hvac.keySet()) {
			try {
				// Each text is parsed only to validate it. Choices never throw.
				if (problem == null)
					hvacValue(key);
			} catch (NumberFormatException e) {
				problem = Intl.intl("The size and length must be numbers (or left empty).");
			}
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
			// Everything runs in one undo session, so one undo reverts the values, the addition
			// and the selection together.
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
		// A name is written only when one object is edited and its name actually changed.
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
			// a node on no vent and without a point of its own is given the one shown
			boolean placed = obj instanceof HvacNode node && node.getProp("XYZ") == null && hvacValue("VENT_ID") == null;
			if (d_shape != null && (placed || !coordsText().equals(d_shownCoords))) {
				IGeom shape = newShape();
				if (obj instanceof HvacNode node)
					setProp(undo, node, "XYZ", new UnitPoint3D(((Point) shape).loc, Geometry.LU));
				else
					set(undo, modelObj.getGeom(), GeomNodeUtil.newNode(shape), modelObj::setGeom);
			}
		}
		for (String key : d_hvac.keySet()) {
			// The map has entries only for one HVAC object, so this cast holds. The two node keys
			// are skipped here and saved together below.
			IHvacObject part = (IHvacObject) obj;
			if (!key.startsWith("NODE_ID"))
				setProp(undo, part, key, hvacValue(key));
		}
		if (obj instanceof HvacDuct duct)
		{
			List<Object> ends = Arrays.asList(hvacValue("NODE_ID"), hvacValue("NODE_ID2"));
			// NODE_ID is stored as a list of the two ends. If the ends are unchanged, the current
			// property is passed back, so setProp records nothing.
			setProp(undo, duct, "NODE_ID", ends.equals(duct.getNodes()) ? duct.getProp("NODE_ID") : ends);
		}
		Surface surf = d_surface == null ? null : (Surface) d_surface.getSelectedItem();
		// No surface chosen means the objects keep theirs. Otherwise the one surface is set only
		// where it is not already the object's only surface.
		if (surf != null && obj instanceof ISurfObj surfObj
			&& !(surfObj.getSurfaces().length == 1 && surfObj.getSurfaces()[0] == surf))
			set(undo, surfObj.getSurfaces(), new Surface[] { surf }, surfObj::setSurfaces);
	}

	private static <T> void set(UndoSession undo, T old, T value, Consumer<T> setter) {
		// With no session, as for new objects, the value is set directly; otherwise the
		// replacement is recorded for undo.
		if (undo == null)
			setter.accept(value);
		else
			Tasks.taskReplaceRef(undo, old, value, setter);
	}

	private static void setProp(UndoSession undo, IHvacObject part, String key, Object value) {
		// An unchanged property records no undo step.
		if (!Objects.equals(part.getProp(key), value))
			set(undo, part.getProp(key), value, v -> part.setProp(key, v));
	}

	/** @return the choice or number entered for the FDS keyword, null for none; @throws NumberFormatException */
	private Object hvacValue(String key) {
		if (d_hvac.get(key) instanceof guiComboBox<?> combo)
			return combo.getSelectedItem();
		String text = ((guiTextField) d_hvac.get(key)).getText().trim();
		// Empty text gives null. Any other text must parse as a Double, or NumberFormatException
		// is thrown; "2,5" fails, for example.
		return text.isEmpty() ? null : Double.valueOf(text);
	}

	/** @return the shape entered, in model length units */
	private IGeom newShape() {
		Point3d[] p = d_coords.stream().map(row -> new Point3d(Arrays.stream(row)
			.mapToDouble(field -> field.getValue().getValue(Geometry.LU)).toArray())).toArray(Point3d[]::new);
		if (d_shape instanceof ExtrudedPoly poly) {
			Vector3d dir = new Vector3d(poly.d_dir);
			// The direction keeps its orientation and takes the thickness as its length. For
			// example, (0,0,-0.2) with thickness 0.5 becomes (0,0,-0.5).
			dir.scale(d_thickness.getValue().getValue(Geometry.LU) / dir.length());
			return new ExtrudedPoly(new Quad(p[0], p[1], p[2], p[3]), dir);
		}
		if (d_shape instanceof AARectangle rect) {
			double[] min = new double[3], max = new double[3];
			p[0].get(min);
			p[1].get(max);
			// u and v are the two other axes in cyclic order: Z (2) gives u = X, v = Y; X (0)
			// gives u = Y, v = Z. The flipped flag is kept.
			int plane = flatAxis(), u = (plane + 1) % 3, v = (plane + 2) % 3;
			return new AARectangle(plane, min[plane], min[u], min[v], max[u], max[v], rect.flipped);
		}
		return d_shape instanceof Point ? new Point(p[0]) : new AABoxGeom(p[0], p[1]);
	}

	/** @return the one axis along which the bounds entered are flat, -1 if not exactly one */
	private int flatAxis() {
		int flat = -1, count = 0;
		for (int axis = 0; axis < 3; axis++) {
			// The numbers are compared exactly, in the unit shown.
			if (d_coords.get(0)[axis].getNumber() == d_coords.get(1)[axis].getNumber()) {
				flat = axis;
				count++;
			}
		}
		return count == 1 ? flat : -1;
	}
}
