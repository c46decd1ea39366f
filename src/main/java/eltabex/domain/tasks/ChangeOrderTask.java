/*
 * Reorders a target's members with a caller-supplied function as an undoable step. run snapshots
 * the prior order and applies the new one, and undo restores the snapshot, so run must come before
 * undo.
 */
package eltabex.domain.tasks;

import static eltabex.domain.tasks.Tasks.taskConvertToUndoOpAndPerform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.UnaryOperator;

import eltabex.domain.IPyroObject;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

public class ChangeOrderTask {

	private final IPyroObject d_target;
	private List<IPyroObject> d_originalOrder;
	/**
	 * Receives the current members and returns them in their new order.
	 */
	private final UnaryOperator<Collection<? extends IPyroObject>> d_reorder;
	
	private ChangeOrderTask(IPyroObject target, UnaryOperator<Collection<? extends IPyroObject>> reorder) {
		d_target = target;
		d_originalOrder = null;
		d_reorder = reorder;
	}
	
	private void undo() {
		TVEntryPoints.ep(d_target).reorder(d_target, d_originalOrder);
		// Clearing the snapshot makes a redo take a fresh one.
		d_originalOrder = null;
	}

	private void run() {
		// A copy, so the saved order stays fixed after members are reordered.
		d_originalOrder = new ArrayList<>(d_target.getMembers());
		Collection<? extends IPyroObject> newOrder = d_reorder.apply(d_target.getMembers());
		TVEntryPoints.ep(d_target).reorder(d_target, newOrder);
	}

	public static void changeOrder(UndoSession undo, IPyroObject target, UnaryOperator<Collection<? extends IPyroObject>> reorder) {
		ChangeOrderTask task = new ChangeOrderTask(target, reorder);
		taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
	}

}
