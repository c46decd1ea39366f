/*
 * Holds one non-null quantity for an output and reports the objects it is measured for as strong
 * dependencies. Filtering replacements and replacing a dependency are both handed to a new
 * Replacer on each call. Replacer's taskReplaceQuant swaps in the new quantity as an undoable step
 * and raises a change event.
 */
package eltabex.domain.output;

import java.util.Objects;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.QuantityReplacer;
import eltabex.domain.quantity.QuantityUtil;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Base of the output FDS writes of a quantity over the domain (slices, isosurfaces). The objects
 * the quantity is measured for (a species, ...) are needed: they can be replaced, not removed.
 */
public abstract class AQuantityOutput extends NamedPyroObject implements IDirectDependent {
	private static final long serialVersionUID = 1L;

	private IQuantity d_quantity;

	protected AQuantityOutput(String name, IQuantity quantity) {
		super(name);
		// A null quantity throws here, so equals and the dependency snapshot can use d_quantity
		// without null checks.
		d_quantity = Objects.requireNonNull(quantity);
	}

	public IQuantity getQuantity() {
		return d_quantity;
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		QuantityUtil.takeDepSnapshot(deps, DLink.STRONG, d_quantity);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		new Replacer().removeInvalidReplacements(old, objs, d_quantity);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		new Replacer().taskReplaceDep(undo, old, replacement, d_quantity);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_quantity.equals(((AQuantityOutput) obj).d_quantity);
	}

	@Override
	public int hashCode() {
		// The quantity is left out of the hash: objects equal here are also equal under
		// super.equals, so they still share a hash code.
		return super.hashCode();
	}

	/**
	 * An inner class, not a static one, so that its lambda can assign this output's d_quantity and
	 * raise its change event.
	 */
	private class Replacer extends QuantityReplacer {
		@Override
		protected void taskReplaceQuant(UndoSession undo, IQuantity oldQuant, IQuantity newQuant) {
			Tasks.taskReplaceRef(undo, oldQuant, newQuant, quant -> {
				d_quantity = quant;
				changedEvt();
			});
		}
	}
}
