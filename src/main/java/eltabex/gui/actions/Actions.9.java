package eltabex.gui.actions;
import static java.lang.String.format;
import static eltabex.Intl.intl;
import static eltabex.gui.PyroGuiUtil.loadEltaBexIcon;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.FileChooser.ExtensionFilter;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import org.jscience.physics.units.Unit;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.FDSRun;
import eltabex.domain.Grid;
import eltabex.domain.GridMergeUtil;
import eltabex.domain.GridUtil;
import eltabex.domain.ResultsArchive;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.IHvacObject;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.VolumeSlice;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.AddGridBoundaryVentsTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.view.SectionBox;
import eltabex.gui.CancelledException;
import eltabex.gui.ExSpecManagerDlg;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.HvacManagerDlg;
import eltabex.gui.devices.SmokeLinkModelMgrDlg;
import eltabex.gui.fds.ArchiveResultsDlg;
import eltabex.gui.output.BoundariesDlg;
import eltabex.gui.output.HvacOutputDlg;
import eltabex.gui.output.IsofDialog;
import eltabex.gui.output.Plot3dDlg;
import eltabex.gui.output.ProfListDlg;
import eltabex.gui.output.Slcf3dDialog;
import eltabex.gui.output.SlcfDialog;
import eltabex.gui.particle.ParticleManagerDlg;
import eltabex.gui.view.SectionBoxDlg;
import eltabex.io.IOUtil;
import eltabex.io.fds.EnabledFilter;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.io.TeciLogging;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.Pair;

public class Actions {
//{{{ Constants

    /**
    * Log target.
    */
    private static final Logger LOGGER = Logger.getLogger(Actions.class.getName());


//}}}
//{{{ Actions
//{{{ component-sensitive actions


//{{{ Boundary actions

    //{{{ OpenGridsAction

    private static class OpenGridsAction extends ComponentSensitiveAction {
    //{{{ Constants
        private static final long serialVersionUID = 1449682465607102043L;
        private static final ImageIcon ICON = createIcon("eltabex/icons/boundary16.gif");
    //}}}
    //{{{ Inherited methods

        public OpenGridsAction() {
            super(intl("Open Mesh Boundaries"), ICON);

            putValue(SHORT_DESCRIPTION, intl("Create open boundary vents for the selected, enabled meshes"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod mediator = EltaBex.getApp().getMediator();

            // Only selected meshes that are enabled get vents. The boundary map below is still
            // built from every enabled mesh, so faces shared with an unselected enabled mesh are
            // judged against it.
            Collection<? extends Grid> grids = mediator.getSelectionModel()
                .flattenSel(Grid.class, new EnabledFilter());
            if (grids.isEmpty()) {
                return;
            }

            Surface s = mediator.getSurfaceMgr().get(PredefSurf.OPEN);
            // If the predefined OPEN surface is missing, the assert fails when assertions are
            // enabled. With assertions off, the action returns quietly and does nothing.
            assert s != null;
            if (s == null) {
                return;
            }

            Map<Grid, GridMergeUtil.BoundaryInfo> gridBoundaries =
                GridMergeUtil.mergeGrids(
                    mediator.getGridManager().flatten(Grid.class,
                        new EnabledFilter()),
                    Collections.emptyList()).faces;

            List<Pair<Grid, List<Vent>>> gridVents =
                GridUtil.constructVents(
                    grids, gridBoundaries, s, GridUtil.GridFace.values());
            if (gridVents.isEmpty()) {
                return;
            }

            // The vents are gathered outside the task so the same objects that the task adds can
            // be selected right after they are added.
            final List<Vent> newVents = new ArrayList<Vent>();
            for (Pair<Grid, List<Vent>> pair : gridVents) {
                newVents.addAll(pair.v2);
            }

            Task task = () -> {
                // Adding the vents and selecting them share one undo session, so a single undo
                // removes both.
                try (UndoFramework.UndoSession undo = mediator.undoStack().begin(intl("Add Vents"))) {
                    AddGridBoundaryVentsTask.addGridBoundaryVents(undo, mediator, gridVents);
                    // Now select vents so that it is easier to edit them.
                    SelectTask.select(undo, mediator, newVents);
                }
            };
            mediator.getTaskManager().exec(task);
        }
    //}}}
    }

    //}}}

//}}}
//{{{ Output actions

    //{{{ BoundaryQuantityAction

    private static class BoundaryQuantityAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = -2048961257887920858L;
    //}}}
    //{{{ Constructor
        public BoundaryQuantityAction() {
            super(intl("Boundary Quantities") + "...");
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent evt) {
            JFrame mainFrame = Application.getApp().getMainFrame();
            PyroMod model = EltaBex.getApp().getMediator();
            final BoundariesDlg bndfDlg = new BoundariesDlg(mainFrame, model);
            // A return value of 1 from doModal is treated as acceptance. Only then are the values
            // saved, inside an undo session run by the task manager. Any other result discards the
            // edits.
            if (bndfDlg.doModal() == 1) {
                Task task = () -> {
                    try (UndoFramework.UndoSession undo = model.undoStack().begin(intl("Edit Boundary Quantities"))) {
                            bndfDlg.taskSaveValues(undo);
                        }
                };
                model.getTaskManager().exec(task);
            }
        }
    //}}}
    }
    //}}}
    //{{{ Plot3dAction

