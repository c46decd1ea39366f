package eltabex.gui.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javafx.stage.FileChooser;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jscience.physics.units.SI;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.GeomUtil;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.ResultsArchive;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.ReplacePreserveTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetForceWriteTask;
import eltabex.domain.tasks.SortByNameTask;
import eltabex.gui.ConvertCadLinesDlg;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.TimeHistoryPlotDlg;
import eltabex.gui.fds.RestoreResultsDlg;
import eltabex.io.IOUtil;
import eltabex.io.TimeHistoryData;
import eltabex.io.fds.FDSRenderer;
import thunderheadeng.geometry.objs.ICurve;
import thunderheadeng.geometry.objs.WallGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.DecoratedIcon;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.FileFilters;
import thunderheadeng.util.IFilteredCollection;
import thunderheadeng.util.theUtil;

public class Actions {
	/*  Surface context menu actions */
	public final static SetAsDefaultSurfAction SET_DEFAULT_SURFACE_ACTION = new SetAsDefaultSurfAction();

	@SuppressWarnings("unused")
	private static String suggestArchiveName(PyroMod pyMod, String psmFile) {
		String chid = FDSRenderer.getChidUtf8(new File(psmFile).getName(), FDSRenderer.getDefaultScenarioNameForChid(pyMod.getScenarios()));
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based, hence month + 1; e.g. chid "fire" on the fifth of March of
		// a year Y gives "fire_results_Y_03_05".
		String baseName = String.format("%s_results_%d_%02d_%02d", chid, year, month + 1, day);
		String suggestedName = baseName;
		File file = new File(psmFile);
		File dir = file.getParentFile();
		// Appends "_1", "_2", ... until no archive method reports the name as taken in the model's
		// directory.
		for (int id = 1; archiveNameExists(dir, suggestedName);) {
			suggestedName = baseName + "_" + (id++);
		}
		return suggestedName;
	}

	private static boolean archiveNameExists(File dir, String name) {
		// A name counts as taken if any archive method already has an archive of that name, so
		// different methods never collide.
		for (ResultsArchive.IMethod method : ResultsArchive.ALL_METHODS) {
			if (method.exists(dir, name)) return true;
		}
		return false;
	}

	private static class RestoreResultsAction extends guiAction {
		private static final long serialVersionUID = -7446116802125072040L;

		public RestoreResultsAction() {
			super(Intl.intl("Restore FDS Results..."));
		}

		private List<ResultsArchive.Record> getActiveRecords() {
			String filename = EltaBex.getApp().getFilename();
			// An unsaved model has no file and hence no working directory, so there are no
			// archives to list.
			if (filename == null) return Collections.emptyList();

			ResultsArchive archive = EltaBex.getApp().getMediator().getResultsArchive();
			return archive.getActiveArchives(new File(filename).getParentFile());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			app.beginWaitCursor();

			try {
				run();
			} finally {
				app.endWaitCursor();
			}
		}

