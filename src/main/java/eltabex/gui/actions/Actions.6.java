package eltabex.gui.actions;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Predicate;

import javafx.stage.FileChooser;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.EltaBexSelectionModel;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.GridList;
import eltabex.domain.Hierarchy;
import eltabex.domain.IGridObj;
import eltabex.domain.IPyroObject;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.ModelCheckManager;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.hvac.IHvacObject;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Slice3dList;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.VolumeSlice;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tags.Tag;
import eltabex.domain.tasks.SetEnabledSomeObjsTask;
import eltabex.domain.view.SectionBox;
import eltabex.domain.view.View;
import eltabex.domain.view.Viewpoint;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.gui.CloudFDSDlg;
import eltabex.gui.CloudFDSJobsDlg;
import eltabex.gui.FDSLibraryDlg;
import eltabex.gui.SimulationPropertiesDlg;
import eltabex.gui.geom.ModelObjectDialog;
import eltabex.gui.tasks.SimulationTask;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderer;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.gui.guiProgressMonitor;
import thunderheadeng.util.FileFilters;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.TaskProgress;
import thunderheadeng.util.theUtil;

public class Actions {

   // Action for editing an object in the graph(s).
   public static void doEditSelectedNode()
   {
      EltaBex app = EltaBex.getApp();
      PyroMod pyMod = app.getMediator();
      EltaBexSelectionModel selModel = pyMod.getSelectionModel();

      // Tally the number of each node-type in the selection.
      // We are only interested in cases where the total number
      // of groups of nodes is 1.
      Collection<IPyroObject> selModelObjs = selModel.getSelected(IPyroObject.class, IModelObj.class, ModelComposite.class);
      int selGrids = selModel.getNum(IGridObj.class);
      int selGridList = selModel.getNum(GridList.class);
      int selZones = selModel.getNum(Zone.class);
      int selZoneMgr = selModel.getNum(ZoneMgr.class);
      int selSurf = selModel.getNum(Surface.class);
      int selSurfMgr = selModel.getNum(SurfaceManager.class);
      int selExSpecs = selModel.getNum(ExSpec.class);
      int selExSpecList = selModel.getNum(ExSpecList.class);
      int selParticles = selModel.getNum(Particle.class);
      int selParticleList = selModel.getNum(ParticleList.class);
      int selReacs = selModel.getNum(Reaction.class);
      int selReacList = selModel.getNum(ReactionList.class);
      int selMatls = selModel.getNum(Material.class);
      int selMatlMgr = selModel.getNum(MaterialManager.class);
      int selDevices = selModel.getNum(IDevice.class);
      int selCtrls = selModel.getNum(ControlBridge.class);
      int selCtrlMgr = selModel.getNum(ControlMgr.class);
      int selSlcfMgr = selModel.getNum(SliceList.class);
      int selSlcf = selModel.getNum(PlanarSlice.class);
      int selSlcf3dMgr = selModel.getNum(Slice3dList.class);
      int selSlcf3d = selModel.getNum(VolumeSlice.class);
      int selHvacMgr = selModel.getNum(HvacList.class);
      int selHvac = selModel.getNum(IHvacObject.class);

      int selSectionBoxes = selModel.getNum(SectionBox.class);

      int selModelCheckMgr = selModel.getNum(ModelCheckManager.class);
      int selModelChecks = selModel.getNum(ModelCheck.class);

      int selTags = selModel.getNum(Tag.class);

      // Count how many kinds of node are in the selection.
      int selectedGroups = countNonZero(selModelObjs.size(),
                                        selGrids, selGridList,
                                        selZones, selZoneMgr,
                                        selTags,
                                        selSurf, selSurfMgr,
                                        selExSpecs, selExSpecList,
                                        selParticles, selParticleList,
                                        selReacs, selReacList,
                                        selMatls, selMatlMgr,
                                        selDevices,
                                        selCtrls, selCtrlMgr,
                                        selSlcfMgr, selSlcf,
                                        selSlcf3dMgr, selSlcf3d,
                                        selHvac, selHvacMgr,
                                        selSectionBoxes,
                                        selModelCheckMgr,
                                        selModelChecks);

      // Now figure out if it's something we're prepared to handle.
      // For each selection we call a special-purpose editor that is
      // tailored for whatever we need to edit.
      if (selectedGroups != 1)
         return;

      else
      if (selGrids > 0)
         doEditGrids((IGridObj) selModel.getSelected(IGridObj.class).iterator().next());

      else
      if (selGridList > 0)
        doEditGrids(null);

      else
      if (selZones > 0)
         doEditZones((Zone) selModel.getSelected(Zone.class).iterator().next());

      else
      if (selZoneMgr > 0)
         doEditZones(null);

      else
      if (selSurf > 0)
         doEditSurfaces((Surface)
            selModel.getSelected(Surface.class).iterator().next());

      else
      if (selSurfMgr > 0)
         doEditSurfaces(null);

      else
      if (selExSpecs > 0)
         doEditSpecies((ExSpec) selModel.getSelected(ExSpec.class).iterator().next());

      else
      if (selExSpecList > 0)
         doEditSpecies(null);

      else
      if (selParticles > 0)
         doEditParticles((Particle) selModel.getSelected(Particle.class).iterator().next());

      else
      if (selParticleList > 0)
         doEditParticles(null);

      else
      if (selMatls > 0)
         doEditMaterials((Material) selModel.getSelected(Material.class).iterator().next());

      else
      if (selMatlMgr > 0)
         doEditMaterials(null);

      else
      if (selReacs > 0)
         doEditReactions((Reaction) selModel.getSelected(Reaction.class).iterator().next());

      else
      if (selReacList > 0)
         doEditReactions(null);

      else
      if (selDevices > 0)
         DeviceActions.doEditDevice(selModel.getSelected(IDevice.class), 0);

      else
      if (selCtrlMgr > 0)
         doEditControls(null);

      else
      if (selCtrls > 0)
         doEditControls((ControlBridge) selModel.getSelected(ControlBridge.class).iterator().next());

      else
      if (selSlcfMgr > 0)
         doEditSlices(Collections.<PlanarSlice>emptyList());

      else
      if (selSlcf > 0)
         doEditSlices(selModel.getSelected(PlanarSlice.class));

      else
      if (selSlcf3dMgr > 0)
         doEdit3DSlices(Collections.<VolumeSlice>emptyList());

      else
      if (selSlcf3d > 0)
         doEdit3DSlices(selModel.getSelected(VolumeSlice.class));

      else
      if (selHvacMgr > 0)
         doEditHvac(Collections.<IHvacObject>emptyList());

      else
      if (selHvac > 0)
         doEditHvac(selModel.getSelected(IHvacObject.class));

      else
      if (selSectionBoxes > 0)
         doEditSectionBoxes(selModel.getSelected(SectionBox.class));

      else
      if (selModelCheckMgr > 0)
         doEditModelChecks(null);

      else
      if (selModelChecks > 0)
         doEditModelChecks((ModelCheck) selModel.getSelected(ModelCheck.class).
            iterator().next());

      else
      if (selTags > 0)
      {
         // Show a dialog listing the objects which reference the
         // selected tag.
         ShowReferencingObjectsAction.showReferencingObjectsImpl(app);
      }

      else
      if (!selModelObjs.isEmpty())
      {
         // Model objects whose parent is not a composite are edited as if they sat under the
         // obstructions group, since the dialog needs a composite parent.
         IPyroObject parent = selModelObjs.iterator().next().getParent();
         if (!(parent instanceof ModelComposite))
            parent = pyMod.getObstructions();
         List<IPyroObject> selObjs = new ArrayList<>(selModelObjs);
         ModelObjectDialog dlg = new ModelObjectDialog(
            Application.getApp().getMainFrame(),
            pyMod,
            selObjs,
            (ModelComposite) parent,
            1);
         // Values are only saved when the dialog returns 1, taken here as the accept result.
         if (dlg.doModal() == 1)
            dlg.doSaveValues(selObjs);
      }
   }


