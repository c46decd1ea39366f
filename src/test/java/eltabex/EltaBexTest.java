/*
 * Tests the running application through its shared instance: the main window's title and menus,
 * the model tree and its two-way link with the model's selection, and the File menu's first item,
 * which empties the model. Each test calls EltaBex.initSharedTestInstance first and works on the
 * one model the application mediates, so a test can see state left by another. For that reason the
 * first test resets the model and its undo history before it checks anything. Edits run through
 * the model's task manager in one undo session, as the program runs them.
 */
package eltabex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import eltabex.domain.tags.Tag;
import eltabex.domain.tasks.AddTask;
import eltabex.gui.actions.Actions;
import eltabex.gui.actions.UndoActions;
import eltabex.treeview.ModelTree;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

class EltaBexTest {
	/**
	 * Walks the container's components depth first and returns the first ModelTree found, or null
	 * when the subtree holds none.
	 */
	private static JTree findTree(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof ModelTree tree)
				return tree;
			if (child instanceof java.awt.Container inner && findTree(inner) != null)
				return findTree(inner);
		}
		return null;
	}

	@Test
	void startsWithWindowAndModelTree() {
		EltaBex.initSharedTestInstance();
		EltaBex app = EltaBex.getApp();
		PyroMod mod = app.getMediator();
		// Starts from an empty model with no undo history, since the shared instance may hold
		// edits from an earlier test; the next assertion depends on this.
		mod.getTaskManager().exec(new ResetModelTask(mod));
		assertFalse(UndoActions.UNDO_MAJOR_ACTION.isEnabled() || UndoActions.REDO_MAJOR_ACTION.isEnabled());
		assertEquals(Version.FULL_APP_NAME, app.getMainFrame().getTitle());
		assertEquals("File", app.getMainFrame().getJMenuBar().getMenu(0).getText());
		assertSame(app, EltaBex.getAppOpt().orElseThrow());

		TreeModel tree = findTree(app.getMainFrame().getContentPane()).getModel();
		// Looks up the tree's node for the tags category as the root's child at the index the tree
		// model gives for mod.getTags().
		Object tags = tree.getChild(tree.getRoot(), tree.getIndexOfChild(tree.getRoot(), mod.getTags()));
		mod.getTaskManager().exec(() -> {
			try (UndoSession undo = mod.undoStack().begin("Add")) {
				AddTask.add(undo, mod.getTags(), new Tag("t"));
			}
		});
		// The tree model shows the added tag with no refresh call.
		assertEquals(1, tree.getChildCount(tags));
		JTree jtree = findTree(app.getMainFrame().getContentPane());
		Tag t = mod.getTags().getMembers().iterator().next();
		// Selecting in the JTree sets the model's selection; the path runs root, tags node, tag.
		jtree.setSelectionPath(new TreePath(new Object[] {mod, tags, t}));
		assertEquals(List.of(t), List.copyOf(mod.getSelectionModel().getSelection()));
		// The link also works the other way: a model selection moves the JTree's selection.
		mod.getSelectionModel().setSelection(tags);
		assertSame(tags, jtree.getSelectionPath().getLastPathComponent());
		// The File menu's first item empties the model and leaves nothing to undo.
		app.getMainFrame().getJMenuBar().getMenu(0).getItem(0).doClick();
		assertTrue(mod.getTags().getMembers().isEmpty());
		assertEquals(0, tree.getChildCount(tree.getChild(tree.getRoot(),
			tree.getIndexOfChild(tree.getRoot(), mod.getTags()))));
		assertFalse(mod.undoStack().canUndo());
	}

	@Test
	@Timeout(60)
	void newReplacesAWriteProtectedModel() throws Exception {
		EltaBex.initSharedTestInstance();
		PyroMod mod = EltaBex.getApp().getMediator();
		mod.getTaskManager().exec(() -> {
			try (UndoSession undo = mod.undoStack().begin("Add")) {
				AddTask.add(undo, mod.getTags(), new Tag("t"));
			}
		});
		// Protects the model with a password, so the menu action has to replace a protected model.
		WriteProtect.addProtection(mod, "pw");
		// a refusal would show a message; it is closed so that the test does not wait on it
		Timer refusal = new Timer(50, e -> Arrays.stream(Window.getWindows())
			.filter(w -> w instanceof JDialog d && d.isModal() && d.isShowing()).forEach(Window::dispose));
		// Started before the click so that a dialog is disposed while the event thread is still
		// inside doClick; timer events keep running because a modal dialog dispatches events while
		// it shows.
		refusal.start();
		try {
			// The click runs on the event thread, as Swing requires, and invokeAndWait returns
			// only after it ends.
			SwingUtilities.invokeAndWait(() -> EltaBex.getApp().getMainFrame().getJMenuBar().getMenu(0).getItem(0).doClick());
			assertFalse(mod.isWriteProtected());
			assertTrue(mod.getTags().getMembers().isEmpty());
		} finally {
			// Runs in finally so that a failure still leaves the shared model unprotected and
			// without a timer for later tests.
			refusal.stop();
			WriteProtect.removeProtection(mod);
		}
	}

	@Test
	void menusHoldEverySharedAction() throws IllegalAccessException {
		EltaBex.initSharedTestInstance();
		JMenuBar bar = EltaBex.getApp().getMainFrame().getJMenuBar();
		Set<Action> inMenus = new HashSet<>();
		// Collects the Action behind each item placed directly in each menu; items without an
		// Action are skipped.
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (Component item : bar.getMenu(m).getMenuComponents())
				if (item instanceof JMenuItem menuItem && menuItem.getAction() != null)
					inMenus.add(menuItem.getAction());
		// Each public static Action field of the two holder classes must be in a menu, except
		// fields whose names contain CONTEXT; field.get(null) reads the static value.
		for (Class<?> holder : List.of(Actions.class, UndoActions.class))
			for (Field field : holder.getFields())
				if (Modifier.isStatic(field.getModifiers()) && Action.class.isAssignableFrom(field.getType())
					&& !field.getName().contains("CONTEXT"))
					assertTrue(inMenus.contains(field.get(null)), field.getName() + " is in a menu");
	}
}
