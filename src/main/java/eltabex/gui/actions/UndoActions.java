/*
 * Swing actions, toolbar drop-down buttons and menus that drive the application's undo stack. Each
 * observer registers with the mediator's event hub and acts only on events affecting
 * UndoFramework.UndoStatus, re-reading its enabled state, labels or entry list from the stack each
 * time. The plain undo and redo actions call the stack directly. The "major" variants step by the
 * last major operation. The through-actions undo or redo back to a chosen entry by running a Task
 * on the mediator's task manager. The four shared action constants are reused inside the
 * drop-downs and menus.
 */
package eltabex.gui.actions;

import static eltabex.Intl.intl;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.SwingConstants;

import eltabex.Accelerators;
import eltabex.PyroMod;
import eltabex.EltaBex;

import thunderheadeng.gui.DropDownButton;
import thunderheadeng.gui.framework.CompositeUndo;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

public class UndoActions {
	/**
	 * The icons are declared before the actions that use them because static fields initialise in
	 * textual order; an action placed above its icon would get a null icon in its constructor.
	 * Building these actions also calls EltaBex.getApp().getMediator(), so this class must first
	 * load after the mediator exists.
	 */
	public static final ImageIcon ICON_UNDO = Actions.createIcon("thunderheadeng/gui/graphics/Undo16.gif");
	public static final guiAction UNDO_ACTION = new UndoAction();
	public static final guiAction UNDO_MAJOR_ACTION = new UndoMajorAction();

	public static final Icon ICON_REDO = Actions.createIcon("thunderheadeng/gui/graphics/Redo16.gif");
	public static final guiAction REDO_ACTION = new RedoAction();
	public static final guiAction REDO_MAJOR_ACTION = new RedoMajorAction();

	/**
	 * Registers with the event hub of the mediator found at construction, but every later call
	 * looks the mediator up again. The name comes from getUndoName(false) and the tooltip from
	 * getUndoName(true).
	 */
	private static class UndoAction extends guiAction implements IEventObserver {
		private static final long serialVersionUID = -2894482227587354644L;

