package eltabex;

import java.awt.BorderLayout;
import java.util.Optional;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import eltabex.mv.ModelView;
import eltabex.treeview.ModelTree;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.framework.UndoFramework;

/** The EltaBex application: the model and the main window that shows it. */
public class EltaBex extends Application {
	private final PyroMod d_mediator = new PyroMod();
	private final ModelTree d_modelTree = new ModelTree(d_mediator);
	private final ModelView d_view3D = new ModelView();
	private final UnitSystem d_unitSystem = SIUS.getInstance();

	private EltaBex() {
		super(new JFrame(Version.FULL_APP_NAME));
		JFrame frame = getMainFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setJMenuBar(createMenuBar());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(d_modelTree), d_view3D);
		split.setDividerLocation(280);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.setSize(1200, 800);
	}

	private JMenuBar createMenuBar() {
		JMenu file = new JMenu(Intl.intl("File"));
		JMenuItem exit = new JMenuItem(Intl.intl("Exit"));
		exit.addActionListener(e -> System.exit(0));
		JMenuItem newModel = new JMenuItem(Intl.intl("New"));
		newModel.addActionListener(e -> d_mediator.getTaskManager().exec(new ResetModelTask(d_mediator), "New"));
		file.add(newModel);
		file.addSeparator();
		file.add(exit);
		JMenu edit = new JMenu(Intl.intl("Edit"));
		JMenuItem undo = new JMenuItem(Intl.intl("Undo"));
		undo.addActionListener(e -> d_mediator.undoStack().undo());
		JMenuItem redo = new JMenuItem(Intl.intl("Redo"));
		redo.addActionListener(e -> d_mediator.undoStack().redo());
		edit.add(undo);
		edit.add(redo);
		d_mediator.getEvents().addObserver(events -> {
			if (events.isAffected(UndoFramework.UndoStatus.class)) {
				undo.setEnabled(d_mediator.undoStack().canUndo());
				undo.setText(d_mediator.undoStack().getUndoName(true));
				redo.setEnabled(d_mediator.undoStack().canRedo());
				redo.setText(d_mediator.undoStack().getRedoName(true));
			}
		});
		undo.setEnabled(false);
		redo.setEnabled(false);
		JMenuBar bar = new JMenuBar();
		bar.add(file);
		bar.add(edit);
		return bar;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			EltaBex app = new EltaBex();
			app.getMainFrame().setLocationRelativeTo(null);
			app.getMainFrame().setVisible(true);
		});
	}

	/** Creates the application with its window not shown (for tests and scripts), once. */
	public static void initSharedTestInstance() {
		if (getApp() == null)
			new EltaBex();
	}

	public static EltaBex getApp() {
		return (EltaBex) Application.getApp();
	}

	/** The running application, empty when there is none (headless use). */
	public static Optional<EltaBex> getAppOpt() {
		return Optional.ofNullable(getApp());
	}

	/** The 3D view of the model. */
	public ModelView get3DView() {
		return d_view3D;
	}

	/** The model. */
	public PyroMod getMediator() {
		return d_mediator;
	}

	/** The unit system values are shown and entered in. */
	public UnitSystem getUnitSystem() {
		return d_unitSystem;
	}
}
