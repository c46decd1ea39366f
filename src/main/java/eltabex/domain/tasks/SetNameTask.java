package eltabex.domain.tasks;

import eltabex.domain.INamed;

import thunderheadeng.gui.framework.UndoFramework;

/**
 * Renames an object as one undoable step; the rename is applied at once and its inverse is what
 * goes on the undo stack.
 */
public class SetNameTask {
  public static void setName(
    final UndoFramework.UndoSession undo,
    final INamed obj,
    final String newName
  ) {
    // perform() applies the new name and returns the op that restores the old one, which is what
    // the session stores.
    undo.insertEntry(new Op(obj, newName).perform());
  }

  private static record Op(INamed obj, String name) implements UndoFramework.UndoOp {
    @Override
    public boolean isMajor() {
      return true;
    }

    @Override
    public UndoFramework.UndoOp perform() {
      // Read the current name before overwriting it, so the returned op restores it and undoing
      // that op yields the rename again.
      final String oldName = obj.getName();
      obj.setName(name);
      return new Op(obj, oldName);
    }
  }
}