    private static class Plot3DAction extends guiAction {
        private static final long serialVersionUID = 2213082634444477130L;
        //{{{ Constructor
        public Plot3DAction() {
            super(intl("Plot3D Data...") , createIcon("eltabex/icons/results2D16.gif"));
            }
        //}}}
        //{{{ Inherited methods
            @Override // guiAction
            public void actionPerformed(ActionEvent evt) {
                JFrame mainFrame = Application.getApp().getMainFrame();
                PyroMod model = EltaBex.getApp().getMediator();
                final Plot3dDlg pl3DDialog = new Plot3dDlg(
                                mainFrame,
                                intl("Plot3D Data"),
                                model.getPlot3d(), 5,
                                PyroPrefs.LastPl3dDlgSizeX, PyroPrefs.LastPl3dDlgSizeY
                );
                if (pl3DDialog.doModal() == 1) {
                    Task task = () -> {
                        try (UndoFramework.UndoSession undo = model.undoStack().begin(intl("Edit Plot3D Output"))) {
                                pl3DDialog.taskSaveValues(undo);
                            }
                    };
                    model.getTaskManager().exec(task);
                }
            }
        //}}}
    }
    //}}}
    //{{{ HVACOutputAction

    private static class HVACOutputAction extends guiAction {
        private static final long serialVersionUID = 1L;
        //{{{ Constructor
        public HVACOutputAction() {
            super(intl("HVAC Output...") , createIcon("eltabex/icons/hvac_fan16.png"));
            }
        //}}}
        //{{{ Inherited methods
            @Override // guiAction
            public void actionPerformed(ActionEvent evt) {
                JFrame mainFrame = Application.getApp().getMainFrame();
                PyroMod model = EltaBex.getApp().getMediator();
                final HvacOutputDlg hvacOutputDlg = new HvacOutputDlg(
                                model,
                                mainFrame,
                                intl("HVAC Output"),
                                model.getHvacNodeOutput(), model.getHvacDuctOutput(), 20,
                                20,
                                PyroPrefs.LastPl3dDlgSizeX, PyroPrefs.LastPl3dDlgSizeY
                );
                if (hvacOutputDlg.doModal() == 1) {
                    Task task = () -> {
                        try (UndoFramework.UndoSession undo = model.undoStack().begin(intl("Edit HVAC Output"))) {
                                hvacOutputDlg.taskSaveValues(undo);
                            }
                    };
                    model.getTaskManager().exec(task);
                }
            }
        //}}}
    }
    //}}}
    //{{{ IsosurfaceAction

    private static class IsosurfaceAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = -4828198042434923247L;
    //}}}
    //{{{ Constructor
        public IsosurfaceAction() {
            super(intl("Isosurfaces") + "...");
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            IsofDialog isof = new IsofDialog(Application.getApp().getMainFrame());
            isof.doModal();
        }
    //}}}
    }
    //}}}
    //{{{ Slice3DAction

