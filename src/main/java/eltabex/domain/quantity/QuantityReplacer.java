package eltabex.domain.quantity;

import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Keeps an object's quantity valid when a model object it is measured for is replaced or deleted:
 * the object is needed (a strong link), so it can only be replaced, by an object of its class. The
 * holder of the quantity says how to swap it ({@link #taskReplaceQuant}).
 */
public abstract class QuantityReplacer {
	/**
	 * Keeps in {@code objs} only those that may replace {@code old} in {@code quantity}: when the
	 * quantity is measured for {@code old}, objects of its class, and not null.
	 */
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs, IQuantity quantity) {
		// Only a quantity measured for old narrows the set. Then anything not of old's runtime
		// class or a subclass goes, null included, since isInstance(null) is false. Other
		// quantities leave objs as they are.
		if (quantity instanceof ObjectQuantity<?> objQuant && objQuant.refersTo(old))
			objs.removeIf(obj -> !old.getClass().isInstance(obj));
	}

	/**
	 * Replaces {@code quantity} by the same quantity measured for {@code replacement} in place of
	 * {@code old}, undoably; nothing when the quantity is not measured for {@code old}.
	 *
	 * @throws IllegalArgumentException if the replacement is null or not of the class of {@code old}
	 */
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement, IQuantity quantity) {
		// A quantity not measured for old needs no task.
		if (quantity instanceof ObjectQuantity<?> objQuant && objQuant.refersTo(old))
			taskReplaceQuant(undo, quantity, replaced(objQuant, old, replacement));
	}

	/** Makes the holder measure {@code newQuant} in place of {@code oldQuant}, undoably. */
	protected abstract void taskReplaceQuant(UndoSession undo, IQuantity oldQuant, IQuantity newQuant);

	@SuppressWarnings("unchecked")
	private static <T extends IPyroObject> ObjectQuantity<T> replaced(ObjectQuantity<T> quant, IPyroObject old,
		IPyroObject replacement) {
		// The same test as removeInvalidReplacements, so a replacement kept there passes here.
		// Null always throws.
		if (!old.getClass().isInstance(replacement))
			throw new IllegalArgumentException(quant.get() + " cannot be measured for " + replacement);
		// Cloned so the old quantity's array stays as it was. Every place old appears is swapped,
		// e.g. both ends of a pressure difference between one node and itself.
		T[] objs = quant.objects.clone();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] == old) objs[i] = (T) replacement;
		// create checks the count and nulls again and clones once more.
		return quant.get().create(objs);
	}
}
