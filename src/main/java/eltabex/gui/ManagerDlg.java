package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiDialog;

/**
 * Base of the manager dialogs: the list of the objects of one of the model's groups, the actions on
 * them (new, add from a library, copy, rename, delete) and the editor of the one chosen. The edits
 * of an object are saved, each time as one undoable step, when another is chosen, an action runs
 * or the dialog is closed.
 */
public class ManagerDlg extends guiDialog implements ListSelectionListener {
	private static final long serialVersionUID = 1L;

	/** The list of the group's objects. */
	public class ManagerList extends JList<Object> {
		private static final long serialVersionUID = 1L;

		/**
		 * The list keeps its own copy of the members, so updateModelView must be called after the
		 * group changes.
		 */
		private final DefaultListModel<Object> d_items = new DefaultListModel<>();

		ManagerList() {
			setModel(d_items);
			// Only one object can be chosen, because the editor shows one object at a time.
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setVisibleRowCount(16);
		}

		public int getSelectedIx() {
			return getSelectedIndex();
		}

		/** Lists the group's objects anew, keeping the one chosen where it still is. */
		public void updateModelView(Composite<?> container) {
			Object sel = getSelectedValue();
			// While the list is cleared and refilled, valueChanged ignores the passing selection
			// events. Otherwise they would save edits and switch the editor.
			d_updating = true;
			try {
				d_items.clear();
				List<Object> items = new ArrayList<>();
				for (IPyroObject obj : container.getMembers())
					if (d_itemType.isInstance(obj))
						items.add(obj);
				if (d_sorted)
					items.sort(Comparator.comparing(Util::getName, String.CASE_INSENSITIVE_ORDER));
				d_items.addAll(items);
				// If the object chosen is no longer listed, the selection is cleared.
				setSelectedValue(sel, true);
			} finally {
				d_updating = false;
			}
			// The editor is set up again only when the chosen object changed, so unsaved edits to
			// the same object stay in place.
			if (getSelectedValue() != d_current)
				initItem(getSelectedValue());
		}

		public void select(Object item) {
			setSelectedValue(item, true);
		}

		public void select(int ix) {
			setSelectedIndex(ix);
		}

		public Object getItem(int ix) {
			return d_items.get(ix);
		}
	}

	private final ManagerList d_list = new ManagerList();
	private final JPanel d_buttons = new JPanel(new GridLayout(0, 1, 0, 4));
	private final boolean d_sorted;
	private Class<?> d_itemType = IPyroObject.class;
	private Composite<?> d_container;
	@SuppressWarnings("rawtypes")
	private IEditor d_editor;
	private Object d_current;
	private boolean d_updating;