    private static class Slice3DAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = -3237070857767239656L;
    //}}}
    //{{{ Constructor
        public Slice3DAction() {
            super(intl("3D Slices") + "...", createIcon("eltabex/icons/slices3d.png") );
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            Actions.doEdit3DSlices(Collections.<VolumeSlice>emptyList());
        }
    //}}}
    }
    //}}}
    //{{{ doEdit3DSlices

    private static void doEdit3DSlices(Collection<? extends VolumeSlice> slices) {
        Slcf3dDialog dialog = new Slcf3dDialog(Application.getApp().getMainFrame());
        dialog.setInitialSel(slices);
        dialog.doModal();
    }


    //}}}
    //{{{ SliceAction

    private static class SliceAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = -8590951427978755498L;
    //}}}
    //{{{ Constructor
        public SliceAction() {
            super(intl("2D Slices") + "...", createIcon("eltabex/icons/slices16.png"));
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            Actions.doEditSlices(Collections.<PlanarSlice>emptyList());
        }
    //}}}
    }
    //}}}
    //{{{ doEditSlices

    private static void doEditSlices(Collection<? extends PlanarSlice> slices) {
        SlcfDialog slcf = new SlcfDialog(Application.getApp().getMainFrame());

        slcf.setInitialSel(slices);
        slcf.doModal();
    }


    //}}}

    //}}}


    private static void doEditHvac(Collection<? extends IHvacObject> hvacs) {
    //{{{ Implementation

        EltaBex pySim = (EltaBex) Application.getApp();
        PyroMod pyMod = pySim.getMediator();

        final HvacManagerDlg dlg = new HvacManagerDlg(
            pySim.getMainFrame(), pyMod, pySim.getUnitSystem());

        // The first element of the collection, if there is one, becomes the initial selection. The
        // other elements are ignored, and an empty collection means no preselection.
        IHvacObject init = !hvacs.isEmpty() ? hvacs.iterator().next() : null;
        dlg.init(pyMod.getHvacList(), init);
        dlg.doModal();

    //}}}
    }

    private static void doEditSectionBoxes(Collection<? extends SectionBox> boxes) {
    //{{{ Implementation
        EltaBex pySim = (EltaBex) Application.getApp();
        PyroMod pyMod = pySim.getMediator();

        final SectionBoxDlg dlg = new SectionBoxDlg(
            pySim.getMainFrame(), boxes);

        if (dlg.doModal() == 1) {
            Task task = () -> {
                try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(intl("Edit Section Box"))) {
                            // The boxes passed in are handed to the dialog and also to taskSave,
                            // so the save applies to that same collection.
                            dlg.taskSave(undo, boxes);
                        }
            };
            pyMod.getTaskManager().exec(task);
        }

    //}}}
    }


//}}}
//{{{ Objects actions

    //{{{ ParticleAction

    private static class ParticleAction extends guiAction {
    private static final ImageIcon ICON = createIcon("eltabex/icons/particles16.gif");
    //{{{ Constants
        private static final long serialVersionUID = -3975184438299663937L;
    //}}}
    //{{{ Constructor
        public ParticleAction() {
            super(intl("Edit Particles") + "...", ICON);
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            // A null argument opens the particle manager with no default selection.
            Actions.doEditParticles(null);
        }
    //}}}
    }
    //}}}
    //{{{ doEditParticles

    public static void doEditParticles(Particle defSel) {
    //{{{ Implementation
        EltaBex pySim = EltaBex.getApp();
        PyroMod pyMod = pySim.getMediator();

        final ParticleManagerDlg dlg = new ParticleManagerDlg(pySim.getMainFrame());
        dlg.init(pyMod.getPartList(), defSel);
        dlg.doModal();
    //}}}
    }


    //}}}
    //{{{ editSmokeLinkModels

    public static void editSmokeLinkModels(SmokeLinkModel defaultSel) {
    //{{{ Implementation
        EltaBex pySim = EltaBex.getApp();
        JFrame frm = pySim.getMainFrame();
        PyroMod pyMod = pySim.getMediator();

        final SmokeLinkModelMgrDlg dlg = new SmokeLinkModelMgrDlg(frm);
        dlg.init(pyMod.getSmokeLinkModels(), defaultSel);
        dlg.doModal();
    //}}}
    }

    
