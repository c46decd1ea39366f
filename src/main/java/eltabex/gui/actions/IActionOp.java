/*
 * Work applied to an open undo session, usable anywhere a Consumer of sessions is accepted.
 */
package eltabex.gui.actions;

import java.util.function.Consumer;

import thunderheadeng.gui.framework.UndoFramework;

public interface IActionOp extends Consumer<UndoFramework.UndoSession> {
	@Override
	public void accept(UndoFramework.UndoSession undo);
}