	/** @param sorted whether the objects are listed by name rather than in the group's order */
	public ManagerDlg(JFrame owner, String title, boolean sorted) {
		super(owner, title, OK);
		d_sorted = sorted;
		d_list.addListSelectionListener(this);
		JPanel left = new JPanel(new BorderLayout(4, 4));
		left.add(new JScrollPane(d_list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new BorderLayout());
		buttons.add(d_buttons, BorderLayout.NORTH);
		left.add(buttons, BorderLayout.EAST);
		getDialogPane().setLayout(new BorderLayout(8, 8));
		getDialogPane().add(left, BorderLayout.WEST);
		((JPanel) getDialogPane()).setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
	}

	public ManagerList getList() {
		return d_list;
	}

	/** Lists only the group's objects of the type (all by default). */
	protected void setItemType(Class<?> type) {
		d_itemType = type;
	}

	/** @return the model the group is in */
	protected PyroMod getDomain() {
		// Before init, d_container is null, so this throws a NullPointerException.
		return (PyroMod) d_container.getDomain();
	}

	/** @return the object chosen, null for none */
	public Object getCurrent() {
		return d_current;
	}

	/**
	 * Shows the group's objects, with buttons for the actions and the editor of the object chosen.
	 *
	 * @param item the object chosen first; null for the first one listed
	 */
	public void init(Composite<?> container, IEditor<?> editor, Action[] actions, Object item) {
		d_container = container;
		d_editor = editor;
		d_buttons.removeAll();
		for (Action action : actions) {
			if (action instanceof RenameAction<?> rename)
				rename.init(container);
			d_buttons.add(new JButton(action));
		}
		getDialogPane().add(editor.getEditorPanel(), BorderLayout.CENTER);
		d_list.updateModelView(container);
		// A null item chooses the first object listed. With an empty list, nothing is chosen.
		d_list.select(item != null || d_list.getModel().getSize() == 0 ? item : d_list.getItem(0));
		// Choosing nothing raises no selection event, so the editor is cleared directly.
		if (d_list.getSelectedValue() == null)
			initItem(null);
	}

	/**
	 * The actions of most managers: new (objects of the type, made by the factory from a new
	 * name), add from a library (for the kinds libraries hold), copy, rename and delete.
	 */
	protected <T extends INamed & IPyroObject> Action[] standardActions(Class<T> type, Function<String, T> factory) {
		List<Action> actions = new ArrayList<>(List.of(new NewAction<>(type, factory)));
		// Add from Library is offered only for the kinds FDSLibraryDlg holds.
		if (FDSLibraryDlg.holds(type))
			actions.add(new LibraryAction(type));
		actions.addAll(List.of(new CopyAction(), new RenameAction<T>(this), new DeleteAction()));
		return actions.toArray(new Action[0]);
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {
		Object sel = d_list.getSelectedValue();
		// Events are ignored while the user is still dragging, while the list is being changed in
		// code, and when the same object is chosen again.
		if (evt.getValueIsAdjusting() || d_updating || sel == d_current)
			return;
		// Invalid edits block the change: the previous object is chosen again, with d_updating set
		// so that this does not re-enter here.
		if (!preSave()) {
			d_updating = true;
			d_list.setSelectedValue(d_current, true);
			d_updating = false;
			return;
		}
		initItem(d_list.getSelectedValue());
	}

	/**
	 * Saves the edits of the object chosen, if any, as one undoable step.
	 *
	 * @return false when an edited value is not valid (the user is told which)
	 */
	@SuppressWarnings("unchecked")
	public boolean preSave() {
		if (d_current == null || d_editor == null || !d_editor.getEditorPanel().isModified())
			return true;
		if (!d_editor.getEditorPanel().validateData(true, true))
			return false;
		// commit may return a different object. The list is then refreshed and that object chosen
		// without resetting the editor.
		Object saved = d_editor.commit(d_current);
		if (saved != d_current) {
			d_current = saved;
			d_list.updateModelView(d_container);
			d_updating = true;
			d_list.select(saved);
			d_updating = false;
		}
		return true;
	}

	/** Shows the object in the editor. */
	@SuppressWarnings("unchecked")
	public void initItem(Object item) {
		d_current = item;
		if (d_editor != null)
			d_editor.init(item);
	}

	/** Closing saves the edits first. */
	@Override
	protected boolean buttonPressed(int id) {
		// OK closes the dialog only if the edits could be saved.
		return preSave();
	}

	/** Runs the edit as one undoable step, then lists the objects anew and chooses the one given. */
	protected void runTask(String name, Consumer<UndoSession> edit, Object choose) {
		PyroMod mod = getDomain();
		mod.getTaskManager().exec(() -> {
			// The session is closed even if the edit throws, so all changes made in one edit form
			// a single undo step.
			try (UndoSession undo = mod.undoStack().begin(name)) {
				edit.accept(undo);
			}
		});
		d_list.updateModelView(d_container);
		d_list.select(choose);
	}

	/** Adds a new object with a new name, chosen in the model too. */
	public class NewAction<T extends IPyroObject> extends guiAction {
		private static final long serialVersionUID = 1L;

		private final Class<T> d_type;
		private final Function<String, T> d_factory;

		public NewAction(Class<T> type, Function<String, T> factory) {
			super(Intl.intl("New") + "...");
			d_type = type;
			d_factory = factory;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (preSave())
				create();
		}

		/** @return the object added */
		public T create() {
			// The name is generated among the model's names of this type, so it does not clash
			// with them.
			T obj = d_factory.apply(getDomain().getNames(d_type).generateName());
			runTask(Intl.intl("New") + " " + obj, undo -> {
				AddTask.add(undo, d_container, obj);
				SelectTask.select(undo, getDomain(), obj);
			}, obj);
			return obj;
		}
	}

	/** Adds a copy of the object chosen, under a new name. */
	public class CopyAction extends guiAction {
		private static final long serialVersionUID = 1L;

		public CopyAction() {
			super(Intl.intl("Copy"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (d_current != null && preSave())
				copy();
		}

		/** @return the copy added */
		public IPyroObject copy() {
			// The clone is renamed before it is added, so it never shares the original's name in
			// the model.
			IPyroObject copy = (IPyroObject) ((APyroObject) d_current).clone();
			((INamed) copy).setName(getDomain().getNames(d_current.getClass()).generateName());
			runTask(Intl.intl("Copy") + " " + d_current, undo -> AddTask.add(undo, d_container, copy), copy);
			return copy;
		}
	}

	/** Deletes the object chosen, unless other objects refer to it. */
	public class DeleteAction extends guiAction {
		private static final long serialVersionUID = 1L;

		public DeleteAction() {
			super(Intl.intl("Delete"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (d_current != null && !delete())
				JOptionPane.showMessageDialog(ManagerDlg.this,
					String.format(Intl.intl("%s is used by other objects and cannot be deleted."), d_current),
					Intl.intl("Delete"), JOptionPane.WARNING_MESSAGE);
		}

		/** @return false, deleting nothing, when other objects refer to the object chosen */
		public boolean delete() {
			IPyroObject obj = (IPyroObject) d_current;
			if (!taskDeleteUnused(getDomain(), List.of(obj)))
				return false;
			// The editor is cleared first. The deleted object is then not listed, the selection is
			// null, and the editor is not set up again.
			initItem(null);
			d_list.updateModelView(d_container);
			return true;
		}
	}

	/**
	 * Deletes the objects, as one undoable step, unless an object outside them refers to one.
	 *
	 * @return whether they were deleted
	 */
	public static boolean taskDeleteUnused(PyroMod mod, Collection<? extends IPyroObject> objs) {
		var deps = mod.getDependencies();
		for (IPyroObject obj : objs)
			for (var dep : deps.getDependents(obj))
				if (!(dep.source instanceof IPyroObject src && objs.stream().anyMatch(o -> Hierarchy.isDescendent(o, src))))
					return false;
		mod.getTaskManager().exec(() -> {
			try (UndoSession undo = mod.undoStack().begin(Intl.intl("Delete Objects"))) {
				Tasks.taskDelete(undo, objs);
			}
		});
		return true;
	}

	/** Adds objects of the type from a library of FDS records to the model. */
	protected class LibraryAction extends guiAction {
		private static final long serialVersionUID = 1L;

		private final Class<?> d_type;

		public LibraryAction(Class<?> type) {
			super(Intl.intl("Add from Library") + "...");
			d_type = type;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (!preSave())
				return;
			// The library dialog gets the owner only if it is a JFrame, and null otherwise.
			new FDSLibraryDlg(getOwner() instanceof JFrame frame ? frame : null, EltaBex.getApp(), d_type).doModal();
			// The library dialog may have added objects to the group, so the list is refreshed.
			d_list.updateModelView(d_container);
		}
	}
}