//}}}
//{{{ Species actions


    //{{{ ExSpecListAction

    private static class ExSpecListAction extends guiAction {
        //{{{ Constants
        private static final long serialVersionUID = 7833174983211536934L;
        private static final ImageIcon ICON
            = loadEltaBexIcon("molecule16.png");
        //}}}
        //{{{ Constructor
        public ExSpecListAction() {
            super(intl("Edit Species") + "...", ICON);
        }
        //}}}
        //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(final ActionEvent evt) {
            Actions.doEditSpecies(null);
        }
        //}}}
    }
    //}}}
    //{{{ ExSpecListDlg 
    /**
     * Species dialog code.
     * @param defaultSel Species selected by default. May be null.
     */
    public static void doEditSpecies(ExSpec defaultSel) {
    //{{{ Implementation
        EltaBex pySim = (EltaBex) Application.getApp();
        JFrame frm = pySim.getMainFrame();
        PyroMod pyMod = pySim.getMediator();

        ExSpecList exSpecList = pyMod.getExSpecList();
        final ExSpecManagerDlg dlg = new ExSpecManagerDlg(frm);
        dlg.init(exSpecList, defaultSel);
        dlg.doModal();
    //}}}
    }
    //}}}
    //{{{ isValidSpecies 
    /**
     * Return true if the specified species is in the mediator's species list or is a
     *  predefined species.
     */
    public static boolean isValidSpecies(ExSpec spec) {
    //{{{ Implementation
        if (spec == null) {
            return false;
        }
        ExSpecList specList = ((EltaBex) Application.getApp()).getMediator().getExSpecList();
        if (specList.get(spec.getName()) != null) {
            return true;
        }
        if (ExSpecList.isPredefinedSpecies(spec.getName())) {
            return true;
        }
        return false;
    //}}}
    }
    //}}}

    //}}}
//{{{ Devices actions

    private static class SmodLinkModelsAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = -8587146107133497882L;
    //}}}
    //{{{ Constructor
        public SmodLinkModelsAction() {
            super(intl("Edit Smoke Detector Models") + "...");
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            editSmokeLinkModels(null);
        }
    //}}}
    }

//}}}
//{{{ Misc actions

    //{{{ ProfListAction

    private static class ProfListAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = -7698826729950460193L;
    //}}}
    //{{{ Constructor
        public ProfListAction() {
            // The ampersand appears to mark a mnemonic inside the localized text.
            super(intl("Edit Solid &Profiles..."));
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            EltaBex pySim = (EltaBex) Application.getApp();
            JFrame frm = pySim.getMainFrame();

            PyroMod pyMod = pySim.getMediator();
            final ProfList profList = pyMod.getProfList();

            final Unit uLen = pySim.getUnitSystem().getLengthUnit();

            final ProfListDlg dlg = new ProfListDlg(frm, uLen);
            dlg.init(profList);
            if (dlg.doModal() == 1) {
                Task task = () -> {
                    try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(intl("Edit Solid Profiles"))) {
                            dlg.taskSaveTo(undo, pyMod, profList);
                        }
                };
                pyMod.getTaskManager().exec(task);
            }
        }
    //}}}
    }


    //}}}

//}}}
//}}}
//{{{ Construction

