/*
 * Removes objects from their parents and, on undo, puts each back at its former index. run records
 * each object's parent and position once, then removes it through the parent's entry point. undo
 * groups the records by parent and rebuilds each parent's member list by merging saved objects
 * back at their old indices. It then adds those objects and reorders the parent to match.
 * Subclasses reach the records and steps through the protected members.
 */
package eltabex.domain.tasks;

import static eltabex.domain.tasks.Tasks.taskConvertToUndoOpAndPerform;
import static eltabex.treeview.TVEntryPoints.ep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltabex.domain.IPyroObject;
import eltabex.treeview.TVEntryPoint;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashMap;

public class DeletePreserveTask {
	private final List<MoveRecord> d_src;

	/**
	 * Records start with no parent and position -1 until recordPositions fills them in.
	 */
	protected DeletePreserveTask(Collection<? extends IPyroObject> objs) {
		d_src = new ArrayList<>(objs.size());
		for (IPyroObject obj : objs) 
			d_src.add(new MoveRecord(obj));
	}
	
	public static void delete(UndoSession undo, Collection<? extends IPyroObject> objs) {
		DeletePreserveTask task = new DeletePreserveTask(objs);
		taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
	}
	
	protected List<MoveRecord> getRecords() {
		return d_src;
	}
	
	protected void undo() {
		
		// organize old positions: 
		Map<IPyroObject, List<MoveRecord>> parentMap = new LinkedIdentityHashMap<>();
		// group records by old parent, in reverse deletion order
		for (int m = d_src.size() - 1; m >= 0; m--) {
			MoveRecord rec = d_src.get(m);
			List<MoveRecord> oldParentObjs = parentMap.get(rec.oldParent);
			if (oldParentObjs == null) {
				oldParentObjs = new ArrayList<>();
				parentMap.put(rec.oldParent, oldParentObjs);
			}
			oldParentObjs.add(rec);
		}
		
		// iterate through parents, add objects where they should go: 
		for (Map.Entry<IPyroObject, List<MoveRecord>> entry : parentMap.entrySet()) {
			IPyroObject group = entry.getKey();
			List<MoveRecord> moveRecs = entry.getValue();
			// Sorts by old index in ascending order so the merge walks positions from left to
			// right.
			Collections.sort(moveRecs);
			List<IPyroObject> newList = new ArrayList<>(group.getMembers().size() + moveRecs.size());
			List<IPyroObject> newObjs = new ArrayList<>(moveRecs.size());
			Iterator<? extends IPyroObject> memberIt = group.getMembers().iterator();
			int ix = 0;
			for (MoveRecord rec : moveRecs) {
				// ix counts positions in the rebuilt list. For example, with members now [x, z]
				// and y saved at index 1, x is copied at ix 0, y is placed at 1, and z follows,
				// giving [x, y, z].
				for (; ix < rec.oldPos; ix++) {
					newList.add(memberIt.next());
				}
				newList.add(rec.moveObj);
				newObjs.add(rec.moveObj);
				ix++;
			}
			while (memberIt.hasNext())
				newList.add(memberIt.next());
			
			
			TVEntryPoint<IPyroObject> ep = ep(group);
			// The objects are added first, then the parent is reordered into the merged order.
			ep.addAll(group, newObjs);
			ep.reorder(group, newList);
		}
	}
	
	protected void run() {
		recordPositions();
		
		for (MoveRecord pair : d_src)
			ep(pair.oldParent).remove(pair.oldParent, pair.moveObj);
	}
	
	protected void recordPositions() {
		// A non-null parent on the first record means an earlier run already recorded positions. A
		// redo reuses them, since undo has restored that same layout.
		if (d_src.isEmpty() || d_src.get(0).oldParent != null) 
			// positions already recorded
			return;		
		
		Map<IPyroObject,Integer> usedParents = new LinkedIdentityHashMap<>();
		Map<IPyroObject, MoveRecord> moveObjs = new IdentityHashMap<>();
		for (int m = 0 ; m < d_src.size(); m++) {
			MoveRecord mr = d_src.get(m);
			mr.oldParent = mr.moveObj.getParent();
			// Counts how many deleted objects each parent holds so the position scan can stop
			// early.
			Integer count = usedParents.get(mr.oldParent);
			if (count == null)
				count = 1;
			else
				count++;
			usedParents.put(mr.oldParent, count);
			moveObjs.put(mr.moveObj, mr);
		}

		// iterate a second time and store positions of moved objects
		for (Map.Entry<IPyroObject, Integer> entry : usedParents.entrySet()) {
			int count = 0;
			int ix = 0;
			for (Iterator<? extends IPyroObject> it = entry.getKey().getMembers().iterator(); 
					it.hasNext() && count < entry.getValue(); ix++) {
				IPyroObject member = it.next();
				MoveRecord mr = moveObjs.get(member);
				if (mr != null) {
					mr.oldPos = ix;
					count++;
				}
			}
		}
		
	}
	
	protected static class MoveRecord implements Comparable<MoveRecord> {
		public final IPyroObject moveObj;
		public IPyroObject oldParent;
		public int oldPos;
		
		public MoveRecord(IPyroObject moveObj) {
			this.moveObj = moveObj;
			this.oldParent = null;
			this.oldPos = -1;
		}
		
		@Override
		public int compareTo(MoveRecord o) {
			// Subtraction is used here; recorded indices are non-negative, so it cannot overflow.
			return oldPos - o.oldPos;
		}
	}
}
