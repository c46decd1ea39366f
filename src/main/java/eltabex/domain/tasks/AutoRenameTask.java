/*
 * Renames objects to valid names from the domain's name generator as one undoable step. A single
 * op swaps names in and out on each perform.
 */
package eltabex.domain.tasks;

import static thunderheadeng.util.theUtil.toArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.INamed;

import thunderheadeng.gui.framework.UndoFramework.UndoOp;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class AutoRenameTask {

	public static <V extends INamed> void autoRename(
			UndoSession undo, PyroMod targetDomain, Collection<? extends V> objs) {
		// The copy fixes the order, so newNames[m] always pairs with objects.get(m).
		List<V> objects = new ArrayList<>(objs);
		
		// store names in an array; each perform swaps them, so the op is its own inverse.
		List<String> names = targetDomain.getNames().generateValidNames(objects, false);
		String[] newNames = toArray(names, String.class);
		UndoOp op = new UndoOp() {
			@Override
			public boolean isMajor() {
				return true;
			}
			
			@Override
			public UndoOp perform() {
				for (int m = 0; m < objects.size(); m++) {
					V obj = objects.get(m);
					String oldName = obj.getName();
					String newName = newNames[m];
					// For example, renaming "A" to "A2" leaves "A" in the slot, so the next
					// perform restores "A" and stores "A2".
					newNames[m] = oldName;
					obj.setName(newName);
				}
				return this;
			}
			
		};
		
		// perform runs first, then the same op is inserted as the undo entry.
		undo.insertEntry(op.perform());
	}

}
