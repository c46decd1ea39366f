/*
 * Removes objects from their parents as an undoable step, keeping parent-and-object pairs flat in
 * one array. Both run and undo pause domain updates for the whole loop and resume them afterwards.
 * undo walks the array backwards, re-adding objects in the reverse of their removal order.
 */
package eltabex.domain.tasks;

import static eltabex.domain.tasks.Tasks.taskConvertToUndoOpAndPerform;
import static eltabex.treeview.TVEntryPoints.ep;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class DeleteTask {
	private IPyroObject[] d_deletions;
	
	private DeleteTask(Collection<? extends IPyroObject> objs) {
		// Layout is [parent0, obj0, parent1, obj1, ...]. Parents are captured at construction,
		// before anything is removed.
		d_deletions = new IPyroObject[objs.size() * 2];
		int i = 0;
		for (IPyroObject obj : objs) {
			d_deletions[i++] = obj.getParent();
			d_deletions[i++] = obj;
		}
	}
	
	public static void delete(UndoSession undo, Collection<? extends IPyroObject> objs) {
		DeleteTask task = new DeleteTask(objs);
		taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
	}
	
	private PyroMod getDomain() {
		// The domain comes from the first stored parent. An empty array gives null, so pausing and
		// resuming are skipped.
		return d_deletions.length == 0 ? null : (PyroMod)d_deletions[0].getDomain();
	}
	
	private void pauseUpdates() {
		PyroMod domain = getDomain();
		if (domain != null)
			domain.pauseUpdates();
	}

	private void resumeUpdates() {
		PyroMod domain = getDomain();
		if (domain != null)
			domain.resumeUpdates();
	}
	
	private void undo() {
		pauseUpdates();
		// With two objects the length is 4, so the loop reads the object at 3 and parent at 2,
		// then the object at 1 and parent at 0.
		for (int m = d_deletions.length - 1; m >= 0; ) {
			IPyroObject obj = d_deletions[m--];
			IPyroObject parent = d_deletions[m--];
			boolean added = ep(parent).add(parent, obj);
			assert added;
		}
		resumeUpdates();
	}

	private void run() {
		pauseUpdates();
		for (int m = 0; m < d_deletions.length; ) {
			IPyroObject parent = d_deletions[m++];
			IPyroObject obj = d_deletions[m++];
			// The assertion requires every removal to succeed.
			boolean removed = ep(parent).remove(parent, obj);
			assert removed;
		}
		resumeUpdates();
	}
}