   private static class EditSimulationPropertiesAction extends guiAction
   {
      private static final long serialVersionUID = -7243756585802759467L;
      private static final ImageIcon ICON = null;

      public EditSimulationPropertiesAction()
      {
         super(Intl.intl("Simulation Parameters") + "...", ICON);
         putValue(SHORT_DESCRIPTION, Intl.intl("Simulation Parameters"));
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         SimulationPropertiesDlg dlg = new SimulationPropertiesDlg(Application.getApp().getMainFrame());
         if (dlg.doModal() == 1)
         {
            PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();
            Task task = () ->
            {
               // The undo session is opened inside the task so the parameter change records as one
               // undoable step, closed even if the task throws.
               try (UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("Edit Sim Params")))
               {
                  SimulationTask.taskSetSimParams(undo, mediator, dlg);
               }
            };
            mediator.getTaskManager().exec(task);
         }
      }
   }

   private static class ViewFDSCloudJobsAction extends guiAction
   {
      private static final long serialVersionUID = -7543756586812759467L;
      private static final ImageIcon ICON = null;

      public ViewFDSCloudJobsAction()
      {
         super(Intl.intl("View FDS Cloud Jobs..."), ICON);
         putValue(SHORT_DESCRIPTION, Intl.intl("View FDS Cloud Jobs"));
      }

      @SuppressWarnings("Duplicates")
      @Override
      public void actionPerformed(ActionEvent e)
      {
         final JFrame frame = Application.getApp().getActiveFrame();
         // Do the task in a separate thread to avoid executing the task in the EventDispatch thread
         // which causes the GUI to be frozen

         TaskProgress progress = new TaskProgress();
         guiProgressMonitor progressMonitor =
            new guiProgressMonitor(Application.getApp().getMainFrame(), Intl.intl("Fetching Cloud FDS Jobs..."), true, progress, 0, true);

         // The common pool runs the fetch and the API key prompt off the event thread; every exit
         // path, success or failure, cancels progress so the monitor always closes.
         ForkJoinPool.commonPool().execute(
            () ->
            {
               try {
                  progress.setMessage(Intl.intl("Verifying API Key..."));
                  // Do the verification here so the prompt happens in this background thread
                  String apiKey = PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey);
                  if (apiKey == null || apiKey.isEmpty()) {
                     // Returning 8 from the key dialog is treated as the user declining; any other
                     // result re-reads the preference, so the key entered in the dialog takes
                     // effect for this fetch.
                     if (new CloudFDSDlg(frame, true).doModal() == 8) {
                        progress.cancel();
                        // Cancelling progress before throwing closes the monitor; the message
                        // thrown here becomes the error dialog text in the generic catch.
                        throw new Exception(Intl.intl("Unauthorized: No API key provided"));
                     }
                     else
                     {
                        apiKey = PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey);
                     }
                  }

                  // Fetch jobs
                  progress.setMessage(Intl.intl("Fetching Cloud FDS Jobs..."));
                  ArrayList<CloudFDSJobsDlg.CloudFDSJob> jobs = new ArrayList<>();

                  JSONArray listData = CloudFDSUtil.getSimsList(apiKey);

                  progress.setIndeterminate(false);
                  progress.setProgress(0);
                  progress.setMax(listData.size());

                  for(int i = 0; i < listData.size(); i++) {
                     JSONObject data = (JSONObject) listData.get(i);
                     String folder = (String)data.get("folder");
                     // The casts to Long assume the JSON parser returns integral numbers as Long;
                     // a missing "id" or "status" key throws a NullPointerException on unboxing,
                     // which lands in the generic catch below and aborts the whole listing.
                     long id = (Long)data.get("id");
                     long statusCode = (Long)data.get("status");

                     CloudFDSUtil.FDS_FEA_STATUS status = CloudFDSUtil.getStatusFromCode(statusCode);

                     CloudFDSJobsDlg.CloudFDSJob job =
                        new CloudFDSJobsDlg.CloudFDSJob(folder, id, status);

                     jobs.add(job);

                     // Progress is set to the index just finished, so the bar tops out at size
                     // minus one before being cancelled; for three jobs it shows 0, 1, 2.
                     progress.setProgress(i);
                  }
                  progress.cancel();

                  guiDialog dlg = new CloudFDSJobsDlg(Application.getApp().getMainFrame(), jobs);
                  // The jobs dialog is shown modally on the event thread, after the progress has
                  // been cancelled, so the two never compete for focus.
                  EventQueue.invokeLater(dlg::doModal);

               } catch (CloudFDSUtil.HttpException httpEx) {
                  JOptionPane.showMessageDialog(
                     frame,
                     httpEx.getMessage(),
                     Intl.intl("Error Fetching Jobs"),
                     JOptionPane.ERROR_MESSAGE);
                  progress.cancel();
               } catch (Exception ex) {
                  String message = ex.getMessage() == null || ex.getMessage().isEmpty() ? Intl.intl("Failed to get Cloud FDS Jobs.") : ex.getMessage();
                  JOptionPane.showMessageDialog(
                     frame,
                     Intl.intl(message),
                     Intl.intl("Error Fetching Jobs"),
                     JOptionPane.ERROR_MESSAGE);
                  progress.cancel();
               }
            }
         );

         // The task is submitted before begin() is called so that a blocking progress monitor does
         // not delay the fetch; the background task ends the monitor by cancelling progress on
         // every path.
         progressMonitor.begin();
      }

   }


   // Called to cause the FDS Library dialog to be shown.

   private static class EditLibAction extends guiAction
   {
      private static final long serialVersionUID = -8900685277728987112L;

      public EditLibAction()
      {
         super(Intl.intl("Edit Libraries..."), createIcon(null));
         putValue(SHORT_DESCRIPTION, Intl.intl("Edit Libraries"));
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         EltaBex pySim = EltaBex.getApp();
         assert(pySim != null);
         guiDialog dlg = new FDSLibraryDlg(pySim.getMainFrame(), pySim, null);
         dlg.doModal();
      }
   }


   // Saves the given objects to a library file chosen by the user.

   public static File exportToFile(Component parentComp, File defaultFile, PyroMod container, Collection<? extends IPyroObject> objsToExport, String parentPathPref)
   {
      EltaBex pySim = EltaBex.getApp();
      // A null file means the user cancelled or the file could not be created; nothing is written
      // then.
      File selectedFile = getValidLibraryFileFromUser(parentComp, defaultFile, parentPathPref);
      if (selectedFile == null)
         return null;

      if (parentPathPref != null)
         EltaBex.getApp().setLastDir(parentPathPref, selectedFile);

      pySim.beginWaitCursor();
      try
      {
         FDSRenderer writer = FDS.newRenderer(container, EltaBex.getFdsRenderPropsNullSafe(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
         writer.renderFile(selectedFile, objsToExport);
      }
      catch (IOException e)
      {
         JOptionPane.showMessageDialog(
                 parentComp,
                 Intl.intl("The library file could not be written."),
                 Intl.intl("Error"),
                 JOptionPane.ERROR_MESSAGE);
         // The wait cursor is ended on both the error and success paths; any other exception would
         // leave it showing.
         pySim.endWaitCursor();
         return null;
      }
      pySim.endWaitCursor();
      return selectedFile;
   }

   private static File getValidLibraryFileFromUser(Component parentComp, File defaultFile, String parentPathPref)
   {
      // First let's make sure that the default file isn't bogus.

      if (defaultFile == null)
         defaultFile = new File("untitled.fds");
      else
      if (defaultFile.getName().equals("database3.data") ||
          defaultFile.getName().equals("database4.data"))
      {
         // The database files are never offered as an export target; the suggested name is swapped
         // for untitled.fds in the same folder.
         defaultFile = new File(defaultFile.getParent(), "untitled.fds");
      }

      // Get the file chooser set up just the way we like it.
      guiJFXFileChooser chooser = new guiJFXFileChooser(
              defaultFile.getName(),
              (String) PyroPrefs.get(PyroPrefs.LastFDSDatabaseDirProp),
              null,
              false,
              false,
              false,
              new FileChooser.ExtensionFilter[]{FileFilters.EXT_FILTER_FDS6_DATABASE}
      );

      // Let the user do the talking.
      File f = chooser.showSaveDialog();
      if (f == null)
         return null;

      // If the file doesn't exist, then we need to create it.

      if (!f.exists())
      {
         try
         {
            // The file is created before writing so that a location that cannot be written fails
            // here with a message; an existing file is returned and later overwritten.
            f.createNewFile();
         }
         catch (IOException e)
         {
            JOptionPane.showMessageDialog(
                    parentComp,
                    Intl.intl("The library file could not be written."),
                    Intl.intl("Error"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
         }
      }

      // Return the file back to the caller.

      return f;
   }

   // There are times when we want to check that we are able to disable or delete an
   // object - this method is used to look for other enabled objects that are
   // dependent on the object we are trying to disable or delete.

   public static boolean isObjectInUse(final PyroMod pyroMod, final Collection<IPyroObject> objs, DepSnapshot deps)
   {
      // A null snapshot means the model's current dependencies are used.
      if (deps == null)
         deps = pyroMod.getDependencies();
      // An identity set is used so that objects are compared by reference and not by equals.
      Set<IPyroObject> total = new IdentityHashSet();
      final Predicate<Object> filter = new Predicate<Object>()
      {
         @Override
         public boolean test(Object o)
         {
            if (o instanceof IPyroObject)
               return ((IPyroObject) o).isEnabled() && !objs.contains(o) && o instanceof IDirectDependent;
            return false;
         }
      };
      for (IPyroObject obj : objs)
         deps.findAllDependents(filter, obj, total);
      // True as soon as any qualifying dependent is found for any of the objects; an empty
      // collection gives false.
      return !total.isEmpty();
   }

   // Action that changes the enabled state of the selected objects; it is
   // disabled when the selection holds no objects it can act on.

   private static class ChangeEnabledNodeAction extends ComponentSensitiveAction
   {
      private static final long serialVersionUID = -5664988163492864743L;

      private boolean d_enabled;
      private boolean d_perScenario;

      private static final String IN_USE_DLG_TITLE = Intl.intl("Error: In Use");

      public ChangeEnabledNodeAction(String actionName, boolean enabled, boolean perScenario)
      {
         super(actionName);
         d_enabled = enabled;
         d_perScenario = perScenario;
      }

      public ChangeEnabledNodeAction(String actionName, boolean enabled)
      {
         this(actionName, enabled, false);
      }

      protected Collection<IPyroObject> getSelection()
      {
         PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();
         // Composite nodes are excluded but flattenSel still reaches their children, so selecting
         // a group acts on its members.
         Predicate<IPyroObject> nonComposite = new Hierarchy.CompositeFilter<>(); // No composite items.
         Predicate<IPyroObject> nonActiveReactionEnabled = new Predicate<IPyroObject>()
         {
            @Override
            public boolean test(IPyroObject o)
            {
               // With d_perScenario the filter keeps every object regardless of state; otherwise
               // only objects not already in the target state are kept, so enabling skips enabled
               // objects.
               return o.isEnabled() != d_enabled || d_perScenario;
            }
         };
         Predicate<IPyroObject> forbiddenObjs = new Predicate<IPyroObject>()
         {
            @Override
            public boolean test(IPyroObject o)
            {
               // Views, viewpoints and section boxes can never be enabled or disabled by this
               // action.
               return !(o instanceof View || o instanceof Viewpoint || o instanceof SectionBox);
            }
         };
         Predicate<IPyroObject> filter = nonComposite.and(nonActiveReactionEnabled).and(forbiddenObjs);
         return mediator.getSelectionModel().flattenSel(IPyroObject.class, filter);
      }

      public void updateState(PyroMod pyroMod)
      {
         Collection<IPyroObject> selObjs = getSelection();
         // Per-scenario actions need at least two scenarios; with one scenario they stay disabled
         // even when objects are selected.
         boolean hasMultiScenarios = (pyroMod.getScenarios().getMembers().size() > 1);
         // If the object is for scenarios, we only enable if there are multiple scenarios.
         boolean hasObjs = !selObjs.isEmpty();
         if (!d_perScenario)
            setEnabled(hasObjs);
         else
            setEnabled(hasObjs && hasMultiScenarios);
      }

      @Override
      public void setEnabled(boolean newValue)
      {
         super.setEnabled(newValue);
      }

      private void doEnable(final PyroMod pyroMod, Collection<IPyroObject> selObjs)
      {
         // Check if we need to enable more objects.
         DepSnapshot dp = new DepSnapshot();
         for (IPyroObject obj : selObjs)
            dp.takeSnapshot(obj);
         // The selection is removed from the snapshot so that selected objects are not counted as
         // extra dependencies to enable.
         dp.removeMappings(selObjs);
         Set<IPyroObject> allDepOns = dp.getAllDependedOn();
         Predicate<IPyroObject> filter = o -> !o.isEnabled();
         Collection<IPyroObject> disabledDepOns = theUtil.filter(allDepOns, IPyroObject.class, filter);
         // A LinkedHashSet keeps selection order and drops duplicates when dependencies that were
         // also selected are added.
         Collection<IPyroObject> enableObjs = new LinkedHashSet<>(selObjs);
         // When nothing disabled is depended on, enabling goes ahead without asking; cancelling
         // the prompt enables nothing at all, not even the selection.
         boolean goForEnable = disabledDepOns.isEmpty();
         if (!goForEnable)
         {
            String msg = String.format(Intl.intl("Enable %s additional object(s)?"), disabledDepOns.size());
            int choice = JOptionPane.showConfirmDialog(
                  EltaBex.getApp().getMainFrame(),
                  msg,
                  Intl.intl("Enable Dependencies"),
                  JOptionPane.OK_CANCEL_OPTION
            );
            if (choice == JOptionPane.OK_OPTION)
            {
               goForEnable = true;
               enableObjs.addAll(disabledDepOns);
            }
         }

         // If we have to, enable selected/required objects.
         if (goForEnable)
         {
            Task task = () ->
            {
               try (UndoFramework.UndoSession undo = pyroMod.undoStack().begin(getName()))
               {
                  SetEnabledSomeObjsTask.setEnabledSomeObjs(undo, pyroMod, enableObjs, true);
               }
            };
            pyroMod.getTaskManager().exec(task);
         }
      }

      private String doDisable(final PyroMod pyroMod, Collection<IPyroObject> selObjs)
      {
         String msg = "";
         // See if any of the selected objects are in use.
         Predicate<IPyroObject> filter = o -> o.isEnabled();
         // Despite its name this holds the currently enabled objects, the only ones that need
         // disabling.
         final Collection<IPyroObject> disabledObjs = theUtil.filter(selObjs, filter);
         // Objects are only disabled when no enabled object outside the set depends on them;
         // otherwise nothing changes and a message is built.
         if (!Actions.isObjectInUse(pyroMod, theUtil.filter(disabledObjs, filter), null))
         {
            Task task = () ->
            {
               try (UndoFramework.UndoSession undo = pyroMod.undoStack().begin(getName()))
               {
                  SetEnabledSomeObjsTask.setEnabledSomeObjs(undo, pyroMod, disabledObjs, false);
               }
            };
            pyroMod.getTaskManager().exec(task);
         }
         else
         {
            if (selObjs.size() <= 1)
               msg = Intl.intl("The selected object is in use.");
            else
               msg = Intl.intl("One or more of the selected objects is in use.");
            // Per-scenario callers get the message back through the return value instead of a
            // dialog.
            if (!d_perScenario)
            {
               JOptionPane.showMessageDialog(
                  EltaBex.getApp().getMainFrame(),
                  msg,
                  IN_USE_DLG_TITLE,
                  JOptionPane.ERROR_MESSAGE);
            }
         }
         // An empty string means the disable task was submitted; a non-empty one means it was
         // refused.
         return msg;
      }
   }

}