//{{{ Results

    /**
    * Return the directory containing the results.
    * @return A File object representing the directory, or null if none could be
    *   found.
    */
    public static File getResultsDir(EltaBex app) {
        File fdsFile = getFDSFile(app);
        // Null when no input file can be resolved. Otherwise this is the directory that holds the
        // input file.
        return fdsFile == null ? null : fdsFile.getParentFile();
    }

  
    /**
    * Get abstraction representings the .fds file for the app.
    * @return A File object representing the .fds file for the app, or null if it
    *   could not be found.
    */
    public static File getFDSFile(EltaBex app) {
        PyroMod pyMod = app.getMediator();
        FDSRun lastRun = pyMod.getLastFDSRun();
        
        // A path recorded by the last run takes precedence. Otherwise the default input file is
        // derived from the saved project file, and an unsaved project yields null. The code
        // dereferences lastRun without a check, so getLastFDSRun must not return null here.
        if (lastRun.fdsFilepath != null) {
            return new File(lastRun.fdsFilepath);
        } else
        if (app.getFilename() != null) {
            File pyroFile = new File(app.getFilename());
            return FdsIoUtil.getDefaultFDSInputFile(pyMod, pyroFile, null);
        } else {
            return null;
        }
    }


    public static File[] getFDSFiles(EltaBex app) {
        File fdsFile = getFDSFile(app);
        if (fdsFile == null) {
            // Null is passed through, not an empty array. Callers test for null before they index
            // the result.
            return null;
        }
        return FdsIoUtil.getFDSFiles(fdsFile);
    }
    
    
    /**
    * Return the default location of the results folder, given the EltaBex file.
    */
    private static File getDefaultResultsDir(PyroMod pyMod, File eltabexFile) {
        // This assumes getDefaultFDSInputFile returns a non-null file for the given project file.
        return FdsIoUtil.getDefaultFDSInputFile(pyMod, eltabexFile, null).getParentFile();
    }
    

//{{{ ViewResultsActions


    //{{{ abstract class ViewResultsAction 

    private static abstract class ViewResultsAction extends guiAction implements IEventObserver {
    //{{{ Constants
        private static final long serialVersionUID = -2275722072265128579L;
    //}}}
    //{{{ Constructor 

        public ViewResultsAction(String name, javax.swing.Icon icon) {
            super(name, icon);
            putValue(SHORT_DESCRIPTION, getName());
        
            // A filename change alters where the results file is looked up, so the enabled state
            // is refreshed at once instead of waiting for the next timer tick.
            EltaBex.getApp().getMediator().getEvents().addObserver(this);
        
            // The action is enabled only when the results file both resolves and exists on disk.
            // The same check is repeated in actionPerformed because the file can disappear between
            // a poll and the click.
            setEnabledUpdator(() -> {
                File resultsFile = getResultsFile(EltaBex.getApp());
                return resultsFile != null && resultsFile.exists();
            });
        
            // Poll periodically so the enabled state follows the results file.
            ActionListener updator = e -> updateEnabled();
            // Every instance starts its own timer at 2000 ms and never stops it. Coalescing
            // collapses ticks that queue up while the event thread is busy into a single
            // updateEnabled call.
            Timer timer = new Timer(2000, updator);
            timer.setCoalesce(true);
            timer.start();
        }

    //}}}
    //{{{ Overrideable methods 

        /**
        * Return the results file to show.
        *
        * Checks for existence of file will be done by caller.
        *
        * @return A File object, or null if no such file can be reasonably identified.
        */
        protected abstract File getResultsFile(EltaBex app);

        /**
        * Show the given results file.
        */
        protected abstract void showResults(File file);

    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            EltaBex app = EltaBex.getApp();
            File resultsFile = getResultsFile(app);
            if (resultsFile != null && resultsFile.exists()) {
                showResults(resultsFile);
            } else {
                String msg = (resultsFile == null)
                        ? intl("Results do not exist.")
                        : format(intl("Cannot find %s."), resultsFile.getAbsolutePath());

                JOptionPane.showMessageDialog(
                    EltaBex.getApp().getActiveFrame(),
                    msg,
                    intl("Missing Results"),
                    JOptionPane.WARNING_MESSAGE
                );
            }
        }
    //}}}
    //{{{ IEventObserver methods 

        @Override
        public void update(Events events) {
            // Only filename-change events from the model re-evaluate the enabled state. Other
            // changes are picked up by the periodic poll.
            if (events.getEvents(PyroMod.class).hasChangedObjs(PyroMod.EVT_FILENAME_CHANGED)) {
                updateEnabled();
            }
        }

    //}}}
    }

    //}}}
    //{{{ Results3dAction

    private static class Results3dAction extends ViewResultsAction {
    //{{{ Inherited methods
        private static final long serialVersionUID = 6453125073690686274L;
        public Results3dAction() {
            super(intl("View Results"), loadEltaBexIcon("EltaBexResults16.png"));
        }
    //}}}
    //{{{ ViewResultsAction methods 

        @Override
        protected File getResultsFile(EltaBex app) {
            File[] fdsFiles = getFDSFiles(app);
            if (fdsFiles != null) {
                // Index 2 of the array from getFDSFiles is taken as the results file to open. The
                // same index supplies the default file in RunResultsAction, so both actions must
                // change together if that array's order changes.
                return fdsFiles[2];
            }
            return null;
        }
    
        @Override
        protected void showResults(final File file) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    runResults(file);
                }
            };
            // The results viewer is launched on its own thread so the event thread stays
            // responsive while it starts.
            new Thread(r).start();
        }
    
        private void runResults(File file) {
            FDSRunMonitor.showResults(FDSRunMonitor.ResultsApp.RESULTS, null, file);
        }

    //}}}

    }
    //}}}
    //{{{ RunResultsAction

    private static class RunResultsAction extends guiAction implements Runnable {
    //{{{ Constants
        private static final long serialVersionUID = 3775970234632272022L;
    //}}}
    //{{{  Locals 
        private final Consumer<File> d_run;
        private final ExtensionFilter[] d_filters;

        /**
        * The temp file is used to pass the File chosen on the action thread to the run
        * thread.
        */
        private volatile File d_tempFile;
    //}}}
    //{{{ Constructor
        public RunResultsAction(String actionName, javax.swing.Icon icon,
                Consumer<File> run, ExtensionFilter... filters) {
            super(actionName, icon);
            d_run = run;
            d_filters = filters;
        }
    //}}}
    //{{{ actionPerformed 
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            EltaBex app = EltaBex.getApp();
            File[] fdsFiles = getFDSFiles(app);
            // Index 2 of getFDSFiles is also the default here. It is used only to pre-fill the
            // chooser's name and directory; without it the chooser opens in the last directory
            // saved in the preferences.
            File defFile = (fdsFiles == null) ? null : fdsFiles[2];
            
            guiJFXFileChooser chooser = new guiJFXFileChooser(
                (defFile != null) ? defFile.getName() : null,
                (defFile != null) ? defFile.getAbsolutePath() : (String) PyroPrefs.get(PyroPrefs.OPEN_DIR_PREF),
                null, true, true, false, d_filters);
        
            // The chosen file is kept in a volatile field so that the new thread started below
            // sees the value written on the event thread. A second click before the thread reads
            // it replaces the file, because run() reads the field and does not take a parameter.
            d_tempFile = chooser.showOpenDialog();
            if (d_tempFile == null) {
                return;
            }
            // Run the chosen file off the event thread.
            new Thread(this).start();
        }
    //}}}
    //{{{ run 
        @Override
        public void run() {
            // The volatile field is read once into a local, so the null check and the call use the
            // same file even if the field is written again in between.
            File tempFile = d_tempFile;
            if (tempFile != null) {
                d_run.accept(tempFile);
            }
        }
    //}}}

    }
    //}}}

