package eltabex.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.vecmath.Point3d;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.Tasks;
import eltabex.unitsystem.SIUS;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.units.UnitDouble;

/**
 * The editor of one object of a manager dialog, made of labelled fields, each showing a value the
 * object holds. Saving sets the values that changed as one undoable step; an object whose values
 * cannot be set in place is saved by replacing it with the one {@link #rebuilding built} from the
 * fields.
 */
public class PropsEditor<T> extends guiPanel implements IEditor<T> {
	private static final long serialVersionUID = 1L;

	/** How a field's value is set as part of an undoable step. */
	public interface TaskSetter<T, V> {
		void set(UndoSession undo, T obj, V value);
	}

	/** A field: the value it shows, read back from what the user entered. */
	public abstract class Field<V> {
		private final Function<T, V> d_get;
		private final BiConsumer<T, V> d_set;
		private TaskSetter<T, V> d_taskSet;

		protected Field(String label, JComponent comp, Function<T, V> get, BiConsumer<T, V> set) {
			d_get = get;
			d_set = set;
			// By default a changed value is saved through Tasks.taskReplaceRef, with the old value
			// read by get at save time. A field with no setter is never saved unless setInTask
			// gives it one.
			d_taskSet = set == null ? null
				: (undo, obj, value) -> Tasks.taskReplaceRef(undo, get.apply(obj), value, v -> set.accept(obj, v));
			// Rows are added as fields are made, so they appear in the order the factory methods
			// are called. done() must come after all of them.
			d_rows.addRow(new guiLabel(label), comp);
			d_fields.add(this);
		}

		/** Sets the value, when it changed, by the task instead (for values set by a task of their own). */
		public Field<V> setInTask(TaskSetter<T, V> set) {
			d_taskSet = set;
			return this;
		}

		protected abstract void show(V value);

		/** @return the value entered; @throws IllegalArgumentException when it is not valid */
		public abstract V value();
	}

