package eltabex.gui.actions;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.EltaBexSelectionModel;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IGridObj;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.SortByNameTask;
import eltabex.gui.auditing.RunModelCheckDlg;
import eltabex.gui.output.BoundariesDlg;
import eltabex.gui.output.IsofDialog;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IFilteredCollection;

public class Actions {

  private static final Hashtable<String, ImageIcon> ICONS = new Hashtable<>();

  /**
   * The two instances differ only in the flag passed to the constructor, one for context menus and
   * one for global menus; both are refreshed on every state update.
   */
  public final static AddGroupAction CONTEXT_ADD_GROUP_ACTION = new AddGroupAction(true);
  public final static AddGroupAction GLOBAL_ADD_GROUP_ACTION = new AddGroupAction(false);
  public final static ChangeGroupAction CHANGE_GROUP = new ChangeGroupAction();
  public final static ExplodeAction EXPLODE_ACTION = new ExplodeAction();
  public final static ChangeEnabledNodeAction ENABLE_NODE_ACTION = new ChangeEnabledNodeAction(Intl.intl("Enable Object(s)"), true);
  public final static ChangeEnabledNodeAction DISABLE_NODE_ACTION = new ChangeEnabledNodeAction(Intl.intl("Disable Object(s)"), false);
  /**
   * The third argument distinguishes the per-scenario toggle from plain enable.
   */
  public final static ChangeEnabledNodeAction TOGGLE_NODE_PER_SCENARIO_ACTION = new ChangeEnabledNodeAction(Intl.intl("Enable/Disable Object(s) per Scenario"), true, true);

  public final static PasteAction PASTE_ACTION = new PasteAction();

  public final static SetAsDefaultSurfAction SET_DEFAULT_SURFACE_ACTION = new SetAsDefaultSurfAction();

  public final static EnableForceToWriteAction ENABLE_FORCE_TO_WRITE_ACTION = new EnableForceToWriteAction();
  public final static DisableForceToWriteAction DISABLE_FORCE_TO_WRITE_ACTION = new DisableForceToWriteAction();

  private static class BoundaryQuantityAction extends guiAction {
    private static final long serialVersionUID = -2048961257887920858L;

    public BoundaryQuantityAction() {
      super(Intl.intl("Boundary Quantities") + "...");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      JFrame mainFrame = Application.getApp().getMainFrame();
      PyroMod model = EltaBex.getApp().getMediator();
      BoundariesDlg bndfDlg = new BoundariesDlg(mainFrame, model);
      // Values are saved only when the dialog returns 1; any other result leaves the model
      // untouched. The save runs as a task inside one undo session.
      if (bndfDlg.doModal() == 1) {
        Task task = () -> {
          try (UndoFramework.UndoSession undo = model.undoStack().begin(Intl.intl("Edit Boundary Quantities"))) {
            bndfDlg.taskSaveValues(undo);
          }
        };
        model.getTaskManager().exec(task);
      }
    }
  }

  private static class IsosurfaceAction extends guiAction {
    private static final long serialVersionUID = -4828198042434923247L;

    public IsosurfaceAction() {
      super(Intl.intl("Isosurfaces") + "...");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      IsofDialog isof = new IsofDialog(Application.getApp().getMainFrame());
      isof.doModal();
    }
  }

  private static class Slice3DAction extends guiAction {
    private static final long serialVersionUID = -3237070857767239656L;