		public UndoAction() {
			super(intl("Undo"), ICON_UNDO);
			putValue(Action.ACCELERATOR_KEY, Accelerators.UNDO);
			putValue(Action.SHORT_DESCRIPTION, intl("Undo"));
			PyroMod md = EltaBex.getApp().getMediator();
			md.getEvents().addObserver(this);
			// The enabled state is set here because update only runs when a later UndoStatus event
			// arrives.
			setEnabled(md.undoStack().canUndo());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex.getApp().getMediator().undoStack().undo();
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) {
				PyroMod md = EltaBex.getApp().getMediator();
				setEnabled(md.undoStack().canUndo());
				setName(md.undoStack().getUndoName(false));
				String desc = md.undoStack().getUndoName(true);
				putValue(SHORT_DESCRIPTION, desc);
			}
		}
	}

	/**
	 * Enabled exactly when lastMajorUndo() returns an operation. The label is then "Undo " plus
	 * that operation's name; with no operation it falls back to the generic "Undo Edit" text.
	 */
	private static class UndoMajorAction extends guiAction implements IEventObserver {
		private static final long serialVersionUID = 1L;

		public UndoMajorAction() {
			super(intl("Undo Edit"), ICON_UNDO);
			putValue(Action.ACCELERATOR_KEY, Accelerators.UNDO_MAJOR);
			putValue(Action.SHORT_DESCRIPTION, intl("Undo Edit"));
			EltaBex.getApp().getMediator().getEvents().addObserver(this);
			setEnabled(EltaBex.getApp().getMediator().undoStack().lastMajorUndo() != null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex.getApp().getMediator().undoStack().undoMajor();
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) {
				PyroMod md = EltaBex.getApp().getMediator();
				CompositeUndo op = md.undoStack().lastMajorUndo();
				setEnabled(op != null);
				if (op != null) {
					String newName = String.format(intl("Undo %s"), op.getName());
					setName(newName);
					putValue(SHORT_DESCRIPTION, newName);
				} else {
					setName(intl("Undo Edit"));
					putValue(SHORT_DESCRIPTION, intl("Undo last edit"));
				}
			}
		}
	}

	/**
	 * Entry that undoes back through one chosen operation. performUndoThrough receives the
	 * operation itself, and d_skipped only feeds the task's log label.
	 */
	private static class UndoThroughAction extends guiAction {
		private static final long serialVersionUID = 1L;
		private final UndoFramework.UndoOp d_task;
		private final int d_skipped;

		public UndoThroughAction(CompositeUndo task, int skipped) {
			super(task.getName(), ICON_UNDO);
			d_task = task;
			d_skipped = skipped;
			String desc = String.format(intl("Undo %s"), task.getName());
			putValue(SHORT_DESCRIPTION, desc);
			putValue(LONG_DESCRIPTION, desc);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = EltaBex.getApp().getMediator();
			// The undo is handed to the mediator's task manager as a Task rather than run on the
			// stack directly from the event handler.
			Task task = () -> mediator.undoStack().performUndoThrough(d_task);
			mediator.getTaskManager().exec(task, String.format("Undo %d ops", d_skipped));
		}
	}

	/**
	 * Until the first undo-status event its list holds only UNDO_ACTION; after that, each such
	 * event rebuilds the list from scratch.
	 */
	public static class UndoDropdownButton extends DropDownButton implements thunderheadeng.util.IEventObserver {
		private static final long serialVersionUID = 1254914797084782473L;
		private final PyroMod d_pyMod;

		public UndoDropdownButton(PyroMod pyMod) {
			super(Collections.singleton(UNDO_ACTION), SwingConstants.EAST);
			d_pyMod = pyMod;
			d_pyMod.getEvents().addObserver(this);
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) {
				List<CompositeUndo> undoList = d_pyMod.undoStack().getUndoStack().toList();
				List<Action> actions = new ArrayList<>(undoList.size());
				actions.add(UNDO_ACTION);
				// The loop starts at size-2, so the last list element gets no through-entry of its
				// own, and UNDO_ACTION heads the list instead. Each entry's count is size-i: with
				// four operations, indices 2, 1 and 0 get counts 2, 3 and 4. With an empty stack
				// the loop does nothing and only UNDO_ACTION is offered.
				for (int i = undoList.size() - 2; i >= 0; i--) {
					CompositeUndo op = undoList.get(i);
					guiAction action = new UndoThroughAction(op, undoList.size() - i);
					String desc = String.format(intl("Undo %s"), op.getName());
					action.setName(op.getName());
					action.putValue(Action.SHORT_DESCRIPTION, desc);
					action.putValue(Action.LONG_DESCRIPTION, desc);
					actions.add(action);
				}
				setAvailableActions(actions);
			}
		}
	}

	/**
	 * Mirror of UndoAction over canRedo and getRedoName; here the enabled state is read before the
	 * action registers as an observer.
	 */
	private static class RedoAction extends guiAction implements IEventObserver {
		private static final long serialVersionUID = -6347326337464097037L;

		public RedoAction() {
			super(intl("Redo"), ICON_REDO);
			putValue(Action.ACCELERATOR_KEY, Accelerators.REDO);
			putValue(Action.SHORT_DESCRIPTION, intl("Redo"));
			PyroMod md = EltaBex.getApp().getMediator();
			setEnabled(md.undoStack().canRedo());
			md.getEvents().addObserver(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex.getApp().getMediator().undoStack().redo();
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) {
				PyroMod md = EltaBex.getApp().getMediator();
				setEnabled(md.undoStack().canRedo());
				setName(md.undoStack().getRedoName(false));
				String desc = md.undoStack().getRedoName(true);
				putValue(SHORT_DESCRIPTION, desc);
			}
		}
	}

	/**
	 * Same rebuild and index scheme as UndoDropdownButton, over the redo stack; the labels come
	 * only from RedoThroughAction's constructor.
	 */
	public static class RedoDropdownButton extends DropDownButton implements IEventObserver {
		private static final long serialVersionUID = 1L;
		private final PyroMod d_md;

		public RedoDropdownButton(PyroMod md) {
			super(Collections.singleton(REDO_ACTION), SwingConstants.EAST);
			md.getEvents().addObserver(this);
			d_md = md;
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) {
				List<CompositeUndo> redoList = d_md.undoStack().getRedoStack().toList();
				List<Action> hooks = new ArrayList<>(redoList.size());
				hooks.add(REDO_ACTION);
				for (int i = redoList.size() - 2; i >= 0; i--) {
					CompositeUndo op = redoList.get(i);
					guiAction action = new RedoThroughAction(op, redoList.size() - i);
					hooks.add(action);
				}
				setAvailableActions(hooks);
			}
		}
	}

	/**
	 * Owns a JMenu rather than being a Swing Action. The constructor does not fill the menu, so it
	 * stays empty until the first undo-status event.
	 */
	public static class RecentUndosAction implements IEventObserver {
		private final JMenu d_topMenu;
		private final PyroMod d_md;

		public RecentUndosAction(PyroMod md) {
			d_md = md;
			d_topMenu = new JMenu(intl("Undo"));
			md.getEvents().addObserver(this);
		}

		public JMenu getMenu() {
			return d_topMenu;
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) updateMenu();
		}

		private void updateMenu() {
			// Clearing first stops entries piling up, since each event rebuilds the whole menu.
			d_topMenu.removeAll();
			List<CompositeUndo> undoList = d_md.undoStack().getUndoStack().toList();
			if (!undoList.isEmpty()) d_topMenu.add(UNDO_ACTION);
			for (int i = undoList.size() - 2; i >= 0; i--) {
				CompositeUndo op = undoList.get(i);
				UndoThroughAction hook = new UndoThroughAction(op, undoList.size() - i);
				d_topMenu.add(hook);
			}
			// An empty stack leaves the menu with no items and disabled. Otherwise UNDO_ACTION
			// comes first, then one through-entry per remaining element, counted as in the
			// drop-down.
			d_topMenu.setEnabled(!undoList.isEmpty());
		}
	}

	/**
	 * Redo counterpart of RecentUndosAction; its menu is built at the field declaration instead of
	 * in the constructor.
	 */
	public static class RecentRedosAction implements IEventObserver {
		private final JMenu d_topMenu = new JMenu(intl("Redo"));
		private final PyroMod d_md;

		public RecentRedosAction(PyroMod md) {
			d_md = md;
			md.getEvents().addObserver(this);
		}

		public JMenu getMenu() {
			return d_topMenu;
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) updateMenu();
		}

		private void updateMenu() {
			d_topMenu.removeAll();
			List<CompositeUndo> redoList = d_md.undoStack().getRedoStack().toList();
			if (!redoList.isEmpty()) d_topMenu.add(REDO_ACTION);
			for (int i = redoList.size() - 2; i >= 0; i--) {
				CompositeUndo op = redoList.get(i);
				RedoThroughAction hook = new RedoThroughAction(op, redoList.size() - i);
				d_topMenu.add(hook);
			}
			d_topMenu.setEnabled(!redoList.isEmpty());
		}
	}

	/**
	 * Redo counterpart of UndoThroughAction. performRedoThrough receives the chosen operation, and
	 * d_count only feeds the log label, e.g. "Redo 3 ops".
	 */
	private static class RedoThroughAction extends guiAction {
		private static final long serialVersionUID = 1L;
		private final UndoFramework.UndoOp d_op;
		private final int d_count;

		public RedoThroughAction(CompositeUndo op, int count) {
			super(op.getName(), ICON_REDO);
			d_op = op;
			d_count = count;
			String desc = String.format(intl("Redo %s"), op.getName());
			putValue(SHORT_DESCRIPTION, desc);
			putValue(LONG_DESCRIPTION, desc);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = EltaBex.getApp().getMediator();
			Task task = () -> mediator.undoStack().performRedoThrough(d_op);
			String logName = String.format("Redo %d ops", d_count);
			mediator.getTaskManager().exec(task, logName, 0);
		}
	}

	/**
	 * Enabled only while lastMajorRedo() returns an operation, and then labelled "Redo " plus its
	 * name; otherwise it falls back to "Redo Edit".
	 */
	private static class RedoMajorAction extends guiAction implements IEventObserver {
		private static final long serialVersionUID = 1L;

		public RedoMajorAction() {
			super(intl("Redo Edit"), ICON_REDO);
			putValue(Action.ACCELERATOR_KEY, Accelerators.REDO_MAJOR);
			putValue(Action.SHORT_DESCRIPTION, intl("Redo Edit"));
			EltaBex.getApp().getMediator().getEvents().addObserver(this);
			setEnabled(EltaBex.getApp().getMediator().undoStack().lastMajorRedo() != null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex.getApp().getMediator().undoStack().redoMajor();
		}

		@Override
		public void update(Events events) {
			if (events.isAffected(UndoFramework.UndoStatus.class)) {
				PyroMod md = EltaBex.getApp().getMediator();
				CompositeUndo op = md.undoStack().lastMajorRedo();
				setEnabled(op != null);
				if (op != null) {
					String newName = String.format(intl("Redo %s"), op.getName());
					setName(newName);
					putValue(SHORT_DESCRIPTION, newName);
				} else {
					setName(intl("Redo Edit"));
					putValue(SHORT_DESCRIPTION, intl("Redo last edit"));
				}
			}
		}
	}
}