	private final List<Field<?>> d_fields = new ArrayList<>();
	private final GridBagHelper d_rows = new GridBagHelper(this);
	/**
	 * One listener serves every text field, so any change to the text marks the editor modified.
	 * This includes the setText calls made when an object is shown.
	 */
	private final DocumentListener d_docListener = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			setModified(true);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			setModified(true);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			setModified(true);
		}
	};
	/**
	 * Null means saving sets the fields one by one instead of replacing the object.
	 */
	private Function<T, T> d_rebuild;
	private T d_obj;

	/** Saves by replacing the object with the one the function builds from the fields. */
	public PropsEditor<T> rebuilding(Function<T, T> rebuild) {
		d_rebuild = rebuild;
		return this;
	}

	public Field<String> text(String label, Function<T, String> get, BiConsumer<T, String> set) {
		guiTextField field = textField();
		return new Field<>(label, field, get, set) {
			@Override
			protected void show(String value) {
				field.setText(value == null ? "" : value);
			}

			@Override
			public String value() {
				return field.getText().trim();
			}
		};
	}

	/** A number in the SI unit of the unit type, whose unit is shown after the label. */
	public Field<UnitDouble> number(String label, int unitType, Function<T, UnitDouble> get,
		BiConsumer<T, UnitDouble> set) {
		guiTextField field = textField();
		return new Field<>(label + " (" + SIUS.unit(unitType) + ")", field, get, set) {
			@Override
			protected void show(UnitDouble value) {
				// The value is shown in the SI unit of the type, and value() reads it back in that
				// same unit.
				field.setText(value == null ? "" : Double.toString(value.getValue(SIUS.unit(unitType))));
			}

			@Override
			public UnitDouble value() {
				return SIUS.newud(parse(field.getText(), label), unitType);
			}
		};
	}

	/** A number that may be left empty (null). */
	public Field<Double> optional(String label, Function<T, Double> get, BiConsumer<T, Double> set) {
		guiTextField field = textField();
		return new Field<>(label, field, get, set) {
			@Override
			protected void show(Double value) {
				field.setText(value == null ? "" : value.toString());
			}

			@Override
			public Double value() {
				// Blank text means null. Anything else must parse as a number.
				return field.getText().isBlank() ? null : parse(field.getText(), label);
			}
		};
	}

	/** A whole number of at least {@code min}. */
	public Field<Integer> integer(String label, int min, Function<T, Integer> get, BiConsumer<T, Integer> set) {
		guiTextField field = textField();
		return new Field<>(label, field, get, set) {
			@Override
			protected void show(Integer value) {
				field.setText(value == null ? "" : value.toString());
			}

			@Override
			public Integer value() {
				double value = parse(field.getText(), label);
				// Fractions are refused: "2.5" fails, while "3.0" and "3" both give 3.
				if (value != Math.rint(value) || value < min)
					throw new IllegalArgumentException(String.format(Intl.intl("%s must be a whole number of at least %d"), label, min));
				return (int) value;
			}
		};
	}

	/** A point, as x, y, z in metres. */
	public Field<Point3d> point(String label, Function<T, Point3d> get, BiConsumer<T, Point3d> set) {
		guiTextField field = textField();
		return new Field<>(label + " (x, y, z m)", field, get, set) {
			@Override
			protected void show(Point3d value) {
				// Shown as "x, y, z", which parseAll reads back as exactly three numbers.
				field.setText(value == null ? "" : value.x + ", " + value.y + ", " + value.z);
			}

			@Override
			public Point3d value() {
				double[] xyz = parseAll(field.getText(), 3, label);
				return new Point3d(xyz);
			}
		};
	}

	/** Whole numbers of at least 1, as many as {@code count}. */
	public Field<List<Integer>> counts(String label, int count, Function<T, List<Integer>> get,
		BiConsumer<T, List<Integer>> set) {
		guiTextField field = textField();
		return new Field<>(label, field, get, set) {
			@Override
			protected void show(List<Integer> value) {
				// List.toString gives "[1, 2, 3]". Dropping the brackets leaves "1, 2, 3", which
				// parseAll reads back.
				field.setText(value == null ? "" : value.toString().replaceAll("[\\[\\]]", ""));
			}

			@Override
			public List<Integer> value() {
				List<Integer> counts = new ArrayList<>();
				for (double value : parseAll(field.getText(), count, label)) {
					if (value != Math.rint(value) || value < 1)
						throw new IllegalArgumentException(String.format(Intl.intl("%s must be whole numbers of at least 1"), label));
					counts.add((int) value);
				}
				return counts;
			}
		};
	}

	/** One number or more. */
	public Field<List<Double>> numbers(String label, Function<T, List<Double>> get, BiConsumer<T, List<Double>> set) {
		return numbers(label, -1, get, set);
	}

	/** As many numbers as {@code count}; any number of them, one at least, when it is negative. */
	public Field<List<Double>> numbers(String label, int count, Function<T, List<Double>> get, BiConsumer<T, List<Double>> set) {
		guiTextField field = textField();
		return new Field<>(label, field, get, set) {
			@Override
			protected void show(List<Double> value) {
				field.setText(value == null ? "" : value.toString().replaceAll("[\\[\\]]", ""));
			}

			@Override
			public List<Double> value() {
				return Arrays.stream(parseAll(field.getText(), count, label)).boxed().toList();
			}
		};
	}

	private static double[] parseAll(String text, int count, String label) {
		// Runs of commas and whitespace count as one separator, so "1, 2  3" gives three parts.
		// Empty text gives a single empty part, which is what the negative-count check tests for.
		String[] parts = text.trim().split("[,\\s]+");
		if (count < 0 ? parts[0].isEmpty() : parts.length != count)
			throw new IllegalArgumentException(String.format(Intl.intl("%s needs %d numbers"), label, Math.max(count, 1)));
		double[] values = new double[parts.length];
		for (int m = 0; m < parts.length; m++)
			values[m] = parse(parts[m], label);
		return values;
	}

	public Field<Boolean> check(String label, Function<T, Boolean> get, BiConsumer<T, Boolean> set) {
		guiCheckBox box = new guiCheckBox("");
		// Check boxes and combo boxes raise no document events, so they mark the editor modified
		// through their action listener.
		box.addActionListener(e -> setModified(true));
		return new Field<>(label, box, get, set) {
			@Override
			protected void show(Boolean value) {
				box.setSelected(Boolean.TRUE.equals(value));
			}

			@Override
			public Boolean value() {
				return box.isSelected();
			}
		};
	}

	/** One of the items, which are listed anew each time an object is shown. */
	@SuppressWarnings("unchecked")
	public <V> Field<V> choice(String label, Supplier<List<V>> items, Function<T, V> get, BiConsumer<T, V> set) {
		guiComboBox<Object> combo = new guiComboBox<>(new Object[0]);
		combo.addActionListener(e -> setModified(true));
		return new Field<>(label, combo, get, set) {
			@Override
			protected void show(V value) {
				// Listing the items anew can fire action events, marking the editor modified. init
				// clears that flag after showing.
				combo.removeAllItems();
				for (V item : items.get())
					combo.addItem(item);
				combo.setSelectedItem(value);
			}

			@Override
			public V value() {
				return (V) combo.getSelectedItem();
			}
		};
	}

	/** @return a new text field whose changes mark the editor modified, for fields of the editor's users */
	public guiTextField textField() {
		guiTextField field = new guiTextField();
		field.setColumns(12);
		field.getDocument().addDocumentListener(d_docListener);
		return field;
	}

	private static double parse(String text, String label) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(String.format(Intl.intl("%s must be a number"), label));
		}
	}

	/** Ends the rows; the fields are added before. */
	public PropsEditor<T> done() {
		d_rows.finalizeRows();
		return this;
	}

	/** @return the object shown, null for none */
	public T getCurrent() {
		return d_obj;
	}

	@Override
	public void init(T obj) {
		d_obj = obj;
		// With no object, the panel and its direct components are disabled, and the fields keep
		// their last text.
		setEnabled(obj != null);
		for (Component comp : getComponents())
			comp.setEnabled(obj != null);
		if (obj != null)
			for (Field<?> field : d_fields)
				show(field, obj);
		// This must come after the fields are shown, since showing fires the listeners that set
		// the flag.
		setModified(false);
	}

	private <V> void show(Field<V> field, T obj) {
		field.show(field.d_get.apply(obj));
	}

	@Override
	public boolean validateData(boolean showErrors, boolean focus) {
		// Validation stops at the first invalid field, in row order, and only that field's message
		// is shown.
		try {
			for (Field<?> field : d_fields)
				field.value();
			return true;
		} catch (IllegalArgumentException e) {
			if (showErrors)
				guiUtil.showError(this, Intl.intl("Invalid Value"), e.getMessage(), null);
			return false;
		}
	}

	/**
	 * Sets the values entered on the object, without an undo step (those set by a task are not);
	 * null when one is not valid.
	 */
	@Override
	public T preview(T obj) {
		// Nothing is set unless every field is valid, so an object is never half updated.
		if (!validateData(false, false))
			return null;
		for (Field<?> field : d_fields)
			set(field, obj);
		return obj;
	}

	private static <T, V> void set(PropsEditor<T>.Field<V> field, T obj) {
		if (field.d_set != null)
			field.d_set.accept(obj, field.value());
	}

	/** Saves the values entered as one undoable step. @return the object saved (the replacement when rebuilt) */
	@Override
	public T commit(T obj) {
		PyroMod mod = (PyroMod) ((IPyroObject) obj).getDomain();
		// A one-element list lets the task hand back the saved object. It holds obj until the task
		// sets it.
		List<T> saved = new ArrayList<>(List.of(obj));
		mod.getTaskManager().exec(() -> {
			// Closing the session at the end of the try block makes all the changes one undo step.
			try (UndoSession undo = mod.undoStack().begin(Intl.intl("Edit") + " " + obj)) {
				saved.set(0, taskSave(undo, obj));
			}
		});
		setModified(false);
		return saved.get(0);
	}

	/** Saves the values entered into the session. @return the object saved (the replacement when rebuilt) */
	public T taskSave(UndoSession undo, T obj) {
		// When rebuilding, the fields are not set one by one, and task setters given by setInTask
		// are not run.
		if (d_rebuild != null) {
			T replacement = d_rebuild.apply(obj);
			Tasks.taskReplace(undo, List.of((IPyroObject) obj), List.of((IPyroObject) replacement), true);
			return replacement;
		}
		for (Field<?> field : d_fields)
			taskSet(undo, field, obj);
		return obj;
	}

	private static <T, V> void taskSet(UndoSession undo, PropsEditor<T>.Field<V> field, T obj) {
		// An invalid entry throws here, partway through the session, so callers must validate
		// before saving.
		V value = field.value();
		// Values equal to the current one add nothing to the undo step.
		if (field.d_taskSet != null && !Objects.equals(value, field.d_get.apply(obj)))
			field.d_taskSet.set(undo, obj, value);
	}

	@Override
	public guiPanel getEditorPanel() {
		return this;
	}
}