		private void run() {
			EltaBex app = EltaBex.getApp();

			List<ResultsArchive.Record> recs = getActiveRecords();
			if (recs.isEmpty()) {
				JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(), Intl.intl("There are currently no archived results."), Intl.intl("No Archived Results"), JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Fall back to the default results location when the configured one is missing, so the
			// dialog always opens with an existing default destination.
			File outputDir = Actions.getResultsDir(app);
			if (!outputDir.exists()) {
				outputDir = Actions.getDefaultResultsDir(EltaBex.getApp().getMediator(),
						new File(EltaBex.getApp().getFilename()));
			}

			RestoreResultsDlg dlg = new RestoreResultsDlg(EltaBex.getApp().getActiveFrame());
			dlg.setDefaultDestination(outputDir);
			dlg.load(recs);

			// Only a dialog result of 1 proceeds; any other result cancels without touching the
			// file system.
			if (dlg.doModal() != 1) return;

			outputDir = dlg.getDestinationDir();
			File workingDir = new File(EltaBex.getApp().getFilename()).getParentFile();
			boolean retain = dlg.getRetainArchive();

			ResultsArchive.Record rec = dlg.getSelectedRecord();

			File tempOutputDir = getTempResultsDir(outputDir);

			/*
			 * We restore the archive to a temporary location, then delete the old
			 * results, and finally move the restored files into the output directory.
			 */
			try {
				// Restore into a sibling temp directory first so that a failed restore leaves the
				// existing results untouched; old files are only deleted after the restore call
				// returns without throwing.
				rec.method.restore(workingDir, rec.name, tempOutputDir, retain);

				/* Delete the contents of the output directory, except the temp directory */
				for (File child : IOUtil.listFiles(outputDir)) {
					// The temp directory lives inside the output directory, so it must be skipped
					// here or the freshly restored files would be deleted along with the old
					// results.
					if (child.getName().equals(tempOutputDir.getName())) continue;
					IOUtil.delete(child);
				}

				/* Move temp files to their new, non-hidden location. */
				for (File child : IOUtil.listFiles(tempOutputDir)) {
					File newName = new File(outputDir, child.getName());
					// renameTo stays within the output directory's file system, so each move is a
					// rename rather than a copy; any failure aborts the loop and leaves the
					// remaining files in the temp directory for the cleanup below.
					if (!child.renameTo(newName)) {
						String msg = String.format(Intl.intl("Cannot rename %1$s to %2$s."),
								tempOutputDir.getAbsolutePath(), outputDir.getAbsolutePath());
						throw new IOException(msg);
					}
				}

				/* The temp directory should now be empty, so delete it. */
				IOUtil.delete(tempOutputDir);
			} catch (IOException exc) {
				showRestoreIOException(exc);
				try {
					// Cleanup after a failed restore or move: the temp directory is removed so a
					// partial restore does not linger, but old results deleted before the failure
					// are not brought back.
					if (tempOutputDir.exists()) IOUtil.delete(tempOutputDir);
					return;
				} catch (IOException exc2) {
					exc2.printStackTrace();
					return;
				}
			}

			JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(),
					String.format(Intl.intl("Archive, \"%1$s,\" successfully restored to%n%2$s."), rec.name, outputDir.getAbsolutePath()),
					Intl.intl("Archive Restored"),
					JOptionPane.INFORMATION_MESSAGE);
		}

		private static File getTempResultsDir(File actualResultsDir) {
			File result;
			File parent = actualResultsDir;
			String actualResultsName = actualResultsDir.getName();

			// The temp name is the results directory name prefixed with "~", created inside that
			// directory; e.g. for "results" it tries "~results", then "~results_1", "~results_2"
			// until an unused name is found.
			result = new File(parent, "~" + actualResultsName);
			for (int ix = 1; result.exists(); ix++) {
				result = new File(parent, "~" + actualResultsName + "_" + ix);
			}

			return result;
		}
	}

	private static class ResultsPreviewAction extends guiAction implements Runnable {
		private static final long serialVersionUID = -8495001270655031766L;
		private static final ImageIcon ICON = null;

		public ResultsPreviewAction() {
			super(Intl.intl("Preview Model in Results") + "...", ICON);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			(new Thread(this)).start();
		}

		@Override
		public void run() {
			EltaBex app = (EltaBex)Application.getApp();
			PyroMod pyMod = app.getMediator();

			// Updates are paused while the start and stop times are temporarily set to zero, so
			// the rest of the model does not react to the transient values; every exit path below
			// calls resumeUpdates.
			pyMod.pauseUpdates(false);
			UnitDouble startTime = pyMod.getSimParams().getTime().getStartTime();
			// Writing a zero-length run lets the preview show the model geometry without
			// simulating anything.
			pyMod.getSimParams().getTime().setStartTime(new UnitDouble(0.0, SI.SECOND));
			UnitDouble stopTime = pyMod.getSimParams().getTime().getStopTime();
			pyMod.getSimParams().getTime().setStopTime(new UnitDouble(0.0, SI.SECOND));

			File tempFile = null;
			try {
				tempFile = File.createTempFile("eltabex", ".data");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(Application.getApp().getMainFrame(), Intl.intl("An error occurred trying to create a temporary file."),
						Intl.intl("Temporary File Error"), JOptionPane.ERROR_MESSAGE);
				pyMod.resumeUpdates();
				return;
			}

			boolean written = app.writeFDSFile(tempFile, false, FDSRenderer.RENDER_ORIGIN.DEFAULT);

			// The original times are restored whether or not the write succeeded, before updates
			// resume.
			pyMod.getSimParams().getTime().setStartTime(startTime);
			pyMod.getSimParams().getTime().setStopTime(stopTime);
			pyMod.resumeUpdates();

			if (written) {
				FDSRunMonitor runner = new FDSRunMonitor(Intl.intl("Preview") + " - " + tempFile.getName(), tempFile.getAbsolutePath());
				runner.previewResults(pyMod.getSimParams().getOpenMp());
			}
		}
	}

