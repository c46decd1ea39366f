package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Adds FDS records to those the model keeps as text (records read that no object stands for),
 * which are written back with the model as they are.
 */
public class InsertAdditionalRecordsTask {
	/** The part of the model that keeps the records, so they are saved with it. */
	public static class AdditionalRecords extends APyroObject {
		private static final long serialVersionUID = 1L;

		/**
		 * Starts empty rather than null, so insert can test isEmpty.
		 */
		private String d_records = "";

		/** @return the records, one or more lines each; empty when there are none */
		public String getRecords() {
			return d_records;
		}

		/**
		 * Package-private, so from outside the package the records change only through insert,
		 * which makes the change undoable.
		 */
		void setRecords(String records) {
			d_records = records;
			changedEvt(PyroMod.EVT_CHANGED);
		}
	}

	private InsertAdditionalRecordsTask() {
	}

	/** Appends the records, undoably; nothing when there are none (null or blank). */
	public static void insert(UndoSession undo, PyroMod mod, String fdsRecords) {
		if (fdsRecords == null || fdsRecords.isBlank())
			return;
		AdditionalRecords kept = mod.getAdditionalRecords();
		String old = kept.getRecords();
		// Stripped so the join has no blank lines or stray spaces. Example: old "A" plus "\n B \n"
		// gives "A\nB".
		String records = fdsRecords.strip();
		// The old value is kept for undo. A newline separates the blocks only when records already
		// exist.
		Tasks.taskReplaceRef(undo, old, old.isEmpty() ? records : old + "\n" + records, kept::setRecords);
	}
}
