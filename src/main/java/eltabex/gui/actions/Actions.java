package eltabex.gui.actions;

import static eltabex.Intl.intl;
import static eltabex.gui.PyroGuiUtil.loadEltaBexIcon;
import static thunderheadeng.util.FileFilters.EXT_FILTER_ELTABEX_RESULTS_VISUALIZATION;
import static thunderheadeng.util.FileFilters.EXT_FILTER_SMOKEVIEW;

import java.awt.datatransfer.DataFlavor;
import java.util.Hashtable;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.FEDMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.quantity.Quantity;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.devices.GasPointDevcEditor;
import eltabex.gui.devices.IDevcEditor;
import eltabex.gui.geom.MirrorDialog;
import eltabex.gui.geom.RotateDialog;
import eltabex.gui.geom.ScaleDialog;
import eltabex.gui.geom.TranslateDialog;
import eltabex.io.PyroDataContainer;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.guiAction;

/**
 * Holds one shared instance of every menu and toolbar action, so each menu, toolbar and popup that
 * shows an action refers to the same object and sees the same enabled state. Every field here is
 * built during class initialization, so a constructor that throws in any of them stops the whole
 * class from loading and takes every other action with it.
 */
public class Actions {
    /**
     * The four transform actions differ only in label, tooltip, icon and the dialog their factory
     * builds. The factory receives the model and the objects it is handed and returns a new dialog
     * on each call, so no dialog state carries over from one use to the next.
     */
    private static class TranslateAction extends TransformAction {
        private static final long serialVersionUID = 7738165452601928234L;
        public TranslateAction() {
            super(
                    intl("Move") + "...",
                    intl("Move or copy an object"),
                    createIcon("eltabex/icons/moveObj16.gif"),
                    (pyMod, objs) -> new TranslateDialog(pyMod, objs));
        }
    }
    private static class MirrorAction extends TransformAction {
        private static final long serialVersionUID = -462716911275992089L;
        public MirrorAction() {
            super(
                    intl("Mirror") + "...",
                    intl("Mirror or copy an object"),
                    createIcon("eltabex/icons/mirror16.png"),
                    (pyMod, objs) -> new MirrorDialog(pyMod, objs));
        }
    }
    /**
     * Unlike the other three transform actions, this one passes no icon, so it goes to the
     * constructor overload that takes only a label, a tooltip and a factory.
     */
    private static class ScaleAction extends TransformAction {
        private static final long serialVersionUID = -3336637975398614805L;
        public ScaleAction() {
            super(
                    intl("Scale") + "...",
                    intl("Scale or copy an object"),
                    (pyMod, objs) -> new ScaleDialog(pyMod, objs));
        }
    }
    private static class RotateAction extends TransformAction {
        private static final long serialVersionUID = -5606456857221272593L;
        public RotateAction() {
            super(
                    intl("Rotate") + "...",
                    intl("Rotate or copy an object"),
                    createIcon("eltabex/icons/rotateObj16.gif"),
                    (pyMod, objs) -> new RotateDialog(pyMod, objs));
        }
    }
    /**
     * Each call of the factory builds a fresh object with its own geometry node, so repeated use
     * never shares geometry between two added objects.
     */
    private static class AddWallAction extends AddModelObjAction<Obstruction> {
        private static final long serialVersionUID = -4722144147954253932L;
        public AddWallAction() {
            super(
                    intl("New Obstruction") + "...",
                    intl("New Obstruction"),
                    loadEltaBexIcon("newblock16_2.gif"),
                    mediator -> {
                        // The default is a box with one corner at the origin and the other at (1,
                        // 1, 1), a cube with sides of one unit.
                        AABoxGeom defGeom = new AABoxGeom(
                                new Point3d(0.0, 0.0, 0.0),
                                new Point3d(1.0, 1.0, 1.0));
                        // The surface array holds a single entry, the mediator's default surface.
                        // It is read when the factory runs, so a default surface changed later
                        // applies to obstructions added afterwards.
                        return new Obstruction(
                                intl("Obstruction"),
                                GeomNodeUtil.newNode(defGeom),
                                new Surface[] { mediator.getDefaultSurface() });
                    });
        }
    }
    private static class AddSlabAction extends AddModelObjAction<Obstruction> {
        private static final long serialVersionUID = 647205419302082191L;
        public AddSlabAction() {
            super(
                    intl("New Slab") + "...",
                    intl("New Slab"),
                    loadEltaBexIcon("new_triangle.png"),
                    mediator -> {
                        // The slab is the unit square in the plane z = 0, with corners listed in
                        // order around its edge, extruded along (0, 0, -0.2). The result runs from
                        // z = -0.2 up to z = 0, so its top face lies on the plane z = 0.
                        IGeom defGeom = new ExtrudedPoly(
                                new Quad(
                                        new Point3d(0.0, 0.0, 0.0),
                                        new Point3d(1.0, 0.0, 0.0),
                                        new Point3d(1.0, 1.0, 0.0),
                                        new Point3d(0.0, 1.0, 0.0)),
                                new Vector3d(0.0, 0.0, -0.2));
                        return new Obstruction(
                                intl("Slab"),
                                GeomNodeUtil.newNode(defGeom),
                                new Surface[] { mediator.getDefaultSurface() });
                    });
        }
    }
    private static class AddVentAction extends AddModelObjAction<Vent> {
        private static final long serialVersionUID = 2560652193221572890L;
        public AddVentAction() {
            super(
                    intl("New Vent") + "...",
                    intl("New Vent"),
                    loadEltaBexIcon("newvent16.gif"),
                    mediator -> new Vent(
                            mediator.getNames(Vent.class).generateName(),
                            mediator.getDefaultSurface(),
                            new AARectangle()));
        }
    }
    private static class AddHoleAction extends AddModelObjAction<Hole> {
        private static final long serialVersionUID = -4133691410946173213L;
        public AddHoleAction() {
            super(
                    intl("New Hole") + "...",
                    intl("New Hole"),
                    loadEltaBexIcon("newhole16.gif"),
                    mod -> {
                        // The hole is given no surface array, only a name and a node around the
                        // same unit box used for a new obstruction.
                        AABoxGeom geom = new AABoxGeom(
                                new Point3d(0.0, 0.0, 0.0),
                                new Point3d(1.0, 1.0, 1.0));
                        return new Hole(
                                intl("Hole"),
                                GeomNodeUtil.newNode(geom));
                    });
        }
    }
    /**
     * These two actions differ only in the geometry their supplier returns: a unit box for a cloud
     * and a single point at the origin for a location. The supplier takes no model argument.
     */
    private static class AddPartCloudAction extends AAddPartCloudAction {
        private static final long serialVersionUID = 6485134319840189877L;
        public AddPartCloudAction() {
            super(
                    intl("New Particle Cloud"),
                    loadEltaBexIcon("newpartCloud16.gif"),
                    () -> new AABoxGeom(
                            new Point3d(0.0, 0.0, 0.0),
                            new Point3d(1.0, 1.0, 1.0)));
        }
    }
    private static class AddPartLocationAction extends AAddPartCloudAction {
        private static final long serialVersionUID = -3300751757155564813L;
        public AddPartLocationAction() {
            super(
                    intl("New Particle Location"),
                    PyroGuiUtil.createNewObjIcon("single_part16.gif"),
                    () -> new Point(new Point3d(0.0, 0.0, 0.0)));
        }
    }
    private static final Logger LOGGER = Logger.getLogger(Actions.class.getName());
    /**
     * Icon cache keyed by string. Hashtable synchronizes each call on its own, but a separate
     * lookup followed by an insert is still two steps and can race.
     */
    private static final Hashtable<String, ImageIcon> ICONS = new Hashtable<>();
    /**
     * Defined against the PyroDataContainer class, so a paste between parts of this program
     * carries the data as Java objects rather than text. Neither flavor is final, so both can be
     * reassigned at run time.
     */
    public static DataFlavor PYRO_DATA_FLAVOR = new DataFlavor(PyroDataContainer.class, "Mixed EltaBex Data");
    /**
     * Points to the shared plain-text flavor, so FDS records copied this way can be pasted as
     * ordinary text into other programs.
     */
    public static DataFlavor FDS_DATA_FLAVOR = DataFlavor.stringFlavor;
    public static final ProtectAction PROTECT_ACTION = new ProtectAction();
    /**
     * Context and global variants come in pairs that differ only by a boolean argument. Keep each
     * pair in step when adding one.
     */
    public static final AddGroupAction CONTEXT_ADD_GROUP_ACTION = new AddGroupAction(true);
    public static final AddGroupAction GLOBAL_ADD_GROUP_ACTION = new AddGroupAction(false);
    public static final ChangeGroupAction CHANGE_GROUP = new ChangeGroupAction();
    public static final TranslateAction TRANSLATE_ACTION = new TranslateAction();
    public static final MirrorAction MIRROR_ACTION = new MirrorAction();
    public static final ScaleAction SCALE_ACTION = new ScaleAction();
    public static final RotateAction ROTATE_ACTION = new RotateAction();
    public static final AddWallAction ADD_WALL_ACTION = new AddWallAction();
    public static final AddVentAction ADD_VENT_ACTION = new AddVentAction();
    public static final AddSlabAction ADD_SLAB_ACTION = new AddSlabAction();
    public static final AddHoleAction ADD_HOLE_ACTION = new AddHoleAction();
    public static final AddPartCloudAction ADD_PART_CLOUD_ACTION = new AddPartCloudAction();
    public static final AddPartLocationAction ADD_PART_LOC_ACTION = new AddPartLocationAction();
    public static final AddInitRegionAction ADD_INIT_REGION_ACTION = new AddInitRegionAction();
    public static final AddHvacDuctAction ADD_HVAC_DUCT_ACTION = new AddHvacDuctAction();
    public static final AddHvacNodeAction ADD_HVAC_NODE_ACTION = new AddHvacNodeAction();
    public static final RasterizeObjectsAction RASTERIZE_OBJECTS_ACTION = new RasterizeObjectsAction();
    public static final ExplodeAction EXPLODE_ACTION = new ExplodeAction();
    public static final GroupGeomAction GROUP_GEOM_ACTION = new GroupGeomAction();
    public static final AddHvacVentNode ADD_HVAC_VENT_NODES = new AddHvacVentNode();
    public static final ConnectWithHvac CONNECT_WITH_HVAC = new ConnectWithHvac();
    public static final ExtrudeLinesAction EXTRUDE_LINES = new ExtrudeLinesAction();
    public static final FindObjectsAction FIND_ACTION = new FindObjectsAction();
    public static final ViewActions.AddViewAction CONTEXT_ADD_VIEW = new ViewActions.AddViewAction(true);
    public static final ViewActions.AddViewAction GLOBAL_ADD_VIEW = new ViewActions.AddViewAction(false);
    public static final ViewActions.SetActiveViewAction SET_ACTIVE_VIEW_ACTION = new ViewActions.SetActiveViewAction();
    public static final ViewActions.AddSectionBox CONTEXT_ADD_SECTION_BOX = new ViewActions.AddSectionBox(true);
    public static final ViewActions.AddSectionBox GLOBAL_ADD_SECTION_BOX = new ViewActions.AddSectionBox(false);
    public static final ViewActions.ResetSectionBox CONTEXT_RESET_SECTION_BOX = new ViewActions.ResetSectionBox(true);
    public static final ViewActions.ResetSectionBox GLOBAL_RESET_SECTION_BOX = new ViewActions.ResetSectionBox(false);
    public static final ViewActions.SaveViewpoint CONTEXT_SAVE_VIEW_CAMERA = new ViewActions.SaveViewpoint(true);
    public static final ViewActions.SaveViewpoint GLOBAL_SAVE_VIEW_CAMERA = new ViewActions.SaveViewpoint(false);
    public static final ViewActions.ShowViewpoint CONTEXT_SHOW_VIEW_CAMERA = new ViewActions.ShowViewpoint(true);
    public static final ViewActions.ShowViewpoint GLOBAL_SHOW_VIEW_CAMERA = new ViewActions.ShowViewpoint(false);
    public static final ViewActions.CreationSection CREATE_SECTION = new ViewActions.CreationSection();
    public static final ViewActions.DuplicateView DUPLICATE_VIEW = new ViewActions.DuplicateView();
    /**
     * Both of these actions pass the same value 128 as their second argument and differ only in
     * the final boolean. Keep the number the same in both.
     */
    public static final SetObstOptionAction WRITE_AS_GEOM = new SetObstOptionAction(intl("Write as GEOM..."), 128, true);
    public static final SetObstOptionAction WRITE_AS_OBST = new SetObstOptionAction(intl("Write as OBST"), 128, false);
    public static final CopyAction COPY_ACTION = new CopyAction();
    public static final CopyFDSRecordsAction COPY_FDS_ACTION = new CopyFDSRecordsAction();
    public static final GridAction GRID_ACTION = new GridAction();
    public static final ZonesAction ZONES_ACTION = new ZonesAction();
    public static final ControlsAction CONTROLS_ACTION = new ControlsAction();
    public static final CutAction CUT_ACTION = new CutAction();
    public static final EditSelectedNodeAction EDIT_SELECTED_NODE_ACTION = new EditSelectedNodeAction();
    public static final ChangeEnabledNodeAction ENABLE_NODE_ACTION = new ChangeEnabledNodeAction(intl("Enable Object(s)"), true);
    public static final ChangeEnabledNodeAction DISABLE_NODE_ACTION = new ChangeEnabledNodeAction(intl("Disable Object(s)"), false);
    /**
     * The only node action built with the three-argument constructor. The extra true sets it apart
     * from the plain enable action above.
     */
    public static final ChangeEnabledNodeAction TOGGLE_NODE_PER_SCENARIO_ACTION = new ChangeEnabledNodeAction(
            intl("Enable/Disable Object(s) per Scenario"), true, true);
    public static final HideNodeAction HIDE_NODE_ACTION = new HideNodeAction();
    public static final HideUnselectedNodeAction HIDE_UNSELECTED_NODE_ACTION = new HideUnselectedNodeAction();
    public static final PasteAction PASTE_ACTION = new PasteAction();
    public static final RemoveSelectedNodeAction REMOVE_SELECTED_NODE_ACTION = new RemoveSelectedNodeAction();
    public static final ShowAllNodesAction SHOW_ALL_NODES_ACTION = new ShowAllNodesAction();
    public static final ShowNodeAction SHOW_NODE_ACTION = new ShowNodeAction();
    public static final AddFloorFromGeomAction ADD_FLOOR_FROM_GEOM_ACTION = new AddFloorFromGeomAction();
    public static final OpenGridsAction OPEN_GRIDS_ACTION = new OpenGridsAction();
    public static final MaterialManagerAction MATERIAL_MANAGER_ACTION = new MaterialManagerAction();
    public static final SurfaceManagerAction SURFACE_MANAGER_ACTION = new SurfaceManagerAction();
    public static final AppearanceManagerAction APPEARANCE_MANAGER_ACTION = new AppearanceManagerAction();
    public static final ReactionManagerAction REACTION_MANAGER_ACTION = new ReactionManagerAction();
    public static final SprayModelManagerAction SPRAY_MODEL_MANAGER_ACTION = new SprayModelManagerAction();
    public static final SprinklerLinkModelManagerAction SPRINKLER_LINK_MODEL_MANAGER_ACTION = new SprinklerLinkModelManagerAction();
    public static final HeatLinkModelManagerAction HEAT_LINK_MODEL_MANAGER_ACTION = new HeatLinkModelManagerAction();
    public static final SelectRefObjectsAction SELECT_REFERENCING_OBJECTS_ACTION = new SelectRefObjectsAction();
    public static final ShowTaggedObjectsAction SHOW_TAGGED_OBJECTS_ACTION = new ShowTaggedObjectsAction();
    public static final ShowReferencingObjectsAction SHOW_REFERENCING_OBJECTS_ACTION = new ShowReferencingObjectsAction();
    public static final EditTagsAction EDIT_TAGS_ACTION = new EditTagsAction();
    public static final AddTagsAction ADD_TAGS_ACTION = new AddTagsAction();
    public static final RemoveTagsAction REMOVE_TAGS_ACTION = new RemoveTagsAction();
    public static final SelectByColorAction SELECT_BY_COLOR_ACTION = new SelectByColorAction();
    public static final SelectByBIMTypeAction SELECT_BY_BIM_TYPE_ACTION = new SelectByBIMTypeAction();
    public static final EditSimulationPropertiesAction EDIT_SIMULATION_PROPERTIES_ACTION = new EditSimulationPropertiesAction();
    public static final ViewFDSCloudJobsAction VIEW_FDS_CLOUD_JOBS_ACTION = new ViewFDSCloudJobsAction();
    public static final ParticleAction PARTICLE_ACTION = new ParticleAction();
    public static final SmodLinkModelsAction SMOD_MODELS_ACTION = new SmodLinkModelsAction();
    public static final ExSpecListAction EXSPEC_LIST_ACTION = new ExSpecListAction();
    /**
     * Passes null for the icon, so this entry shows its label alone. The lambda receives the
     * selected file and opens it in Smokeview with null as the second argument. Only the Smokeview
     * filter is offered for selection.
     */
    public static final RunResultsAction RUN_SMOKEVIEW_ACTION = new RunResultsAction(
            intl("Open Smokeview..."), null,
            f -> FDSRunMonitor.showResults(
                    FDSRunMonitor.ResultsApp.SMOKEVIEW, null, f),
            EXT_FILTER_SMOKEVIEW);
    /**
     * Same as the Smokeview action above, but it opens the results viewer instead and accepts two
     * file filters instead of one.
     */
    public static final RunResultsAction RUN_RESULTS_ACTION = new RunResultsAction(
            intl("View Results..."),
            loadEltaBexIcon("EltaBexResults16.png"),
            f -> FDSRunMonitor.showResults(
                    FDSRunMonitor.ResultsApp.RESULTS, null, f),
            EXT_FILTER_SMOKEVIEW, EXT_FILTER_ELTABEX_RESULTS_VISUALIZATION);
    public static final Results3dAction VIEW_RESULTS_ACTION = new Results3dAction();
    /**
     * The three plot actions differ only in label, icon and the final number: 3, 4 or 5. Each must
     * keep its own number for its plot to stay tied to its menu entry.
     */
    public static final TimeHistoryResultsAction VIEW_HRR_RESULTS_ACTION = new TimeHistoryResultsAction(
            intl("Plot Thermal Results"),
            loadEltaBexIcon("burn16.png", 8), 3);
    public static final TimeHistoryResultsAction VIEW_DEVC_RESULTS_ACTION = new TimeHistoryResultsAction(
            intl("Plot Device Results"),
            loadEltaBexIcon("smoke.png", 8), 4);
    public static final TimeHistoryResultsAction VIEW_CTRL_RESULTS_ACTION = new TimeHistoryResultsAction(
            intl("Plot Control Results"),
            loadEltaBexIcon("or16.png", 8), 5);
    public static final ResultsPreviewAction RESULTS_PREVIEW_ACTION = new ResultsPreviewAction();
    public static final TCPlotsAction TC_PLOTS_ACTION = new TCPlotsAction();
    public static final ArchiveResultsAction ARCHIVE_RESULTS = new ArchiveResultsAction();
    public static final RestoreResultsAction RESTORE_RESULTS = new RestoreResultsAction();
    public static final OpenResultsFolderAction OPEN_RESULTS_FOLDER = new OpenResultsFolderAction();
    public static final SetReactionAction SET_REACTION_ACTION = new SetReactionAction();
    public static final SetBackgroundSpecAction SET_BACKGROUND_ACTION = new SetBackgroundSpecAction();
    public static final ClearBackgroundSpecAction CLEAR_BACKGROUND_ACTION = new ClearBackgroundSpecAction();
    public static final SetAsDefaultSurfAction SET_DEFAULT_SURFACE_ACTION = new SetAsDefaultSurfAction();
    public static final EnableForceToWriteAction ENABLE_FORCE_TO_WRITE_ACTION = new EnableForceToWriteAction();
    public static final DisableForceToWriteAction DISABLE_FORCE_TO_WRITE_ACTION = new DisableForceToWriteAction();
    public static final EditHvac EDIT_HVAC = new EditHvac();
    public static final ModelCheckManagerAction MODEL_CHECK_MANAGER_ACTION = new ModelCheckManagerAction();
    /**
     * Held as a public constant, so any holder of the Actions class can reach it like every other
     * action.
     */
    public static final CrashAction CRASH_ELTABEX = new CrashAction();
    public static final ClearSelectionAction CLEAR_SELECTION = new ClearSelectionAction();
    public static final EditOpenMpAction EDIT_OPENMP_ACTION = new EditOpenMpAction();
    public static final SelectHvacNetwork SELECT_HVAC_NETWORK = new SelectHvacNetwork();
    public static final ActionsMesh.SplitMeshAction SPLIT_MESH_ACTION = new ActionsMesh.SplitMeshAction();
    public static final ActionsMesh.PartitionMeshAction PARTITION_MESH_ACTION = new ActionsMesh.PartitionMeshAction();
    public static final ActionsMesh.RefineMeshAction REFINE_MESH_ACTION = new ActionsMesh.RefineMeshAction();
    /**
     * Declared as the plain guiAction type, while the other mesh actions keep their own class
     * types.
     */
    public static final guiAction MERGE_MESH_ACTION = new ActionsMesh.MergeMeshAction();
    public static final ActionsMesh.ApplyMeshRefinementsAction APPLY_MESH_REFINEMENTS_ACTION = new ActionsMesh.ApplyMeshRefinementsAction();
    public static final EditLibAction EDIT_LIBRARIES_ACTION = new EditLibAction();
    /**
     * Each device action pairs a label with a measurer class. Two-argument entries use the
     * constructor's defaults for icon and editor.
     */
    public static final guiAction NEW_GAS_POINT_DEVICES_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Gas-phase Device..."), GasPointMeasurer.class);
    public static final guiAction NEW_SOLID_POINT_DEVICES_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Solid-phase Device..."), SolidPointMeasurer.class);
    public static final guiAction NEW_THERMOCOUPLE_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Thermocouple..."), Thermocouple.class);
    /**
     * This entry and the next have the same label and the same measurer class, so they build two
     * actions that behave the same but are separate objects with separate enabled states.
     */
    public static final guiAction NEW_FED_DEVICE_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New FED Device..."), FEDMeasurer.class);
    public static final guiAction NEW_FED_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New FED Device..."), FEDMeasurer.class);
    public static final guiAction NEW_STATISTICS_DEVICE_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Statistics Device..."), StatisticsDevc.class, createIcon("eltabex/icons/stat16.png"));
    /**
     * Reuses the gas-point measurer class but supplies its own editor factory. The factory opens
     * the editor in create mode with the TIME quantity already set and "Time" as two of its
     * labels.
     */
    public static final guiAction NEW_TIME_DEVC_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Time Device..."), GasPointMeasurer.class, createIcon("eltabex/icons/clock16.png"),
            mod -> new GasPointDevcEditor(mod, intl("Time"), intl("Time"), Quantity.TIME.create(), IDevcEditor.Mode.CREATE));
    public static final guiAction NEW_PATH_OBSCURATION_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Beam Detector Device..."), PathObscurationMeasurer.class);
    public static final guiAction NEW_LAYER_INFORMATION_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Layer Zoning Device..."), LayerMeasurer.class);
    /**
     * The heat release rate device is built on an AABoxMeasurer, so its shape comes from that
     * class rather than from a name of its own.
     */
    public static final guiAction NEW_HEAT_RELEASE_RATE_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Heat Release Rate Device..."), AABoxMeasurer.class);
    public static final guiAction NEW_FLOW_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Flow Measuring Device..."), FlowMeasurer.class);
    public static final guiAction NEW_ASPIRATOR_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Aspirator..."), Aspirator.class);
    public static final guiAction NEW_ASPIRATOR_SAMPLER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Aspirator Sampler..."), AspiratorSampler.class);
}
