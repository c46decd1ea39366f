package thunderheadeng.gui;

/**
 * Replacement of the maker's editor contract, written from its callers: a panel that shows one
 * object of a manager dialog and writes the user's changes back to it.
 */
public interface IEditor<T> {
	/** Shows the object (null: none, the editor is cleared and disabled). */
	void init(T obj);

	/**
	 * Writes the panel's values into the object without recording an undo step.
	 *
	 * @return the object, null if the values are not valid
	 */
	T preview(T obj);

	/** Writes the panel's values into the object as one undoable step. @return the object */
	T commit(T obj);

	/** @return the panel that shows the editor */
	guiPanel getEditorPanel();
}