	private static class SortAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = -3609795906592900294L;
		private static final ImageIcon ICON = Actions.createIcon("eltabex/icons/sorttree.gif");

		public SortAction() {
			super(Intl.intl("Sort by Name"), ICON);
			putValue(SHORT_DESCRIPTION, Intl.intl("Sort by Name"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
			Set<Composite> groups = mediator.getSelectionModel().getSelected(Composite.class);

			Task task = () -> {
				try (UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("Sort by Name"))) {
					for (Composite group : groups) {
						SortByNameTask.sortByName(undo, group);
					}
				}
			};

			mediator.getTaskManager().exec(task);
		}
	}

	private static class TimeHistoryResultsAction extends ViewResultsAction {
		private static final long serialVersionUID = 3455292903861794750L;
		private final int d_fileIx;

		public TimeHistoryResultsAction(String name, Icon icon, int fileIx) {
			super(name, new DecoratedIcon(
					PyroGuiUtil.loadEltaBexIcon("results2D16.gif"),
					icon,
					3));
			d_fileIx = fileIx;
		}

		@Override
		protected File getResultsFile(EltaBex app) {
			File[] files = Actions.getFDSFiles(app);
			// d_fileIx indexes the array returned by getFDSFiles; a null array means there is no
			// results file and yields null.
			if (files != null) return files[d_fileIx];
			return null;
		}

		@Override
		protected void showResults(File csvFile) {
			JFrame frm = EltaBex.getApp().getActiveFrame();
			try {
				TimeHistoryData data = new TimeHistoryData(csvFile);
				TimeHistoryPlotDlg dlg = new TimeHistoryPlotDlg(frm, data);
				dlg.setVisible(true);
			} catch (Throwable t) {
				guiUtil.showError(frm,
						Intl.intl("CSV Error"),
						String.format(Intl.intl("Error Reading %s"), csvFile.getName()),
						t);
			}
		}
	}

	private static class TCPlotsAction extends guiAction {
		private static final long serialVersionUID = 2337901439261898105L;
		private static final ImageIcon ICON = Actions.createIcon("eltabex/icons/results2D16.gif");

		public TCPlotsAction() {
			super(Intl.intl("View Time History Results") + "...", ICON);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			JFrame frm = app.getMainFrame();
			File[] fdsFiles = Actions.getFDSFiles(app);
			// Index 3 of the FDS file array is used as the default CSV offered in the chooser;
			// when no files exist the chooser falls back to the last opened directory.
			File defFile = fdsFiles == null ? null : fdsFiles[3];

			guiJFXFileChooser chooser = new guiJFXFileChooser(
					defFile != null ? defFile.getName() : null,
					defFile != null ? defFile.getAbsolutePath() : (String) PyroPrefs.get(PyroPrefs.OPEN_DIR_PREF),
					null, false, false, false, new FileChooser.ExtensionFilter[] { FileFilters.EXT_FILTER_CSV });

			File f = chooser.showOpenDialog();
			if (f == null) return;
			// The chosen file's directory is remembered so the next chooser opens there.
			PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, f.getParent());