//}}}
//{{{ OpenResultsFolderAction

    //{{{ hasResults 

    public static boolean hasResults(File resultsDir) {
        // A directory that exists but holds no files counts as having no results.
        return resultsDir != null &&
            resultsDir.exists() &&
            resultsDir.isDirectory() &&
            IOUtil.listFiles(resultsDir).size() > 0;
    }
    //}}}
    private static class OpenResultsFolderAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = 1L;
    //}}}
    //{{{ Constructor 
        public OpenResultsFolderAction() {
            super(intl("Open Results Folder"));
        }
    //}}}
    //{{{ actionPerformed 
        @Override
        public void actionPerformed(ActionEvent evt) {
            EltaBex app = EltaBex.getApp();
            File f = Actions.getResultsDir(app);
            // A missing folder, or a path that is not a directory, gets a warning instead of an
            // attempt to open it.
            if (f == null || !f.exists() || !f.isDirectory()) {
                JOptionPane.showMessageDialog(
                    EltaBex.getApp().getActiveFrame(),
                    intl("Results folder not found."),
                    intl("No results"),
                    JOptionPane.WARNING_MESSAGE
                );
                return;
            }
            try {
                Desktop.getDesktop().open(f);
            } catch (Throwable e) {
                guiUtil.showError(
                    app,
                    intl("Error in Open Results Folder"),
                    intl("Operation Aborted"),
                    e
                );
                TeciLogging.log(LOGGER, Level.WARNING, e);
            }
        }
    //}}}
    }


