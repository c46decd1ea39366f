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
	private final ModelView d_view3D = new ModelView(d_mediator);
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
		addFileItems(file);
		addExportFDSItem(file);
		addRunFDSItems(file);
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

	// ---- save ----
	/** The model files Open offers and Save As writes. */
	private static final javafx.stage.FileChooser.ExtensionFilter MODEL_FILES =
		new javafx.stage.FileChooser.ExtensionFilter(Intl.intl("EltaBex Models (*.psm)"), "*.psm");

	private String d_filename;

	/**
	 * The spacing of the 3D view's snap grid, in meters, saved with the model; kept here until the
	 * view has a snap grid of its own.
	 */
	private double d_snapSpacing = 0.1;

	/** The file the model was last opened from or saved to, null when it has none. */
	public String getFilename() {
		return d_filename;
	}

	/** Makes the model follow the file (none: null), shown in the window title. */
	private void setFilename(java.io.File file) {
		String filename = file == null ? null : file.getAbsolutePath();
		if (java.util.Objects.equals(filename, d_filename))
			return;
		d_filename = filename;
		getMainFrame().setTitle(file == null ? Version.FULL_APP_NAME : file.getName() + " - " + Version.FULL_APP_NAME);
		d_mediator.changedEvt(PyroMod.EVT_FILENAME_CHANGED);
	}

	/**
	 * Adds Open, Save and Save As to the File menu. A model replaced whole (New, Open) follows no
	 * file until it is opened from or saved to one.
	 */
	private void addFileItems(JMenu file) {
		JMenuItem open = new JMenuItem(Intl.intl("Open..."));
		open.addActionListener(e -> openModel());
		JMenuItem save = new JMenuItem(Intl.intl("Save"));
		save.addActionListener(e -> {
			if (d_filename == null)
				saveModelAs();
			else
				saveModel(new java.io.File(d_filename));
		});
		JMenuItem saveAs = new JMenuItem(Intl.intl("Save As..."));
		saveAs.addActionListener(e -> saveModelAs());
		file.add(open);
		file.add(save);
		file.add(saveAs);
		d_mediator.getEvents().addObserver(events -> {
			if (!events.getEvents(PyroMod.class).getChangedObjs(PyroMod.EVT_MODEL_CHANGED).isEmpty())
				setFilename(null);
		});
	}

	private thunderheadeng.gui.guiJFXFileChooser newModelChooser(String title, String name) {
		return new thunderheadeng.gui.guiJFXFileChooser(name, PyroPrefs.getString(PyroPrefs.OPEN_DIR_PREF), title,
			false, false, false, new javafx.stage.FileChooser.ExtensionFilter[] {MODEL_FILES});
	}

	private void openModel() {
		java.io.File file = newModelChooser(Intl.intl("Open Model"), null).showOpenDialog();
		if (file == null)
			return;
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, file.getParent());
		beginWaitCursor();
		try {
			if (OpenModel.openModel(d_mediator, file, false, new DialogCallbacks())) {
				setFilename(file);
				d_view3D.resetCurrentCamera();
			}
		} finally {
			endWaitCursor();
		}
	}

	private void saveModelAs() {
		java.io.File file = newModelChooser(Intl.intl("Save Model As"),
			d_filename == null ? null : new java.io.File(d_filename).getName()).showSaveDialog();
		if (file == null)
			return;
		if (!file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".psm"))
			file = new java.io.File(file.getPath() + ".psm");
		if (file.exists() && javax.swing.JOptionPane.showConfirmDialog(getMainFrame(),
			String.format(Intl.intl("%s already exists. Replace it?"), file.getName()), Intl.intl("Save Model As"),
			javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION)
			return;
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, file.getParent());
		saveModel(file);
	}

	private void saveModel(java.io.File file) {
		beginWaitCursor();
		try {
			OpenModel.saveModel(d_mediator, file, d_view3D.getModelViewFilters(), d_snapSpacing,
				d_view3D.getCurrentSnapper());
			setFilename(file);
		} catch (java.io.IOException e) {
			javax.swing.JOptionPane.showMessageDialog(getMainFrame(), e.getLocalizedMessage(), Intl.intl("Save Error"),
				javax.swing.JOptionPane.ERROR_MESSAGE);
		} finally {
			endWaitCursor();
		}
	}

	/** Opening's questions asked, and the view state it hands over applied, in the main window. */
	private class DialogCallbacks implements OpenModel.Callbacks {
		@Override
		public void setError(Throwable t) {
			javax.swing.JOptionPane.showMessageDialog(getMainFrame(), t.getLocalizedMessage(), Intl.intl("Open Error"),
				javax.swing.JOptionPane.ERROR_MESSAGE);
		}

		@Override
		public boolean doBackup() {
			return ask(Intl.intl("This model was saved by an older version of EltaBex, which cannot open it once it "
				+ "is saved by this one. Keep a copy of the file as it is?"));
		}

		@Override
		public boolean confirmOpenUnsupported(int version) {
			return ask(String.format(Intl.intl("This model was saved by a newer version of EltaBex (file version %d), "
				+ "and parts of it may not be read. Open it anyway?"), version));
		}

		private boolean ask(String question) {
			return javax.swing.JOptionPane.showConfirmDialog(getMainFrame(), question, Intl.intl("Open Model"),
				javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION;
		}

		@Override
		public void setSnapToSpacing(double meters) {
			d_snapSpacing = meters;
		}

		@Override
		public void setActiveSnapper(int snapper) {
			d_view3D.setActiveSnapper(snapper);
		}

		@Override
		public void setModelViewFilters(eltabex.mv.ModelView.ModelViewFilterProps mvProps) {
			d_view3D.setModelViewFilters(mvProps);
		}
	}

	// ---- fds ----
	/** The FDS input files Export FDS writes. */
	private static final javafx.stage.FileChooser.ExtensionFilter FDS_FILES =
		new javafx.stage.FileChooser.ExtensionFilter(Intl.intl("FDS Input Files (*.fds)"), "*.fds");

	/** The user's settings of how FDS input is written. */
	private final eltabex.io.fds.FDSRenderProps d_fdsRenderProps = new eltabex.io.fds.FDSRenderProps();

	/** The user's settings of how FDS input is written. */
	public eltabex.io.fds.FDSRenderProps getFDSRenderProps() {
		return d_fdsRenderProps;
	}

	/** The running application's settings of how FDS input is written; default ones without one. */
	public static eltabex.io.fds.FDSRenderProps getFdsRenderPropsNullSafe() {
		return getAppOpt().map(EltaBex::getFDSRenderProps).orElseGet(eltabex.io.fds.FDSRenderProps::new);
	}

	/** Whether obstructions may be written as FDS GEOM: the FDS version written reads it. */
	public static boolean isFDSGeomEnabled() {
		return true;
	}

	/**
	 * Writes the model as FDS input to the file, with the CHID of the file's name (FDS names its
	 * results after the CHID, beside the file).
	 *
	 * @param recordRun whether FDS is run on the file: it becomes the input of the model's last run
	 * @return whether the file was written; the user is told why not
	 */
	public boolean writeFDSFile(java.io.File file, boolean recordRun, eltabex.io.fds.FDSRenderer.RENDER_ORIGIN origin) {
		eltabex.io.fds.FDSRenderer writer = eltabex.io.fds.FDS.newRenderer(d_mediator, d_fdsRenderProps, origin);
		writer.getProps().setChid(eltabex.io.fds.FDSRenderer.getChidUsAscii(file.getName(), null));
		beginWaitCursor();
		try {
			writer.renderFile(file);
		} catch (java.io.IOException e) {
			javax.swing.JOptionPane.showMessageDialog(getMainFrame(), e.getLocalizedMessage(),
				Intl.intl("FDS File Not Written"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			endWaitCursor();
		}
		if (recordRun)
			d_mediator.getLastFDSRun().fdsFilepath = file.getAbsolutePath();
		return true;
	}

	/** Adds Export FDS to the File menu. */
	private void addExportFDSItem(JMenu file) {
		JMenuItem export = new JMenuItem(Intl.intl("Export FDS..."));
		export.addActionListener(e -> exportFDS());
		file.add(export);
	}

	/** Writes the model to the .fds file the user chooses, named after the model and scenario at first. */
	private void exportFDS() {
		String chid = eltabex.io.fds.FDSRenderer.getChidUsAscii(getFilename(),
			eltabex.io.fds.FDSRenderer.getDefaultScenarioNameForChid(d_mediator.getScenarios()));
		java.io.File file = new thunderheadeng.gui.guiJFXFileChooser(chid + ".fds", PyroPrefs.getString(PyroPrefs.OPEN_DIR_PREF),
			Intl.intl("Export FDS"), false, false, false, new javafx.stage.FileChooser.ExtensionFilter[] {FDS_FILES})
			.showSaveDialog();
		if (file == null)
			return;
		if (!file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".fds"))
			file = new java.io.File(file.getPath() + ".fds");
		if (file.exists() && javax.swing.JOptionPane.showConfirmDialog(getMainFrame(),
			String.format(Intl.intl("%s already exists. Replace it?"), file.getName()), Intl.intl("Export FDS"),
			javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION)
			return;
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, file.getParent());
		writeFDSFile(file, false, eltabex.io.fds.FDSRenderer.RENDER_ORIGIN.DEFAULT);
	}

	// ---- run ----
	/** Adds Run FDS and Run FDS with MPI to the File menu. */
	private void addRunFDSItems(JMenu file) {
		JMenuItem run = new JMenuItem(Intl.intl("Run FDS..."));
		run.addActionListener(e -> runFDS(false));
		JMenuItem mpi = new JMenuItem(Intl.intl("Run FDS with MPI..."));
		mpi.addActionListener(e -> runFDS(true));
		file.add(run);
		file.add(mpi);
	}

	/**
	 * Checks the model, writes it as the FDS input of its results (in the folder of its CHID beside
	 * the model's file) and runs FDS on that, as one process or under MPI.
	 */
	private void runFDS(boolean mpi) {
		if (getFilename() == null) {
			javax.swing.JOptionPane.showMessageDialog(getMainFrame(), Intl.intl("Save the model before running FDS: "
				+ "its results are kept beside it."), Intl.intl("Run FDS"), javax.swing.JOptionPane.WARNING_MESSAGE);
			return;
		}
		eltabex.io.fds.FDSRenderer.RENDER_ORIGIN origin = mpi ? eltabex.io.fds.FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI
			: eltabex.io.fds.FDSRenderer.RENDER_ORIGIN.RUN_FDS;
		if (!eltabex.gui.actions.FdsIoUtil.validateModel(this, d_mediator, origin))
			return;
		java.io.File input = eltabex.gui.actions.FdsIoUtil.getDefaultFDSInputFile(d_mediator, new java.io.File(getFilename()),
			null);
		input.getParentFile().mkdirs();
		if (!writeFDSFile(input, true, origin))
			return;
		int processes = 0;
		if (mpi) {
			long meshes = d_mediator.getRefinementResults().streamLeaves().count();
			// without MPI_PROCESS written, FDS needs a process for each mesh
			boolean perCore = d_fdsRenderProps.getMPIProcessRule() == eltabex.domain.GridProcessUtil.PROC_COUNT.PER_CORE
				&& d_fdsRenderProps.getGridProcessSetting() == eltabex.domain.GridProcessUtil.PREF.BASIC;
			processes = (int) Math.max(1, perCore ? Math.min(meshes, Runtime.getRuntime().availableProcessors()) : meshes);
		}
		new eltabex.gui.FDSRunMonitor(input.getName(), input.getPath()).run(d_mediator.getSimParams().getOpenMp(),
			processes);
	}

	// ---- chk ----
	/** @return the folder the program is installed in (that of its code), which holds the libraries shipped with it */
	public String getInstallDir() {
		try {
			return new java.io.File(EltaBex.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		} catch (java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the folder of the user's own program data (the libraries they make), in their home folder */
	public String getAppDataDir() {
		return new java.io.File(System.getProperty("user.home"), ".eltabex").getPath();
	}
}