			try {
				TimeHistoryData data = new TimeHistoryData(f);
				TimeHistoryPlotDlg dlg = new TimeHistoryPlotDlg(frm, data);
				dlg.setVisible(true);
			} catch (Throwable t) {
				guiUtil.showError(frm,
						Intl.intl("CSV Error"),
						String.format(Intl.intl("Error Reading %s"), f.getName()),
						t);
			}
		}
	}

	private static class ExtrudeLinesAction extends guiAction {
		private static final long serialVersionUID = -4524190554003085090L;

		public ExtrudeLinesAction() {
			super(Intl.intl("Convert CAD lines into Walls"));
			putValue(SHORT_DESCRIPTION, Intl.intl("Convert CAD lines into walls by extruding up."));
		}

		private Collection<GenericGeomSrc> getObjects() {
			return EltaBex.getApp().getMediator().getSelectionModel().flattenSel(GenericGeomSrc.class, new Predicate<GenericGeomSrc>() {
				@Override
				public boolean test(GenericGeomSrc o) {
					// Only objects whose primitives of kind 2 are non-empty and equal in count to
					// primitives of kind 7 qualify; objects with no primitives of kind 2 are
					// excluded.
					int lcount = o.getGeom().getNumPrims(2);
					return lcount != 0 && lcount == o.getGeom().getNumPrims(7);
				}
			});
		}

		@Override
		public void updateEnabled() {
			setEnabled(!getObjects().isEmpty());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Collection<GenericGeomSrc> lobjs = getObjects();
			if (lobjs.isEmpty()) return;

			ConvertCadLinesDlg dlg = new ConvertCadLinesDlg(EltaBex.getApp().getMainFrame());
			if (dlg.doModal() != 1) return;

			PyroMod domain = EltaBex.getApp().getMediator();

			// Both dimensions are converted to metres, the unit WallGeom is built with here.
			double thickness = dlg.getWallThickness().get(SI.METER);
			double height = dlg.getWallHeight().get(SI.METER);
			WallGeom.Alignment alignment = WallGeom.Alignment.CENTER;
			Surface[] surf = { domain.getDefaultSurface() };

			List<GenericGeomSrc> removeObjs = new ArrayList<>(lobjs.size());
			List<Obstruction> newObjs = new ArrayList<>(lobjs.size());

			for (GenericGeomSrc lobj : lobjs) {
				IGeomNode geom = lobj.getGeom();
				IPropsSrc oldProps = lobj.getDisplayProps();
				List<ICurve> curves = thunderheadeng.geometry.objs.GeomUtil.explode(geom.flatten().getLocalGeom(),
						new Class[] { ICurve.class });

				List<WallGeom> wallGeoms = new ArrayList<>(curves.size());
				List<Color> newColors = new ArrayList<>();

				for (int m = 0; m < curves.size(); ++m) {
					// Display properties are indexed by curve position, so the m-th curve takes
					// the m-th property entry's colour.
					IPrimProps pprops = oldProps.get(m);
					ICurve curve = curves.get(m);
					WallGeom wgeom = new WallGeom(curve, alignment, thickness, height, 0);

					wallGeoms.add(wgeom);
					// Each wall can produce several primitives, and the colour list needs one
					// entry per primitive, all with the source curve's colour.
					for (int i = 0; i < wgeom.getNumPrims(7); ++i) {
						newColors.add(pprops.getColor());
					}
				}

				geom = GeomNodeUtil.newNode(thunderheadeng.geometry.objs.GeomUtil.group(wallGeoms));
				Obstruction obst = new Obstruction(lobj.getName(), geom, surf);
				// The per-primitive colour array is passed through optimize before being set on
				// the obstruction.
				obst.setColors(GeomUtil.optimize(theUtil.toArray(newColors, Color.class)));

				removeObjs.add(lobj);
				newObjs.add(obst);
			}

			// All replacements and the new selection happen in a single undo session, so one undo
			// restores the original line objects.
			Task task = () -> {
				try (UndoFramework.UndoSession undo = domain.undoStack().begin(Intl.intl("Convert Lines to Walls"))) {
					// Removed and new objects are matched by list position: removeObjs and newObjs
					// are always filled together in the same loop.
					ReplacePreserveTask.replace(undo, removeObjs, newObjs);
					SelectTask.select(undo, domain, newObjs);
				}
			};

			domain.getTaskManager().exec(task);
		}
	}

	private static class SetReactionAction extends guiAction {
		private static final long serialVersionUID = -440688445518228251L;

		public SetReactionAction() {
			super(Intl.intl("Set as Active Reaction"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod pyMod = EltaBex.getApp().getMediator();
			Collection<Reaction> selReacs = pyMod.getSelectionModel().getSelected(Reaction.class);
			// Exactly one reaction must be selected; any other selection count does nothing.
			if (selReacs.size() != 1) return;

			Task task = () -> {
				try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(Intl.intl("Set Active Reaction"))) {
					pyMod.getReactions().taskSetActiveReaction(undo, selReacs.iterator().next());
				}
			};
			pyMod.getTaskManager().exec(task);
		}
	}

	private static class SetBackgroundSpecAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = 1L;

		public SetBackgroundSpecAction() {
			super(Intl.intl("Set as Background Species"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod pyMod = EltaBex.getApp().getMediator();
			Collection<ExSpec> selSpecs = pyMod.getSelectionModel().getSelected(ExSpec.class);
			if (selSpecs.size() != 1) return;

			Task task = () -> {
				try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(Intl.intl("Set Background Species"))) {
					pyMod.getExSpecList().taskSetBackgroundSpecies(undo, selSpecs.iterator().next());
				}
			};
			pyMod.getTaskManager().exec(task);
		}
	}

	private static class ClearBackgroundSpecAction extends guiAction {
		private static final long serialVersionUID = 1L;

		public ClearBackgroundSpecAction() {
			super(Intl.intl("Set Species as Non-Background"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod pyMod = EltaBex.getApp().getMediator();
			Task task = () -> {
				try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(getName())) {
					// Passing null clears the background species instead of choosing another one.
					pyMod.getExSpecList().taskSetBackgroundSpecies(undo, null);
				}
			};
			pyMod.getTaskManager().exec(task);
		}
	}

	private static class SetAsDefaultSurfAction extends guiAction {
		private static final long serialVersionUID = 7406551533016012983L;

		public SetAsDefaultSurfAction() {
			super(Intl.intl("Set as the Default Surface"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod pyMod = EltaBex.getApp().getMediator();
			SimParams.Misc misc = pyMod.getSimParams().getMisc();
			Collection<Surface> selSurfs = pyMod.getSelectionModel().getSelected(Surface.class);

			// Requires exactly one selected surface; the surface is captured now so the task does
			// not depend on the selection at run time.
			if (selSurfs.size() != 1) return;
			final Surface selSurf = selSurfs.iterator().next();

			Task task = () -> {
				try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(Intl.intl("Set Default Surface"))) {
					misc.taskSetSurfDefault(undo, selSurf);
				}
			};
			pyMod.getTaskManager().exec(task);
		}

		public void updateState(PyroMod pyroMod) {
			IFilteredCollection<? extends Surface> surfs = pyroMod.getSelectionModel().getSelected(Surface.class);
			// Enabled only for a single, exclusively selected surface that may serve as default
			// and is not already the default.
			SET_DEFAULT_SURFACE_ACTION.setEnabled(surfs.isExclusive()
					&& surfs.size() == 1
					&& surfs.iterator().next().isValidDefault()
					&& surfs.iterator().next() != pyroMod.getSimParams().getMisc().getSurfDefault());
		}
	}

	private abstract static class AForceToWriteAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = 5798507937509893201L;

		public AForceToWriteAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			PyroMod mod = app.getMediator();
			// The wait cursor is always ended after exec returns; an exception from exec would
			// skip that call, since no finally block is used.
			app.beginWaitCursor();
			Collection<NamedPyroObject> sel = getSelection(mod);
			// The selection is copied to an array before the task is queued, so later selection
			// changes do not affect which objects are updated.
			NamedPyroObject[] objs = new NamedPyroObject[sel.size()];
			sel.toArray(objs);

			Task task = () -> {
				try (UndoFramework.UndoSession undo = mod.undoStack().begin(Intl.intl("Set Force Write"))) {
					SetForceWriteTask.setForceWrite(undo, getEnabled(), objs);
				}
			};
			mod.getTaskManager().exec(task);
			app.endWaitCursor();
		}

		private Collection<NamedPyroObject> getSelection(PyroMod mod) {
			return mod.getSelectionModel().getSelected(NamedPyroObject.class);
		}

		/**
		 * The force-write value this action applies: true for enable, false for disable.
		 */
		abstract boolean getEnabled();

		public void updateState(PyroMod mod) {
			boolean shouldEnable = false;
			Collection<NamedPyroObject> selObjs = getSelection(mod);

			for (NamedPyroObject obj : selObjs) {
				// Enabled if at least one selected object would actually change; objects already
				// in the target state, predefined surfaces, AFDSObject instances and composites
				// are ignored.
				if (obj.isForceWrite() == getEnabled()) continue;

				if (obj instanceof Surface && ((Surface)obj).isPredefined()) {
					continue;
				} else if (obj instanceof AFDSObject) {
					continue;
				} else if (obj instanceof Composite) {
					continue;
				}

				shouldEnable = true;
				break;
			}

			setEnabled(shouldEnable);
		}
	}

	private static class EnableForceToWriteAction extends AForceToWriteAction {
		private static final long serialVersionUID = 2883115053592738359L;

		public EnableForceToWriteAction() {
			super(Intl.intl("Enable Always Write"));
		}

		@Override
		boolean getEnabled() {
			return true;
		}
	}

	private static class DisableForceToWriteAction extends AForceToWriteAction {
		private static final long serialVersionUID = 7970169758889109186L;

		public DisableForceToWriteAction() {
			super(Intl.intl("Disable Always Write"));
		}

		@Override
		boolean getEnabled() {
			return false;
		}
	}
}