//}}}
//{{{ ArchiveResultsAction

    private static class ArchiveResultsAction extends guiAction {
    //{{{ Constants
        private static final long serialVersionUID = 8423782582048981884L;
    //}}}
    //{{{ Constructor
        public ArchiveResultsAction() {
            super(intl("Archive FDS Results..."));
        }
    //}}}
    //{{{ Inherited methods
        @Override // guiAction
        public void actionPerformed(ActionEvent e) {
            EltaBex app = EltaBex.getApp();
            // The wait cursor is restored in the finally block. It is restored even when the
            // archive is cancelled or a runtime exception escapes.
            app.beginWaitCursor();
            try {
                archiveResults(Actions.getResultsDir(app));
            } catch (CancelledException e1) {
                // Cancellation covers the case where the user dismisses the dialog and the case
                // where an I/O error has already been reported. Neither needs any more handling
                // here.
                return;
            } finally {
                app.endWaitCursor();
            }
        }
    //}}}
    }
    //{{{ archiveResults 

    /**
     * Archive results as specified by the user.
     * @throws CancelledException If the operation was cancelled.
     */
    private static void archiveResults(File srcResultsDir)
            throws CancelledException {
    //{{{ Implementation

        if (!hasResults(srcResultsDir)) {
            JOptionPane.showMessageDialog(
                EltaBex.getApp().getActiveFrame(),
                intl("There are no results to archive."),
                intl("No results"),
                JOptionPane.WARNING_MESSAGE
            );
            return;
        }
    
        EltaBex app = EltaBex.getApp();

        ArchiveResultsDlg dlg = new ArchiveResultsDlg(app.getActiveFrame());
        String suggestedName = suggestArchiveName(
            app.getMediator(),
            app.getFilename()
        );

        dlg.setName(suggestedName);

        if (dlg.doModal() != 1) {
            throw new CancelledException();
        }

        String name = dlg.getName();
        ResultsArchive.IMethod method = dlg.getMethod();
        boolean keepCurrentResults = dlg.getRetainCurrentResults();
        Object options = dlg.getOptions();

        try {
            // The archive is written beside the project file, so app.getFilename() must not be
            // null at this point.
            File pyroFile = new File(app.getFilename());
            method.archive(
                srcResultsDir,
                pyroFile.getParentFile(),
                name,
                keepCurrentResults,
                options
            );
            //{{{ Archive successful. Record it in the model.
            ResultsArchive.Record rec = new ResultsArchive.Record(name, method, Calendar.getInstance().getTimeInMillis());
            EltaBex.getApp().getMediator().getResultsArchive().addArchive(rec);
            //}}}
        } catch (IOException e) {
            showArchiveIOException(e);
            // An I/O failure is reported to the user and then turned into a cancellation, so the
            // caller does nothing further.
            throw new CancelledException();
        }
    //}}}
    }

    //}}}
    //{{{ showArchiveIOException 

    /**
     * Show a message about an IOException caught in the process of creating an archive.
     */
    private static void showArchiveIOException(IOException e) {
    //{{{ Implementation
        showIOException(e, intl("Could not create archive."));
    //}}}
    }

    //}}}
    //{{{ showRestoreIOException 

    /**
     * Show a message about an IOException caught in the process of restoring an archive.
     */
    private static void showRestoreIOException(IOException e) {
    //{{{ Implementation
        showIOException(e, intl("Could not restore archive."));
    //}}}
    }

    //}}}
    //{{{ showIOException 

    /**
     * Show a message about an IOException caught, with a specified error message.
     */
    public static void showIOException(IOException e, String baseMsg) {
    //{{{ Implementation
        JOptionPane.showMessageDialog(
            EltaBex.getApp().getActiveFrame(),
            baseMsg + "\n" +
            e.getClass().getSimpleName() +
            ": " +
            e.getLocalizedMessage(),
            intl("File Error"),
            JOptionPane.ERROR_MESSAGE
        );
    //}}}
    }

    //}}}

//}}}

//}}}
}
