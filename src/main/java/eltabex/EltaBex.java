package eltabex;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Optional;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

import eltabex.gui.actions.Actions;
import eltabex.gui.actions.UndoActions;
import eltabex.mv.ModelView;
import eltabex.treeview.ModelTree;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;

/** The EltaBex application: the model and the main window that shows it. */
public class EltaBex extends Application {
	/** Shows the options of the FDS 7 geometry work in progress. */
	public static final boolean FDS7_DEBUG = false;

	/**
	 * Field initializers run after the Application constructor, so none of these exist during
	 * super(...).
	 */
	private final PyroMod d_mediator = new PyroMod();
	private final ModelTree d_modelTree = new ModelTree(d_mediator);
	private final ModelView d_view3D = new ModelView(d_mediator);
	private final UnitSystem d_unitSystem = SIUS.getInstance();

	private EltaBex() {
		// The title is the bare app name until setFilename adds a file name.
		super(new JFrame(Version.FULL_APP_NAME));
		JFrame frame = getMainFrame();
		// Closing the window ends the program through System.exit, like File > Exit.
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setJMenuBar(createMenuBar());
		frame.getContentPane().add(createToolBar(), BorderLayout.NORTH);
		Actions.init(d_mediator);
		joinTreeToActions();
		// Fires when any program changes the clipboard's data flavours, so Paste follows what can
		// be pasted now.
		Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(e -> Actions.updatePasteAction());
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				// Runs on every activation, including each return from another window or program.
				Actions.applicationActivated(EltaBex.this);
			}
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(d_modelTree), d_view3D);
		// The model tree gets 280 pixels and the 3D view takes the rest.
		split.setDividerLocation(280);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.setSize(1200, 800);
	}

	private JMenuBar createMenuBar() {
		JMenu file = new JMenu(Intl.intl("File"));
		JMenuItem exit = new JMenuItem(Intl.intl("Exit"));
		exit.addActionListener(e -> System.exit(0));
		JMenuItem newModel = new JMenuItem(Intl.intl("New"));
		// Runs as a task with write protection ignored, as Open does.
		newModel.addActionListener(e -> d_mediator.getTaskManager().exec(new ResetModelTask(d_mediator), "New",
			PyroTaskManager.OPT_IGNORE_WRITE_PROTECT));
		file.add(newModel);
		addFileItems(file);
		file.add(Actions.IMPORT_ACTION);
		addExportFDSItem(file);
		file.add(Actions.EDIT_LIBRARIES_ACTION);
		file.add(Actions.PROTECT_ACTION);
		file.addSeparator();
		addRunFDSItems(file);
		file.add(Actions.VIEW_FDS_CLOUD_JOBS_ACTION);
		file.addSeparator();
		file.add(exit);
		JMenuBar bar = new JMenuBar();
		bar.add(file);
		bar.add(menu("Edit", UndoActions.UNDO_ACTION, UndoActions.REDO_ACTION, UndoActions.UNDO_MAJOR_ACTION,
			UndoActions.REDO_MAJOR_ACTION, null, Actions.CUT_ACTION, Actions.COPY_ACTION, Actions.COPY_FDS_ACTION,
			Actions.PASTE_ACTION, Actions.REMOVE_SELECTED_NODE_ACTION, null, Actions.FIND_ACTION,
			Actions.SELECT_REFERENCING_OBJECTS_ACTION, Actions.SELECT_BY_COLOR_ACTION, Actions.SELECT_BY_BIM_TYPE_ACTION,
			Actions.SELECT_HVAC_NETWORK, Actions.CLEAR_SELECTION, null, Actions.EDIT_SELECTED_NODE_ACTION,
			Actions.ENABLE_NODE_ACTION, Actions.DISABLE_NODE_ACTION, Actions.TOGGLE_NODE_PER_SCENARIO_ACTION,
			Actions.ENABLE_FORCE_TO_WRITE_ACTION, Actions.DISABLE_FORCE_TO_WRITE_ACTION, null, Actions.EDIT_TAGS_ACTION,
			Actions.ADD_TAGS_ACTION, Actions.REMOVE_TAGS_ACTION, Actions.SHOW_TAGGED_OBJECTS_ACTION,
			Actions.SHOW_REFERENCING_OBJECTS_ACTION));
		bar.add(menu("Model", Actions.EDIT_SIMULATION_PROPERTIES_ACTION, Actions.EDIT_OPENMP_ACTION,
			eltabex.gui.ScenarioManagerDlg.ACTION, null,
			Actions.GRID_ACTION, Actions.OPEN_GRIDS_ACTION, Actions.SPLIT_MESH_ACTION, Actions.PARTITION_MESH_ACTION,
			Actions.REFINE_MESH_ACTION, Actions.MERGE_MESH_ACTION, Actions.APPLY_MESH_REFINEMENTS_ACTION, null,
			Actions.MATERIAL_MANAGER_ACTION, Actions.SURFACE_MANAGER_ACTION, Actions.APPEARANCE_MANAGER_ACTION,
			Actions.REACTION_MANAGER_ACTION, Actions.EXSPEC_LIST_ACTION, Actions.PARTICLE_ACTION,
			Actions.SPRAY_MODEL_MANAGER_ACTION, Actions.SPRINKLER_LINK_MODEL_MANAGER_ACTION,
			Actions.HEAT_LINK_MODEL_MANAGER_ACTION, Actions.SMOD_MODELS_ACTION, Actions.CONTROLS_ACTION,
			Actions.ZONES_ACTION, Actions.EDIT_HVAC, null, Actions.SET_REACTION_ACTION, Actions.SET_BACKGROUND_ACTION,
			Actions.CLEAR_BACKGROUND_ACTION, Actions.SET_DEFAULT_SURFACE_ACTION));
		bar.add(menu("Geometry", Actions.GLOBAL_ADD_GROUP_ACTION, Actions.CHANGE_GROUP, Actions.SORT_ACTION, null,
			Actions.ADD_WALL_ACTION, Actions.ADD_SLAB_ACTION, Actions.ADD_VENT_ACTION, Actions.ADD_HOLE_ACTION,
			Actions.ADD_PART_CLOUD_ACTION, Actions.ADD_PART_LOC_ACTION, Actions.ADD_INIT_REGION_ACTION,
			Actions.ADD_HVAC_DUCT_ACTION, Actions.ADD_HVAC_NODE_ACTION, Actions.ADD_HVAC_VENT_NODES,
			Actions.CONNECT_WITH_HVAC, Actions.ADD_FLOOR_FROM_GEOM_ACTION, null, Actions.TRANSLATE_ACTION,
			Actions.MIRROR_ACTION, Actions.SCALE_ACTION, Actions.ROTATE_ACTION, Actions.EXPLODE_ACTION,
			Actions.GROUP_GEOM_ACTION, Actions.RASTERIZE_OBJECTS_ACTION, Actions.EXTRUDE_LINES, Actions.WRITE_AS_GEOM,
			Actions.WRITE_AS_OBST, Actions.MODEL_FROM_BIM_ACTION, Actions.SIMPLIFY_GEOM_ACTION));
		bar.add(menu("Devices", Actions.NEW_GAS_POINT_DEVICES_ACTION, Actions.NEW_SOLID_POINT_DEVICES_ACTION,
			Actions.NEW_THERMOCOUPLE_ACTION, Actions.NEW_FED_DEVICE_ACTION,
			Actions.NEW_STATISTICS_DEVICE_ACTION, Actions.NEW_TIME_DEVC_ACTION,
			Actions.NEW_PATH_OBSCURATION_MEASURER_ACTION, Actions.NEW_LAYER_INFORMATION_MEASURER_ACTION,
			Actions.NEW_HEAT_RELEASE_RATE_MEASURER_ACTION, Actions.NEW_FLOW_MEASURER_ACTION,
			Actions.NEW_ASPIRATOR_ACTION, Actions.NEW_ASPIRATOR_SAMPLER_ACTION, Actions.NEW_SMOKE_DETECTOR_ACTION,
			Actions.NEW_HEAT_DETECTOR_DEVICE_ACTION, Actions.NEW_SPRINKLER_LINK_ACTION, Actions.NEW_NOZZLE_ACTION,
			Actions.NEW_SPRINKLER_DEVICE_ACTION, Actions.NEW_DRY_PIPE_ACTION, Actions.NEW_CABLE_MSR_ACTION,
			Actions.NEW_SIMCTRL_ACTION, Actions.NEW_HVAC_DUCT_DEVICE_ACTION, Actions.NEW_HVAC_NODE_DEVICE_ACTION));
		bar.add(menu("Output", Actions.BOUNDARYQUANTITY_ACTION, Actions.PLOT3D_ACTION, Actions.HVAC_OUTPUT_ACTION,
			Actions.ISOSURFACE_ACTION, Actions.SLICE_ACTION, Actions.SLICE3D_ACTION, Actions.PROF_ACTION));
		bar.add(menu("Analysis", Actions.MODEL_CHECK_MANAGER_ACTION, Actions.RUN_MODEL_CHECKS_ACTION, null,
			Actions.RUN_SMOKEVIEW_ACTION, Actions.RUN_RESULTS_ACTION, Actions.VIEW_RESULTS_ACTION,
			Actions.RESULTS_PREVIEW_ACTION, Actions.VIEW_HRR_RESULTS_ACTION, Actions.VIEW_DEVC_RESULTS_ACTION,
			Actions.VIEW_CTRL_RESULTS_ACTION, Actions.TC_PLOTS_ACTION, null, Actions.ARCHIVE_RESULTS,
			Actions.RESTORE_RESULTS, Actions.OPEN_RESULTS_FOLDER));
		bar.add(menu("View", Actions.GLOBAL_ADD_VIEW, Actions.DUPLICATE_VIEW, Actions.SET_ACTIVE_VIEW_ACTION,
			Actions.GLOBAL_SAVE_VIEW_CAMERA, Actions.GLOBAL_SHOW_VIEW_CAMERA, Actions.GLOBAL_ADD_SECTION_BOX,
			Actions.GLOBAL_RESET_SECTION_BOX, Actions.CREATE_SECTION, null, Actions.HIDE_NODE_ACTION,
			Actions.HIDE_UNSELECTED_NODE_ACTION, Actions.SHOW_NODE_ACTION, Actions.SHOW_ALL_NODES_ACTION));
		bar.add(menu("Help", Actions.CRASH_ELTABEX));
		return bar;
	}

	/** A menu of the shared actions; a null puts a separator. */
	private static JMenu menu(String title, Action... actions) {
		// Titles pass through Intl here, so callers give the English text.
		JMenu menu = new JMenu(Intl.intl(title));
		for (Action action : actions)
			if (action == null)
				menu.addSeparator();
			else
				menu.add(action);
		return menu;
	}

	/** The tool bar: undo and redo, each with a drop-down of the steps it can take. */
	private JToolBar createToolBar() {
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(new UndoActions.UndoDropdownButton(d_mediator));
		bar.add(new UndoActions.RedoDropdownButton(d_mediator));
		return bar;
	}

	/** The model tree's right click shows the selection's context menu, and a double click its default action. */
	private void joinTreeToActions() {
		d_modelTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger comes on press on some platforms and on release on others. The
				// right-button test shows the menu on press everywhere.
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
					TreePath path = d_modelTree.getPathForLocation(e.getX(), e.getY());
					// A right click on an unselected row selects just that row. On a selected row
					// the whole selection stays, and off any row the selection is left as it is.
					if (path != null && !d_modelTree.isPathSelected(path))
						d_modelTree.setSelectionPath(path);
					Actions.getContextMenu(d_mediator.getSelectionModel().getSelection()).show(d_modelTree, e.getX(), e.getY());
				} else if (e.getClickCount() == 2) {
					Action action = Actions.getDefaultAction(d_mediator);
					// Without an enabled default action, a double click does nothing.
					if (action != null && action.isEnabled())
						action.actionPerformed(new ActionEvent(d_modelTree, ActionEvent.ACTION_PERFORMED, null));
				}
			}
		});
	}

	public static void main(String[] args) {
		// Swing components are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			EltaBex app = new EltaBex();
			// A null component centres the window on the screen.
			app.getMainFrame().setLocationRelativeTo(null);
			app.getMainFrame().setVisible(true);
		});
	}

	/** Creates the application with its window not shown (for tests and scripts), once. */
	public static void initSharedTestInstance() {
		// The getApp check keeps a second call from building a second application.
		if (getApp() == null)
			new EltaBex();
	}

	public static EltaBex getApp() {
		// The cast throws ClassCastException when the running Application is not an EltaBex; a
		// null passes through.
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

	/** Remembers the folder of the chosen file under the preference key, for the next chooser. */
	public void setLastDir(String prefKey, File file) {
		// The absolute path keeps a bare name from having no parent: "model.psm" gives the working
		// folder rather than null.
		PyroPrefs.set(prefKey, file.getAbsoluteFile().getParent());
	}

	/** The unit system values are shown and entered in. */
	public UnitSystem getUnitSystem() {
		return d_unitSystem;
	}

	/** The model files Open offers and Save As writes. */
	private static final javafx.stage.FileChooser.ExtensionFilter MODEL_FILES =
		new javafx.stage.FileChooser.ExtensionFilter(Intl.intl("EltaBex Models (*.psm)"), "*.psm");

	private String d_filename;

	/** The spacing of the 3D view's snap grid, in meters, saved with the model. */
	private double d_snapSpacing = 0.1;

	/** The file the model was last opened from or saved to, null when it has none. */
	public String getFilename() {
		return d_filename;
	}

	/** Makes the model follow the file (none: null), shown in the window title. */
	private void setFilename(File file) {
		String filename = file == null ? null : file.getAbsolutePath();
		// Compared as absolute paths. An unchanged path updates neither the title nor the model's
		// observers.
		if (java.util.Objects.equals(filename, d_filename))
			return;
		d_filename = filename;
		// For example "tunnel.psm - " followed by the full app name.
		getMainFrame().setTitle(file == null ? Version.FULL_APP_NAME : file.getName() + " - " + Version.FULL_APP_NAME);
		// Lets observers of the model react to the new file.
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
			// Save on a model with no file becomes Save As.
			if (d_filename == null)
				saveModelAs();
			else
				saveModel(new File(d_filename));
		});
		JMenuItem saveAs = new JMenuItem(Intl.intl("Save As..."));
		saveAs.addActionListener(e -> saveModelAs());
		file.add(open);
		file.add(save);
		file.add(saveAs);
		// Any model-changed event, such as from New or Open, makes the model follow no file.
		d_mediator.getEvents().addObserver(events -> {
			if (!events.getEvents(PyroMod.class).getChangedObjs(PyroMod.EVT_MODEL_CHANGED).isEmpty())
				setFilename(null);
		});
	}

	private thunderheadeng.gui.guiJFXFileChooser newModelChooser(String title, String name) {
		// Open, Save As and Export FDS all start in the folder last used by any of them.
		return new thunderheadeng.gui.guiJFXFileChooser(name, PyroPrefs.getString(PyroPrefs.OPEN_DIR_PREF), title,
			false, false, false, new javafx.stage.FileChooser.ExtensionFilter[] {MODEL_FILES});
	}

	private void openModel() {
		File file = newModelChooser(Intl.intl("Open Model"), null).showOpenDialog();
		// Null means the chooser was cancelled.
		if (file == null)
			return;
		// The folder is remembered even when the open then fails.
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, file.getParent());
		beginWaitCursor();
		try {
			if (OpenModel.openModel(d_mediator, file, false, new DialogCallbacks())) {
				// Set after the model is replaced, since the model-changed event clears the
				// filename.
				setFilename(file);
				// The camera is reset only on success; a failed open leaves the view and the file
				// as they were.
				d_view3D.resetCurrentCamera();
			}
		} finally {
			// In finally, so the cursor returns even when opening throws.
			endWaitCursor();
		}
	}

	private void saveModelAs() {
		File file = newModelChooser(Intl.intl("Save Model As"),
			d_filename == null ? null : new File(d_filename).getName()).showSaveDialog();
		if (file == null)
			return;
		// Locale.ROOT keeps lowercasing independent of the user's locale. "Model.PSM" stays as is,
		// and "model" becomes "model.psm".
		if (!file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".psm"))
			file = new File(file.getPath() + ".psm");
		// Asked here for the name as finally used, which may differ from the chosen one by the
		// added extension. No cancels the save.
		if (file.exists() && javax.swing.JOptionPane.showConfirmDialog(getMainFrame(),
			String.format(Intl.intl("%s already exists. Replace it?"), file.getName()), Intl.intl("Save Model As"),
			javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION)
			return;
		// Remembered only once the user has committed to the file.
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, file.getParent());
		saveModel(file);
	}

	private void saveModel(File file) {
		beginWaitCursor();
		try {
			OpenModel.saveModel(d_mediator, file, d_view3D.getModelViewFilters(), d_snapSpacing,
				d_view3D.getCurrentSnapper());
			// Reached only when the save succeeded, so a failed save keeps the model's previous
			// file.
			setFilename(file);
		} catch (java.io.IOException e) {
			// Only IOException is shown. Other exceptions pass to the caller after the cursor is
			// restored.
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
			// Kept here and written back with the next save.
			d_snapSpacing = meters;
		}

		@Override
		public void setActiveSnapper(int snapper) {
			d_view3D.setActiveSnapper(snapper);
		}

		@Override
		public void setModelViewFilters(ModelView.ModelViewFilterProps mvProps) {
			d_view3D.setModelViewFilters(mvProps);
		}
	}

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
		// Headless callers get fresh defaults on each call, so changes to them are not kept.
		return getAppOpt().map(EltaBex::getFDSRenderProps).orElseGet(eltabex.io.fds.FDSRenderProps::new);
	}

	/** Whether obstructions may be written as FDS GEOM: the FDS version written reads it. */
	public static boolean isFDSGeomEnabled() {
		// Always true: nothing here turns the GEOM option off.
		return true;
	}

	/**
	 * Writes the model as FDS input to the file, with the CHID of the file's name (FDS names its
	 * results after the CHID, beside the file).
	 *
	 * @param recordRun whether FDS is run on the file: it becomes the input of the model's last run
	 * @return whether the file was written; the user is told why not
	 */
	public boolean writeFDSFile(File file, boolean recordRun, eltabex.io.fds.FDSRenderer.RENDER_ORIGIN origin) {
		eltabex.io.fds.FDSRenderer writer = eltabex.io.fds.FDS.newRenderer(d_mediator, d_fdsRenderProps, origin);
		// FDS names its output after the CHID, so the CHID is made from this file's name.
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
		// Reached only when the file was written; a failed write returned false above.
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
		File file = new thunderheadeng.gui.guiJFXFileChooser(chid + ".fds", PyroPrefs.getString(PyroPrefs.OPEN_DIR_PREF),
			Intl.intl("Export FDS"), false, false, false, new javafx.stage.FileChooser.ExtensionFilter[] {FDS_FILES})
			.showSaveDialog();
		if (file == null)
			return;
		// Same extension and replace handling as Save As.
		if (!file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".fds"))
			file = new File(file.getPath() + ".fds");
		if (file.exists() && javax.swing.JOptionPane.showConfirmDialog(getMainFrame(),
			String.format(Intl.intl("%s already exists. Replace it?"), file.getName()), Intl.intl("Export FDS"),
			javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION)
			return;
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, file.getParent());
		// Export records no run, unlike Run FDS.
		writeFDSFile(file, false, eltabex.io.fds.FDSRenderer.RENDER_ORIGIN.DEFAULT);
	}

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
		// A run needs a model file, because the input and the results go beside it.
		if (getFilename() == null) {
			javax.swing.JOptionPane.showMessageDialog(getMainFrame(), Intl.intl("Save the model before running FDS: "
				+ "its results are kept beside it."), Intl.intl("Run FDS"), javax.swing.JOptionPane.WARNING_MESSAGE);
			return;
		}
		eltabex.io.fds.FDSRenderer.RENDER_ORIGIN origin = mpi ? eltabex.io.fds.FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI
			: eltabex.io.fds.FDSRenderer.RENDER_ORIGIN.RUN_FDS;
		// Cancelling the MPI settings stops the run before the model is checked.
		if (mpi && !eltabex.gui.actions.MPISettings.ask(this))
			return;
		if (!eltabex.gui.actions.FdsIoUtil.validateModel(this, d_mediator, origin))
			return;
		File input = eltabex.gui.actions.FdsIoUtil.getDefaultFDSInputFile(d_mediator, new File(getFilename()),
			null);
		// The CHID folder may not exist yet; mkdirs does nothing when it does.
		input.getParentFile().mkdirs();
		if (!writeFDSFile(input, true, origin))
			return;
		// Zero when not running under MPI.
		int processes = 0;
		if (mpi) {
			long meshes = d_mediator.getRefinementResults().streamLeaves().count();
			// without MPI_PROCESS written, FDS needs a process for each mesh
			boolean perCore = d_fdsRenderProps.getMPIProcessRule() == eltabex.domain.GridProcessUtil.PROC_COUNT.PER_CORE
				&& d_fdsRenderProps.getGridProcessSetting() == eltabex.domain.GridProcessUtil.PREF.BASIC;
			// With 12 meshes on 8 cores, the per-core basic rule gives 8 and any other rule gives
			// 12. A model with no meshes still gets 1.
			processes = (int) Math.max(1, perCore ? Math.min(meshes, Runtime.getRuntime().availableProcessors()) : meshes);
		}
		new eltabex.gui.FDSRunMonitor(input.getName(), input.getPath()).run(d_mediator.getSimParams().getOpenMp(),
			processes);
	}

	/** @return the folder the program is installed in (that of its code), which holds the libraries shipped with it */
	public String getInstallDir() {
		try {
			// The code source is the jar or classes folder. Going through a URI decodes escapes
			// such as %20 in the path.
			return new File(EltaBex.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		} catch (java.net.URISyntaxException e) {
			// Rethrown unchecked, so callers need not handle it.
			throw new IllegalStateException(e);
		}
	}

	/** @return the folder of the user's own program data (the libraries they make), in their home folder */
	public String getAppDataDir() {
		// A ".eltabex" folder in the user's home; it is not created here.
		return new File(System.getProperty("user.home"), ".eltabex").getPath();
	}
}