    public Slice3DAction() {
      super(Intl.intl("3D Slices") + "...", Actions.createIcon("eltabex/icons/slices3d.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // An empty list opens the slice editor with nothing preselected.
      Actions.doEdit3DSlices(Collections.emptyList());
    }
  }

  private static class SliceAction extends guiAction {
    private static final long serialVersionUID = -8590951427978755498L;

    public SliceAction() {
      super(Intl.intl("2D Slices") + "...", Actions.createIcon("eltabex/icons/slices16.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      Actions.doEditSlices(Collections.emptyList());
    }
  }

  private static class SortAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = -3609795906592900294L;

    private final static ImageIcon ICON = Actions.createIcon("eltabex/icons/sorttree.gif");

    public SortAction() {
      super(Intl.intl("Sort by Name"), ICON);
      putValue(SHORT_DESCRIPTION, Intl.intl("Sort by Name")); // $NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();

      // The selection is captured when the action fires, not when the task runs, so later
      // selection changes do not alter what gets sorted.
      Set<Composite> groups = mediator.getSelectionModel().getSelected(Composite.class);

      // All groups are sorted within one undo session, so a single undo reverts the whole sort.
      Task task = () -> {
        try (UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("Sort by Name"))) {
          for (Composite group : groups)
            SortByNameTask.sortByName(undo, group);
        }
      };
      mediator.getTaskManager().exec(task);
    }
  }

  private static class RunModelChecksAction extends guiAction {
    private static final long serialVersionUID = 568156272829037278L;

    public RunModelChecksAction() {
      super(Intl.intl("Run Model Checks..."));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      RunModelCheckDlg dlg = new RunModelCheckDlg(EltaBex.getApp().getMainFrame(), EltaBex.getApp().getMediator());
      // The dialog is shown modelessly before processing starts, so it is on screen while the
      // checks run.
      dlg.doModeless();
      dlg.process();
    }
  }

  // Device creation actions
  public final static guiAction NEW_SMOKE_DETECTOR_ACTION = new DeviceActions.NewDeviceAction<SmokeDetector>(
      Intl.intl("New Smoke Detector..."), SmokeDetector.class, createIcon("eltabex/icons/smoke.png"));
  public final static guiAction NEW_HEAT_DETECTOR_DEVICE_ACTION = new DeviceActions.NewDeviceAction<HeatDetector>(
      Intl.intl("New Heat Detector..."), HeatDetector.class, createIcon("eltabex/icons/heat.png"));
  public final static guiAction NEW_SPRINKLER_LINK_ACTION = new DeviceActions.NewDeviceAction<SprinklerLink>(
      Intl.intl("New Sprinkler Link..."), SprinklerLink.class);
  public final static guiAction NEW_NOZZLE_ACTION = new DeviceActions.NewDeviceAction<Nozzle>(Intl.intl("New Nozzle..."),
      Nozzle.class);
  public final static guiAction NEW_SPRINKLER_DEVICE_ACTION = new DeviceActions.NewDeviceAction<Sprinkler>(
      Intl.intl("New Sprinkler..."), Sprinkler.class, createIcon("eltabex/icons/sprk2.png"));
  public final static guiAction NEW_DRY_PIPE_ACTION = new DeviceActions.NewDeviceAction<DryPipe>(
      Intl.intl("New Dry Pipe..."), DryPipe.class);

  @Deprecated
  public final static guiAction NEW_CABLE_MSR_ACTION = new DeviceActions.NewDeviceAction<CableFailDetector>(
      Intl.intl("New Cable Failure Detector..."), CableFailDetector.class);

  public final static guiAction NEW_SIMCTRL_ACTION = new DeviceActions.NewDeviceAction<ASimCtrlDevice>(
      Intl.intl("New Sim Control Device..."), ASimCtrlDevice.class);
  public final static guiAction NEW_HVAC_DUCT_DEVICE_ACTION = new DeviceActions.NewHvacDeviceAction(
      Intl.intl("New HVAC Duct Device..."), createIcon("eltabex/icons/hvac_duct16.png"), 0);
  public final static guiAction NEW_HVAC_NODE_DEVICE_ACTION = new DeviceActions.NewHvacDeviceAction(
      Intl.intl("New HVAC Node Device..."), createIcon("eltabex/icons/hvac_node16.png"), 1);

  public final static BoundaryQuantityAction BOUNDARYQUANTITY_ACTION = new BoundaryQuantityAction();
  public final static Plot3DAction PLOT3D_ACTION = new Plot3DAction();
  public final static HVACOutputAction HVAC_OUTPUT_ACTION = new HVACOutputAction();
  public final static IsosurfaceAction ISOSURFACE_ACTION = new IsosurfaceAction();
  public final static SliceAction SLICE_ACTION = new SliceAction();
  public final static Slice3DAction SLICE3D_ACTION = new Slice3DAction();
  public final static ProfListAction PROF_ACTION = new ProfListAction();
  public final static SortAction SORT_ACTION = new SortAction();
  public final static Action IMPORT_ACTION = new ImportAction();

  public final static GenerateModelFromBIMAction MODEL_FROM_BIM_ACTION = new GenerateModelFromBIMAction(false);
  public final static GenerateModelFromBIMAction MODEL_FROM_BIM_ACTION_CONTEXT = new GenerateModelFromBIMAction(true);
  public final static SimplifyGeometryAction SIMPLIFY_GEOM_ACTION = new SimplifyGeometryAction(false);
  public final static SimplifyGeometryAction SIMPLIFY_GEOM_ACTION_CONTEXT = new SimplifyGeometryAction(true);
  public final static Action RUN_MODEL_CHECKS_ACTION = new RunModelChecksAction();

  private static ActionStateUpdater d_actionStateUpdater;

  /**
   * Must run before any event is delivered; until it has run, menu and toolbar actions keep
   * whatever enabled state they were created with.
   */
  public static void init(PyroMod mediator) {
    d_actionStateUpdater = new ActionStateUpdater(mediator);
    mediator.getEvents().addObserver(d_actionStateUpdater);
  }

  public static void applicationActivated(EltaBex app) {
  }

  /**
   * Paste is enabled when the system clipboard offers at least one supported flavour, and disabled
   * when none of them is present. The loop stops at the first match.
   */
  public static void updatePasteAction() {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    boolean flavorAvailable = false;
    for (DataFlavor flavor : getSupportedPasteFlavors()) {
      if (cb.isDataFlavorAvailable(flavor)) {
        flavorAvailable = true;
        break;
      }
    }
    Actions.PASTE_ACTION.setEnabled(flavorAvailable);
  }

  /**
   * Icons are cached per resource path, so the same path always yields the same ImageIcon
   * instance. A null path yields null and caches nothing. The Hashtable makes each call
   * synchronized, but the check and the put are separate calls.
   */
  public static final ImageIcon createIcon(String loc) {
    if (loc == null)
      return null;

    if (!ICONS.containsKey(loc))
      ICONS.put(loc, new ImageIcon(Actions.class.getClassLoader().getResource(loc)));
    return ICONS.get(loc);
  }

  public static class ActionStateUpdater implements IEventObserver {

    /**
     * The initial state is computed at construction with a forced refresh and no events, so
     * actions are correct before the first event arrives.
     */
    public ActionStateUpdater(PyroMod mediator) {
      updateActions(mediator);
    }

    @Override
    public void update(Events events) {
      // The flag starts false and is only ever turned on. Any model-level modification, any added
      // or removed object, a selection change, an FDS evacuation change, or any change touching
      // grids, reactions, extra species, miscellaneous simulation parameters or obstructions makes
      // every action's state be recomputed.
      boolean updateAll = false;

      // Check for global events
      PyroMod med = ((EltaBex) Application.getApp()).getMediator();
      IEventRecord<PyroMod> pyroEvts = events.getEvents(PyroMod.class);
      updateAll = updateAll || pyroEvts.isModified();
      // Records for plain objects, excluding the model itself and grids; grids are checked
      // separately through isAffected below.
      IEventRecord<Object> objEvts = events.getEvents(Object.class, PyroMod.class, Grid.class);
      updateAll = updateAll || objEvts.hasAddedObjs() || objEvts.hasRemovedObjs()
          || objEvts.containsChange(PyroMod.EVT_SEL)
          || objEvts.containsChange(PyroMod.EVT_FDS_EVAC_CHANGED);
      updateAll = updateAll || events.isAffected(Grid.class)
          || events.isAffected(Reaction.class)
          || events.isAffected(ExSpec.class)
          || events.isAffected(SimParams.Misc.class)
          || events.isAffected(IObstruction.class);

      updateActions(med, events, updateAll);

      // When no full refresh happened, enabled-state and force-to-write changes still alter what
      // these actions may do. Only the affected actions are refreshed here, which avoids a full
      // pass; after a full refresh they are already current.
      if (!updateAll) {
        if (objEvts.containsChange(PyroMod.EVT_ENABLED_CHANGED)) {
          Actions.ENABLE_NODE_ACTION.updateState(med);
          Actions.DISABLE_NODE_ACTION.updateState(med);
          Actions.TOGGLE_NODE_PER_SCENARIO_ACTION.updateState(med);
          Actions.SET_DEFAULT_SURFACE_ACTION.updateState(med);
        }
        if (objEvts.containsChange(PyroMod.EVT_FORCEWRITE_CHANGED)) {
          Actions.ENABLE_FORCE_TO_WRITE_ACTION.updateState(med);
          Actions.DISABLE_FORCE_TO_WRITE_ACTION.updateState(med);
          // The per-scenario toggle depends on both enabled state and force-to-write state, so it
          // is refreshed in both branches.
          Actions.TOGGLE_NODE_PER_SCENARIO_ACTION.updateState(med);
        }
      }
    }

    private void updateActions(PyroMod mediator) {
      updateActions(mediator, null, true);
    }

    /**
     * With force false, the whole first block is skipped and only the actions below it are
     * refreshed; each of those receives events and force and is expected to decide from the events
     * whether its own state needs recomputing. With force true, events may be null, as it is when
     * called from the constructor.
     */
    @SuppressWarnings("unchecked")
    private void updateActions(PyroMod mediator, Events events, boolean force) {
      EltaBexSelectionModel sm = mediator.getSelectionModel();
      if (force) {

        Actions.SELECT_HVAC_NETWORK.updateState(mediator);

        Actions.SELECT_BY_COLOR_ACTION.setEnabled(true);

        Actions.ENABLE_NODE_ACTION.updateState(mediator);
        Actions.DISABLE_NODE_ACTION.updateState(mediator);
        Actions.TOGGLE_NODE_PER_SCENARIO_ACTION.updateState(mediator);

        IFilteredCollection<? extends IPyroObject> groups = (IFilteredCollection<? extends IPyroObject>) sm.getSelected(Composite.class);
        Actions.getSortAction().setEnabled(!groups.isEmpty());

        Collection<IPyroGeomSrc> geoms = sm.flattenSel(IPyroGeomSrc.class);
        Actions.getAddFloorFromGeomAction().setEnabled(!geoms.isEmpty());

        Actions.RASTERIZE_OBJECTS_ACTION.updateEnabled();
        Actions.WRITE_AS_GEOM.updateEnabled();
        Actions.WRITE_AS_OBST.updateEnabled();

        Actions.EXPLODE_ACTION.updateEnabled();
        Actions.GROUP_GEOM_ACTION.updateEnabled();
        Actions.SELECT_BY_COLOR_ACTION.updateEnabled();
        Actions.ADD_HVAC_VENT_NODES.updateEnabled();
        Actions.CONNECT_WITH_HVAC.updateEnabled(mediator);
        Actions.EXTRUDE_LINES.updateEnabled();

        Actions.SHOW_TAGGED_OBJECTS_ACTION.updateEnabled();
        Actions.SHOW_REFERENCING_OBJECTS_ACTION.updateEnabled();
        Actions.EDIT_TAGS_ACTION.updateEnabled();
        Actions.ADD_TAGS_ACTION.updateEnabled();
        Actions.REMOVE_TAGS_ACTION.updateEnabled();

        ContextRenameAction.s_uiHook.updateEnabled();

        Actions.SET_DEFAULT_SURFACE_ACTION.updateState(mediator);
        IFilteredCollection<? extends IPyroObject> reacs = (IFilteredCollection<? extends IPyroObject>) sm.getSelected(Reaction.class);
        // Requires the selection to be exactly one reaction and nothing else.
        Actions.SET_REACTION_ACTION.setEnabled(reacs.isExclusive() && reacs.size() == 1);

        IFilteredCollection<? extends IPyroObject> specs = (IFilteredCollection<? extends IPyroObject>) sm.getSelected(ExSpec.class);
        // Clear and set background are mutually exclusive for a single exclusively selected
        // species: clear is offered only if that species is already the background, set only if it
        // is not. The size check guarantees iterator().next() has an element.
        Actions.CLEAR_BACKGROUND_ACTION.setEnabled(specs.isExclusive() && specs.size() == 1
            && ((ExSpec) specs.iterator().next()).isBackgroundSpec());
        Actions.SET_BACKGROUND_ACTION.setEnabled(specs.isExclusive() && specs.size() == 1
            && !((ExSpec) specs.iterator().next()).isBackgroundSpec());

        Actions.ENABLE_FORCE_TO_WRITE_ACTION.updateState(mediator);
        Actions.DISABLE_FORCE_TO_WRITE_ACTION.updateState(mediator);

        IFilteredCollection<IPyroObject> grids = sm.getSelected(IPyroObject.class, Grid.class, GridList.class);
        IFilteredCollection<IPyroObject> gridsAndRefinements = sm.getSelected(IPyroObject.class, IGridObj.class, GridList.class);

        // Mesh operations need a non-empty selection made up only of grids or grid lists.
        Actions.getOpenGridsAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getSubdivideMeshAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getPartitionMeshAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getRefineMeshAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getMergeMeshAction().setEnabled(ActionsMesh.MergeMeshAction.isMergeOptionAvailable(sm));
        // Applying refinements also tolerates refinement objects in the selection, because
        // exclusivity is tested against IGridObj rather than Grid.
        Actions.getApplyMeshRefinementsAction().setEnabled(!grids.isEmpty() && gridsAndRefinements.isExclusive());
        Actions.getTranslateAction().setEnabled(!geoms.isEmpty());
        Actions.getMirrorAction().setEnabled(!geoms.isEmpty());
        Actions.getScaleAction().setEnabled(!geoms.isEmpty());

        Actions.getRotateAction().setEnabled(!geoms.isEmpty());

        Actions.HIDE_NODE_ACTION.setEnabled(!geoms.isEmpty());
        Actions.SHOW_NODE_ACTION.setEnabled(!geoms.isEmpty());
        Actions.HIDE_UNSELECTED_NODE_ACTION.setEnabled(!geoms.isEmpty());
        Actions.SHOW_ALL_NODES_ACTION.setEnabled(true);

        IFilteredCollection<IPyroObject> pyros = sm.getSelected(IPyroObject.class);
        // Cut, copy, FDS copy and remove share one rule: at least one model object is selected.
        boolean cutEnabled = !pyros.isEmpty();
        boolean copyEnabled = !pyros.isEmpty();
        boolean removeEnabled = !pyros.isEmpty();
        Actions.CUT_ACTION.setEnabled(cutEnabled);
        Actions.COPY_ACTION.setEnabled(copyEnabled);
        Actions.COPY_FDS_ACTION.setEnabled(copyEnabled);
        Actions.REMOVE_SELECTED_NODE_ACTION.setEnabled(removeEnabled);
        Actions.EDIT_SELECTED_NODE_ACTION.updateEnabled(mediator);
        // A full refresh always enables paste, regardless of clipboard contents; updatePasteAction
        // narrows it from the actual clipboard.
        Actions.PASTE_ACTION.setEnabled(true);
      }
      Actions.CONTEXT_ADD_GROUP_ACTION.updateEnabled(mediator, events, force);
      Actions.GLOBAL_ADD_GROUP_ACTION.updateEnabled(mediator, events, force);
      Actions.SELECT_REFERENCING_OBJECTS_ACTION.updateEnabled(mediator, events, force);
      Actions.CHANGE_GROUP.updateEnabled(mediator, events, force);

      Actions.CONTEXT_ADD_VIEW.updateEnabled(mediator, events, force);
      Actions.SET_ACTIVE_VIEW_ACTION.updateEnabled(mediator, events, force);
      Actions.CONTEXT_ADD_SECTION_BOX.updateEnabled(mediator, events, force);
      Actions.GLOBAL_ADD_SECTION_BOX.updateEnabled(mediator, events, force);
      Actions.CONTEXT_RESET_SECTION_BOX.updateEnabled(mediator, events, force);
      Actions.GLOBAL_RESET_SECTION_BOX.updateEnabled(mediator, events, force);

      Actions.CONTEXT_SAVE_VIEW_CAMERA.updateEnabled(mediator, events, force);
      Actions.GLOBAL_SAVE_VIEW_CAMERA.updateEnabled(mediator, events, force);
      Actions.CONTEXT_SHOW_VIEW_CAMERA.updateEnabled(mediator, events, force);
      Actions.GLOBAL_SHOW_VIEW_CAMERA.updateEnabled(mediator, events, force);
      Actions.CREATE_SECTION.updateEnabled(mediator, events, force);

      Actions.DUPLICATE_VIEW.updateEnabled(mediator, events, force);

      Actions.MODEL_FROM_BIM_ACTION.updateEnabled(mediator, events, force);
      Actions.MODEL_FROM_BIM_ACTION_CONTEXT.updateEnabled(mediator, events, force);
      Actions.SIMPLIFY_GEOM_ACTION.updateEnabled(mediator, events, force);
      Actions.SIMPLIFY_GEOM_ACTION_CONTEXT.updateEnabled(mediator, events, force);

      Actions.NEW_HVAC_DUCT_DEVICE_ACTION.updateEnabled();
      Actions.NEW_HVAC_NODE_DEVICE_ACTION.updateEnabled();

      ConvertToDisplayOnlyAction.s_uiHook.updateEnabled();
      ConvertDisplayOnlyToObst.s_uiHook.updateEnabled();
    }

  }

  /**
   * A node can be exploded if it has children, or if its own local geometry is a group.
   */
  private static boolean isExplodable(IGeomNode geom) {
    return !geom.getChildren().isEmpty() || isExplodable(geom.getLocalGeom());
  }

  private static boolean isExplodable(IGeom geom) {
    return geom instanceof GeomGroup;
  }

  /**
   * A null entry in the list becomes a separator. The item for the default action is shown in
   * bold; identity comparison is used, so only that exact instance is highlighted.
   */
  private static JPopupMenu generateContextMenu(List<Action> actions, Action defAction) {
    JPopupMenu ctxMenu = new JPopupMenu();
    for (Action action : actions) {
      if (action != null) {
        JMenuItem item = ctxMenu.add(action);
        if (action == defAction) {
          item.setFont(item.getFont().deriveFont(Font.BOLD));
        }
      } else
        ctxMenu.addSeparator();
    }
    return ctxMenu;
  }

}
