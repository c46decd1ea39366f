package eltabex.gui.actions;

import static java.lang.String.format;
import static eltabex.Intl.intl;
import static eltabex.gui.PyroGuiUtil.loadEltaBexIcon;
import static thunderheadeng.util.FileFilters.EXT_FILTER_ELTABEX_RESULTS_VISUALIZATION;
import static thunderheadeng.util.FileFilters.EXT_FILTER_SMOKEVIEW;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.FileChooser;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import net.miginfocom.swing.MigLayout;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import eltabex.Accelerators;
import eltabex.EltaBex;
import eltabex.EltaBexSelectionModel;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.PyroTaskManager;
import eltabex.WriteProtect;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.FDSRun;
import eltabex.domain.Floor;
import eltabex.domain.GeomUtil;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.GridMergeUtil;
import eltabex.domain.GridUtil;
import eltabex.domain.Hierarchy;
import eltabex.domain.IGridObj;
import eltabex.domain.IImplicitGeomSrc;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.RefinementZoneUtil;
import eltabex.domain.ResultsArchive;
import eltabex.domain.SimParams;
import eltabex.domain.appearance.MaterialDB;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.ModelCheckManager;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.bridge.IBridgeObj;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.FEDMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.hvac.IHvacGeomComp;
import eltabex.domain.hvac.IHvacObject;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.Slice3dList;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.VolumeSlice;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.scenario.Scenario;
import eltabex.domain.scenario.ScenarioList;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.tasks.AddGridBoundaryVentsTask;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.ExplodeTask;
import eltabex.domain.tasks.FilterGeomTask;
import eltabex.domain.tasks.GroupGeomTask;
import eltabex.domain.tasks.InsertAdditionalRecordsTask;
import eltabex.domain.tasks.RasterizeTask;
import eltabex.domain.tasks.ReorderObjectsTask;
import eltabex.domain.tasks.ReplacePreserveTask;
import eltabex.domain.tasks.SelectByBIMTypeTask;
import eltabex.domain.tasks.SelectByColorTask;
import eltabex.domain.tasks.SelectReferencingObjTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetEnabledSomeObjsTask;
import eltabex.domain.tasks.SetForceWriteTask;
import eltabex.domain.tasks.SetObstGeomTask;
import eltabex.domain.tasks.ShowAllGeomTask;
import eltabex.domain.tasks.ShowSomeGeomTask;
import eltabex.domain.tasks.SortByNameTask;
import eltabex.domain.tasks.Tasks;
import eltabex.domain.view.SectionBox;
import eltabex.domain.view.View;
import eltabex.domain.view.ViewList;
import eltabex.domain.view.Viewpoint;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.geom.Geometry;
import eltabex.gui.CancelledException;
import eltabex.gui.CloudFDSDlg;
import eltabex.gui.CloudFDSJobsDlg;
import eltabex.gui.ConvertCadLinesDlg;
import eltabex.gui.ExSpecManagerDlg;
import eltabex.gui.FDSLibraryDlg;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.HvacManagerDlg;
import eltabex.gui.NewGroupDialog;
import eltabex.gui.OpenMpDlg;
import eltabex.gui.PyroFindDlg;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.ReplaceDlg;
import eltabex.gui.SimulationPropertiesDlg;
import eltabex.gui.TimeHistoryPlotDlg;
import eltabex.gui.appearance.MaterialDlg;
import eltabex.gui.auditing.ModelCheckManagerDlg;
import eltabex.gui.auditing.RunModelCheckDlg;
import eltabex.gui.boundcond.MaterialManagerDlg;
import eltabex.gui.boundcond.SurfaceManagerDlg;
import eltabex.gui.controls.ControlDlg;
import eltabex.gui.devices.GasPointDevcEditor;
import eltabex.gui.devices.HeatLinkModelManagerDlg;
import eltabex.gui.devices.IDevcEditor;
import eltabex.gui.devices.SmokeLinkModelMgrDlg;
import eltabex.gui.devices.SprayModelManagerDlg;
import eltabex.gui.devices.SprinklerLinkModelManagerDlg;
import eltabex.gui.fds.ArchiveResultsDlg;
import eltabex.gui.fds.RestoreResultsDlg;
import eltabex.gui.geom.GroupChooserDlg;
import eltabex.gui.geom.MirrorDialog;
import eltabex.gui.geom.ModelObjectDialog;
import eltabex.gui.geom.RasterizationPropsDlg;
import eltabex.gui.geom.RotateDialog;
import eltabex.gui.geom.ScaleDialog;
import eltabex.gui.geom.TransformDialog;
import eltabex.gui.geom.TranslateDialog;
import eltabex.gui.grid.GridManagerDlg;
import eltabex.gui.output.BoundariesDlg;
import eltabex.gui.output.HvacOutputDlg;
import eltabex.gui.output.IsofDialog;
import eltabex.gui.output.Plot3dDlg;
import eltabex.gui.output.ProfListDlg;
import eltabex.gui.output.Slcf3dDialog;
import eltabex.gui.output.SlcfDialog;
import eltabex.gui.particle.ParticleManagerDlg;
import eltabex.gui.reaction.ReactionManagerDlg;
import eltabex.gui.reaction.SetNewActiveSimpleReacDlg;
import eltabex.gui.tasks.SimulationTask;
import eltabex.gui.view.SectionBoxDlg;
import eltabex.gui.zones.ZoneDlg;
import eltabex.io.IOUtil;
import eltabex.io.PyroDataContainer;
import eltabex.io.TimeHistoryData;
import eltabex.io.fds.EnabledFilter;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseResult;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;
import eltabex.util.Util;
import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.ICurve;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.WallGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.DecoratedIcon;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.MultiSelectTableWithSearch;
import thunderheadeng.gui.WarningDlg;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiExceptionError;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiProgressMonitor;
import thunderheadeng.gui.guiSimpleError;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.io.ObjectSelection;
import thunderheadeng.io.TeciLogging;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Events;
import thunderheadeng.util.FileFilters;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IFilteredCollection;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.NameGenerator;
import thunderheadeng.util.Nullable;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Sets;
import thunderheadeng.util.TaskProgress;
import thunderheadeng.util.TypeFilter;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;
import thunderheadeng.util.theUtil;

/**
 * Every member is static and nothing here creates an instance. The action singletons are built
 * during class initialization in the order they are declared, so anything their constructors touch
 * must already be usable when this class is first loaded. That includes the icon cache and, for
 * the results actions, the running application's mediator and its event hub.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class Actions {
    // Supplies a factory that builds the move dialog from the mediator and the objects to
    // transform. TransformAction gathers those objects from the selection, adds any geometry
    // sources they implicitly depend on, and shows the dialog modally.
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
    // Same pattern as the move action, with a factory for the mirror dialog and its own icon;
    // ActionStateUpdater enables it from the flattened geometry selection like the other transform
    // actions.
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
    // Built through the TransformAction constructor that takes no icon, so this entry has none,
    // unlike move, mirror and rotate.
    private static class ScaleAction extends TransformAction {
        private static final long serialVersionUID = -3336637975398614805L;
        public ScaleAction() {
            super(
                    intl("Scale") + "...",
                    intl("Scale or copy an object"),
                    (pyMod, objs) -> new ScaleDialog(pyMod, objs));
        }
    }
    // Rotation follows the same flow: the selection is widened by getTransformObjs and then passed
    // to the rotate dialog produced by this factory.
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
    // A fresh obstruction is produced each time the action fires. The factory runs before the
    // dialog opens, so if the user cancels, the object is dropped and never enters the model.
    private static class AddWallAction extends AddModelObjAction<Obstruction> {
        private static final long serialVersionUID = -4722144147954253932L;
        public AddWallAction() {
            super(
                    intl("New Obstruction") + "...",
                    intl("New Obstruction"),
                    loadEltaBexIcon("newblock16_2.gif"),
                    mediator -> {
                        // The default geometry is the axis-aligned box with corners (0,0,0) and
                        // (1,1,1), one length unit on each side, which the user then edits in the
                        // object dialog.
                        AABoxGeom defGeom = new AABoxGeom(
                                new Point3d(0.0, 0.0, 0.0),
                                new Point3d(1.0, 1.0, 1.0));
                        // Named with the plain translated word, not a generated unique name. The
                        // single-element surface array holds whatever the mediator reports as the
                        // default surface at the moment the action fires.
                        return new Obstruction(
                                intl("Obstruction"),
                                GeomNodeUtil.newNode(defGeom),
                                new Surface[] { mediator.getDefaultSurface() });
                    });
        }
    }
	/** action that adds a slab to the model */
    private static class AddSlabAction extends AddModelObjAction<Obstruction> {
        private static final long serialVersionUID = 647205419302082191L;
        public AddSlabAction() {
            super(
                    intl("New Slab") + "...",
                    intl("New Slab"),
                    loadEltaBexIcon("new_triangle.png"),
                    mediator -> {
                        // The slab footprint is the unit square in the z = 0 plane, listed
                        // counter-clockwise from the origin, extruded by (0, 0, -0.2). The solid
                        // therefore spans z from -0.2 up to 0, so its top face sits at zero and it
                        // is 0.2 units thick.
                        IGeom defGeom = new ExtrudedPoly(
                                new Quad(
                                        new Point3d(0.0, 0.0, 0.0),
                                        new Point3d(1.0, 0.0, 0.0),
                                        new Point3d(1.0, 1.0, 0.0),
                                        new Point3d(0.0, 1.0, 0.0)),
                                new Vector3d(0.0, 0.0, -0.2));
                        // Like new obstructions, the slab is wrapped in a geometry node and given
                        // the default surface as its only surface; only the shape and the
                        // translated name differ.
                        return new Obstruction(
                                intl("Slab"),
                                GeomNodeUtil.newNode(defGeom),
                                new Surface[] { mediator.getDefaultSurface() });
                    });
        }
    }
	/** action that adds a vent to the model */
    private static class AddVentAction extends AddModelObjAction<Vent> {
        private static final long serialVersionUID = 2560652193221572890L;
        /**
         * The vent factory asks the mediator's name generator for the next free vent name and
         * starts from an AARectangle made by its no-argument constructor. The user sets the real
         * extent in the dialog.
         */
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
	/** action that adds a hole to the model */
    private static class AddHoleAction extends AddModelObjAction<Hole> {
        private static final long serialVersionUID = -4133691410946173213L;
        /**
         * Holes take only a name and geometry, no surface array; they reuse the unit box of new
         * obstructions, wrapped in a geometry node.
         */
        public AddHoleAction() {
            super(
                    intl("New Hole") + "...",
                    intl("New Hole"),
                    loadEltaBexIcon("newhole16.gif"),
                    mod -> {
                        AABoxGeom geom = new AABoxGeom(
                                new Point3d(0.0, 0.0, 0.0),
                                new Point3d(1.0, 1.0, 1.0));
                        return new Hole(
                                intl("Hole"),
                                GeomNodeUtil.newNode(geom));
                    });
        }
    }
    // The particle-cloud actions differ only in label, icon and geometry supplier.
    // AAddPartCloudAction calls the supplier inside its factory, so each new cloud gets its own
    // geometry object instead of sharing one.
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
    // Supplies a single point at the origin instead of a box. The rest of the creation path,
    // including the choice of default particle, is the same as for the cloud action.
    private static class AddPartLocationAction extends AAddPartCloudAction {
        private static final long serialVersionUID = -3300751757155564813L;
        public AddPartLocationAction() {
            super(
                    intl("New Particle Location"),
                    PyroGuiUtil.createNewObjIcon("single_part16.gif"),
                    () -> new Point(new Point3d(0.0, 0.0, 0.0)));
        }
    }
    /**
    * Log target.
    */
    private static final Logger LOGGER = Logger.getLogger(Actions.class.getName());
    // Cache for createIcon, keyed by resource path. It is declared before the action fields whose
    // construction calls createIcon, because static fields are initialized in textual order and
    // createIcon would otherwise find this map still null.
    private static final Hashtable<String, ImageIcon> ICONS = new Hashtable<>();
    // Built from a representation class plus a display name, which in AWT yields a
    // serialized-object flavor for PyroDataContainer. Copy, paste and updatePasteAction all use
    // this one instance.
    public static DataFlavor PYRO_DATA_FLAVOR = new DataFlavor(PyroDataContainer.class, "Mixed EltaBex Data");
    // The standard Java string flavor. FDS records travel as plain text, so text placed on the
    // clipboard by any program counts as pasteable and is handed to the FDS parser on paste.
    public static DataFlavor FDS_DATA_FLAVOR = DataFlavor.stringFlavor;
	/** action that protects selected objects */
    public static final ProtectAction PROTECT_ACTION = new ProtectAction();
    // The context instance follows the selection, enabled only when something is selected. The
    // global instance keeps its constructed enabled state, because its updateEnabled only acts
    // when the context flag is set.
    public static final AddGroupAction CONTEXT_ADD_GROUP_ACTION = new AddGroupAction(true);
    public static final AddGroupAction GLOBAL_ADD_GROUP_ACTION = new AddGroupAction(false);
    public static final ChangeGroupAction CHANGE_GROUP = new ChangeGroupAction();
	/** action that allows translation of selected objects */
    public static final TranslateAction TRANSLATE_ACTION = new TranslateAction();
	/** action that allows mirroring of selected objects */
    public static final MirrorAction MIRROR_ACTION = new MirrorAction();
	/** action that allows scaling of selected objects */
    public static final ScaleAction SCALE_ACTION = new ScaleAction();
	/** action that allows rotation of selected objects */
    public static final RotateAction ROTATE_ACTION = new RotateAction();
	/** action that adds a wall object */
    public static final AddWallAction ADD_WALL_ACTION = new AddWallAction();
	/** action that adds a vent object */
    public static final AddVentAction ADD_VENT_ACTION = new AddVentAction();
	/** action that adds a slab object */
    public static final AddSlabAction ADD_SLAB_ACTION = new AddSlabAction();
	/** action that adds a hole object */
    public static final AddHoleAction ADD_HOLE_ACTION = new AddHoleAction();
	/** action that adds a particle cloud */
    public static final AddPartCloudAction ADD_PART_CLOUD_ACTION = new AddPartCloudAction();
    public static final AddPartLocationAction ADD_PART_LOC_ACTION = new AddPartLocationAction();
    public static final AddInitRegionAction ADD_INIT_REGION_ACTION = new AddInitRegionAction();
    public static final AddHvacDuctAction ADD_HVAC_DUCT_ACTION = new AddHvacDuctAction();
    public static final AddHvacNodeAction ADD_HVAC_NODE_ACTION = new AddHvacNodeAction();
    // Its enabled state is recomputed on every full update from whether the flattened selection
    // holds any FDSObject; the action itself also refuses to run when the model has no meshes.
    public static final RasterizeObjectsAction RASTERIZE_OBJECTS_ACTION = new RasterizeObjectsAction();
    public static final ExplodeAction EXPLODE_ACTION = new ExplodeAction();
    public static final GroupGeomAction GROUP_GEOM_ACTION = new GroupGeomAction();
    public static final AddHvacVentNode ADD_HVAC_VENT_NODES = new AddHvacVentNode();
    public static final ConnectWithHvac CONNECT_WITH_HVAC = new ConnectWithHvac();
    public static final ExtrudeLinesAction EXTRUDE_LINES = new ExtrudeLinesAction();
    public static final FindObjectsAction FIND_ACTION = new FindObjectsAction();
    // Context view actions always appear in the tree popup menu. The global ones are added to it
    // only when the menu is built for an empty selection, and otherwise they are reached through
    // the getters at the end of the class.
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
    // Two instances over the same option bit with opposite target states. Each is enabled when at
    // least one selected obstruction has that bit in the other state, so a mixed selection enables
    // both of them.
    public static final SetObstOptionAction WRITE_AS_GEOM = new SetObstOptionAction(intl("Write as GEOM..."), IObstruction.OPT_GEOM, true);
    public static final SetObstOptionAction WRITE_AS_OBST = new SetObstOptionAction(intl("Write as OBST"), IObstruction.OPT_GEOM, false);
    // Both copy actions share doCopy and differ only in the single flavor they request. Copy
    // therefore places only serialized objects on the clipboard, and Copy FDS Records places only
    // FDS text.
    public static final CopyAction COPY_ACTION = new CopyAction();
    public static final CopyFDSRecordsAction COPY_FDS_ACTION = new CopyFDSRecordsAction();
	/** grid action for selected objects */
    public static final GridAction GRID_ACTION = new GridAction();
    public static final ZonesAction ZONES_ACTION = new ZonesAction();
    public static final ControlsAction CONTROLS_ACTION = new ControlsAction();
    public static final CutAction CUT_ACTION = new CutAction();
    public static final EditSelectedNodeAction EDIT_SELECTED_NODE_ACTION = new EditSelectedNodeAction();
    // Three instances of one class. Enable and disable act on the current scenario. The
    // per-scenario instance passes true for its enabled flag, but that flag is ignored once
    // perScenario is set, and the instance also needs more than one scenario before it can be
    // enabled.
    public static final ChangeEnabledNodeAction ENABLE_NODE_ACTION = new ChangeEnabledNodeAction(intl("Enable Object(s)"), true);
    public static final ChangeEnabledNodeAction DISABLE_NODE_ACTION = new ChangeEnabledNodeAction(intl("Disable Object(s)"), false);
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
    // Opens a file chooser and hands the chosen file to FDSRunMonitor on a new thread. The chooser
    // starts from the FDS file array entry named in RunResultsAction when that file is known. This
    // instance has no icon and offers a single extension filter.
    public static final RunResultsAction RUN_SMOKEVIEW_ACTION = new RunResultsAction(
            intl("Open Smokeview..."), null,
            f -> FDSRunMonitor.showResults(
                    FDSRunMonitor.ResultsApp.SMOKEVIEW, null, f),
            EXT_FILTER_SMOKEVIEW);
    // Same chooser flow, but the file goes to the results application, and a second filter for the
    // results-visualization file type is offered.
    public static final RunResultsAction RUN_RESULTS_ACTION = new RunResultsAction(
            intl("View Results..."),
            loadEltaBexIcon("EltaBexResults16.png"),
            f -> FDSRunMonitor.showResults(
                    FDSRunMonitor.ResultsApp.RESULTS, null, f),
            EXT_FILTER_SMOKEVIEW, EXT_FILTER_ELTABEX_RESULTS_VISUALIZATION);
    public static final Results3dAction VIEW_RESULTS_ACTION = new Results3dAction();
    // Each time-history action plots one CSV file, chosen by an index into the array that
    // getFDSFiles returns. The small icon passed here is overlaid on the shared chart icon by the
    // TimeHistoryResultsAction constructor.
    public static final TimeHistoryResultsAction VIEW_HRR_RESULTS_ACTION = new TimeHistoryResultsAction(
            intl("Plot Thermal Results"),
            loadEltaBexIcon("burn16.png", 8), FdsIoUtil.FDSFILE_HRR);
    public static final TimeHistoryResultsAction VIEW_DEVC_RESULTS_ACTION = new TimeHistoryResultsAction(
            intl("Plot Device Results"),
            loadEltaBexIcon("smoke.png", 8), FdsIoUtil.FDSFILE_DEVC);
    public static final TimeHistoryResultsAction VIEW_CTRL_RESULTS_ACTION = new TimeHistoryResultsAction(
            intl("Plot Control Results"),
            loadEltaBexIcon("or16.png", 8), FdsIoUtil.FDSFILE_CTRL);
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
    public static final CrashAction CRASH_ELTABEX = new CrashAction();
    public static final ClearSelectionAction CLEAR_SELECTION = new ClearSelectionAction();
    public static final EditOpenMpAction EDIT_OPENMP_ACTION = new EditOpenMpAction();
    public static final SelectHvacNetwork SELECT_HVAC_NETWORK = new SelectHvacNetwork();
	/** action that subdivides mesh cells */
    public static final ActionsMesh.SplitMeshAction SPLIT_MESH_ACTION = new ActionsMesh.SplitMeshAction();
	/** action that partitions mesh cells */
    public static final ActionsMesh.PartitionMeshAction PARTITION_MESH_ACTION = new ActionsMesh.PartitionMeshAction();
	/** action that refines meshes */
    public static final ActionsMesh.RefineMeshAction REFINE_MESH_ACTION = new ActionsMesh.RefineMeshAction();
    // Declared as a plain guiAction. Its enabled state comes from
    // MergeMeshAction.isMergeOptionAvailable, not from the exclusive-mesh test used for the other
    // mesh actions.
    public static final guiAction MERGE_MESH_ACTION = new ActionsMesh.MergeMeshAction();
	/** action that applies mesh refinements */
    public static final ActionsMesh.ApplyMeshRefinementsAction APPLY_MESH_REFINEMENTS_ACTION = new ActionsMesh.ApplyMeshRefinementsAction();
    public static final EditLibAction EDIT_LIBRARIES_ACTION = new EditLibAction();
    // Each device action is parametrised by the device class it creates; some variants below also
    // pass an icon or a custom editor factory.
    public static final guiAction NEW_GAS_POINT_DEVICES_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Gas-phase Device..."), GasPointMeasurer.class);
    public static final guiAction NEW_SOLID_POINT_DEVICES_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Solid-phase Device..."), SolidPointMeasurer.class);
    public static final guiAction NEW_THERMOCOUPLE_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Thermocouple..."), Thermocouple.class);
    /** This entry and the next are one action, which the Devices menu shows once. */
    public static final guiAction NEW_FED_DEVICE_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New FED Device..."), FEDMeasurer.class);
    public static final guiAction NEW_FED_MEASURER_ACTION = NEW_FED_DEVICE_ACTION;
    public static final guiAction NEW_STATISTICS_DEVICE_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Statistics Device..."), StatisticsDevc.class, createIcon("eltabex/icons/stat16.png"));
    // Reuses the gas-point device class but supplies its own editor factory. That factory opens
    // the gas-point editor in create mode with the time quantity and with the translated word Time
    // as both string arguments.
    public static final guiAction NEW_TIME_DEVC_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Time Device..."), GasPointMeasurer.class, createIcon("eltabex/icons/clock16.png"),
            mod -> new GasPointDevcEditor(mod, intl("Time"), intl("Time"), Quantity.TIME.create(), IDevcEditor.Mode.CREATE));
    public static final guiAction NEW_PATH_OBSCURATION_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Beam Detector Device..."), PathObscurationMeasurer.class);
    public static final guiAction NEW_LAYER_INFORMATION_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Layer Zoning Device..."), LayerMeasurer.class);
    public static final guiAction NEW_HEAT_RELEASE_RATE_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Heat Release Rate Device..."), AABoxMeasurer.class);
    public static final guiAction NEW_FLOW_MEASURER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Flow Measuring Device..."), FlowMeasurer.class);
    public static final guiAction NEW_ASPIRATOR_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Aspirator..."), Aspirator.class);
    public static final guiAction NEW_ASPIRATOR_SAMPLER_ACTION = new DeviceActions.NewDeviceAction<>(
            intl("New Aspirator Sampler..."), AspiratorSampler.class);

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

      // The selected groups are read once, when the action fires, and captured by the task, so the
      // task sorts exactly these groups even if the selection changes before it runs.
      Set<Composite> groups = mediator.getSelectionModel().getSelected(Composite.class);

      Task task = () -> {
        // One undo session covers all the groups, so sorting several groups undoes in a single
        // step. try-with-resources closes the session even if a sort throws.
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
      // The dialog is shown without blocking first, so process runs while the dialog is already
      // visible.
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
  // The two HVAC device actions differ in label, icon and the final integer passed to
  // NewHvacDeviceAction. Both are refreshed through their no-argument updateEnabled on every
  // ActionStateUpdater pass, whether forced or not.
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
	/** action that imports geometry from a file */
  public final static Action IMPORT_ACTION = new ImportAction();

  // Each BIM and simplify action exists as a global and a context instance, chosen by the boolean.
  // All four receive updateEnabled with the event batch and the force flag on every pass.
  public final static GenerateModelFromBIMAction MODEL_FROM_BIM_ACTION = new GenerateModelFromBIMAction(false);
  public final static GenerateModelFromBIMAction MODEL_FROM_BIM_ACTION_CONTEXT = new GenerateModelFromBIMAction(true);
  public final static SimplifyGeometryAction SIMPLIFY_GEOM_ACTION = new SimplifyGeometryAction(false);
  public final static SimplifyGeometryAction SIMPLIFY_GEOM_ACTION_CONTEXT = new SimplifyGeometryAction(true);
  public final static Action RUN_MODEL_CHECKS_ACTION = new RunModelChecksAction();

  // Set by init; holds the observer that init registers with the mediator's events.
  private static ActionStateUpdater d_actionStateUpdater;

  // The updater's constructor runs one forced pass before the observer is registered, so every
  // action has a correct state before the first event arrives. init has to run before any event is
  // expected to update the actions.
  public static void init(PyroMod mediator) {
    d_actionStateUpdater = new ActionStateUpdater(mediator);
    mediator.getEvents().addObserver(d_actionStateUpdater);
  }

  // Clipboard contents can change while another application has focus, so the paste state is
  // recomputed from the system clipboard whenever the application is activated again.
  public static void applicationActivated(EltaBex app) {
    updatePasteAction();
  }

  // Paste is enabled when the system clipboard offers any flavor that paste accepts. The loop
  // stops at the first match. An IllegalStateException from isDataFlavorAvailable is not caught
  // here.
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

  // Loads each resource path once through this class's class loader and returns the cached
  // ImageIcon afterwards, so actions that share a path, such as the two copy actions, share one
  // icon. A null path returns null, which Swing actions treat as no icon.
  public static final ImageIcon createIcon(String loc) {
    if (loc == null)
      return null;

    if (!ICONS.containsKey(loc))
      ICONS.put(loc, new ImageIcon(Actions.class.getClassLoader().getResource(loc)));
    return ICONS.get(loc);
  }

  // Keeps action enabled states in step with the model. The constructor performs one forced pass,
  // and update decides for each event batch whether a forced pass is needed or only targeted
  // refreshes.
  public static class ActionStateUpdater implements IEventObserver {

    public ActionStateUpdater(PyroMod mediator) {
      updateActions(mediator);
    }

    @Override
    public void update(Events events) {
      // The flag accumulates across the checks below; once one is true, the later ones are skipped
      // by short-circuit evaluation.
      boolean updateAll = false;

      // Check for global events
      PyroMod med = ((EltaBex) Application.getApp()).getMediator();
      // A modification reported on the model object itself forces a full refresh.
      IEventRecord<PyroMod> pyroEvts = events.getEvents(PyroMod.class);
      updateAll = updateAll || pyroEvts.isModified();
      // Added or removed objects, a selection change or an evacuation-setting change also force
      // one, as does any event affecting meshes, reactions, species, miscellaneous simulation
      // parameters or obstructions.
      IEventRecord<Object> objEvts = events.getEvents(Object.class, PyroMod.class, Grid.class);
      updateAll = updateAll || objEvts.hasAddedObjs() || objEvts.hasRemovedObjs()
          || objEvts.containsChange(PyroMod.EVT_SEL)
          || objEvts.containsChange(PyroMod.EVT_FDS_EVAC_CHANGED);
      updateAll = updateAll || events.isAffected(Grid.class)
          || events.isAffected(Reaction.class)
          || events.isAffected(ExSpec.class)
          || events.isAffected(SimParams.Misc.class)
          || events.isAffected(IObstruction.class);

      // Called in both cases. With updateAll false only the trailing group of calls in
      // updateActions runs, and the ones shown in this class ignore it unless forced.
      updateActions(med, events, updateAll);

      // Without a full refresh, an enabled-state change still refreshes the enable, disable,
      // per-scenario and default-surface actions. A force-write change refreshes the two
      // always-write actions and the per-scenario one. Every other action keeps its previous
      // state.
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
          Actions.TOGGLE_NODE_PER_SCENARIO_ACTION.updateState(med);
        }
      }
    }

    /**
     * Used by the constructor: no event batch and a forced pass.
     */
    private void updateActions(PyroMod mediator) {
      updateActions(mediator, null, true);
    }

    @SuppressWarnings("unchecked")
    private void updateActions(PyroMod mediator, Events events, boolean force) {
      EltaBexSelectionModel sm = mediator.getSelectionModel();
      if (force) {

        Actions.SELECT_HVAC_NETWORK.updateState(mediator);

        // Set to true here and then recomputed by its updateEnabled later in the same pass, so the
        // value that sticks is the one updateEnabled sets.
        Actions.SELECT_BY_COLOR_ACTION.setEnabled(true);

        Actions.ENABLE_NODE_ACTION.updateState(mediator);
        Actions.DISABLE_NODE_ACTION.updateState(mediator);
        Actions.TOGGLE_NODE_PER_SCENARIO_ACTION.updateState(mediator);

        // Sorting needs at least one selected group.
        IFilteredCollection<? extends IPyroObject> groups = sm.getSelected(Composite.class);
        Actions.getSortAction().setEnabled(!groups.isEmpty());

        // Flattened so that geometry inside selected groups counts. This one collection drives
        // floor creation, the four transform actions, and hide, show and filter.
        Collection<IPyroGeomSrc> geoms = sm.flattenSel(IPyroGeomSrc.class);
        Actions.getAddFloorFromGeomAction().setEnabled(!geoms.isEmpty());

        Actions.RASTERIZE_OBJECTS_ACTION.updateEnabled();
        Actions.WRITE_AS_GEOM.updateEnabled();
        Actions.WRITE_AS_OBST.updateEnabled();

        Actions.EXPLODE_ACTION.updateEnabled();
        Actions.GROUP_GEOM_ACTION.updateEnabled();
        Actions.SELECT_BY_COLOR_ACTION.updateEnabled();
        Actions.SELECT_BY_BIM_TYPE_ACTION.updateEnabled();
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
        IFilteredCollection<? extends IPyroObject> reacs = sm.getSelected(Reaction.class);
        // Enabled only when the reaction collection is exclusive and holds exactly one reaction.
        // SetReactionAction also returns early unless exactly one reaction is selected.
        Actions.SET_REACTION_ACTION.setEnabled(reacs.isExclusive() && reacs.size() == 1);

        IFilteredCollection<? extends IPyroObject> specs = sm.getSelected(ExSpec.class);
        // The two background-species actions are complementary. With exactly one species selected
        // exclusively, clear is enabled when it already is the background species and set is
        // enabled otherwise, so they are never both enabled.
        Actions.CLEAR_BACKGROUND_ACTION.setEnabled(specs.isExclusive() && specs.size() == 1
            && ((ExSpec) specs.iterator().next()).isBackgroundSpec());
        Actions.SET_BACKGROUND_ACTION.setEnabled(specs.isExclusive() && specs.size() == 1
            && !((ExSpec) specs.iterator().next()).isBackgroundSpec());

        Actions.ENABLE_FORCE_TO_WRITE_ACTION.updateState(mediator);
        Actions.DISABLE_FORCE_TO_WRITE_ACTION.updateState(mediator);

        // grids counts selected meshes and mesh lists, and gridsAndRefinements widens that to any
        // IGridObj. Applying refinements therefore stays enabled when refinement objects are
        // selected next to at least one mesh or mesh list.
        IFilteredCollection<IPyroObject> grids = sm.getSelected(IPyroObject.class, Grid.class, GridList.class);
        IFilteredCollection<IPyroObject> gridsAndRefinements = sm.getSelected(IPyroObject.class, IGridObj.class, GridList.class);

        Actions.getOpenGridsAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getSubdivideMeshAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getPartitionMeshAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getRefineMeshAction().setEnabled(!grids.isEmpty() && grids.isExclusive());
        Actions.getMergeMeshAction().setEnabled(ActionsMesh.MergeMeshAction.isMergeOptionAvailable(sm));
        Actions.getApplyMeshRefinementsAction().setEnabled(!grids.isEmpty() && gridsAndRefinements.isExclusive());
        Actions.getTranslateAction().setEnabled(!geoms.isEmpty());
        Actions.getMirrorAction().setEnabled(!geoms.isEmpty());
        Actions.getScaleAction().setEnabled(!geoms.isEmpty());

        Actions.getRotateAction().setEnabled(!geoms.isEmpty());

        Actions.HIDE_NODE_ACTION.setEnabled(!geoms.isEmpty());
        Actions.SHOW_NODE_ACTION.setEnabled(!geoms.isEmpty());
        Actions.HIDE_UNSELECTED_NODE_ACTION.setEnabled(!geoms.isEmpty());
        // Showing everything needs no selection, so a full pass always enables it.
        Actions.SHOW_ALL_NODES_ACTION.setEnabled(true);

        // Cut, copy, copy-as-FDS and delete all use the same test: at least one selected model
        // object of any kind.
        IFilteredCollection<IPyroObject> pyros = sm.getSelected(IPyroObject.class);
        boolean cutEnabled = !pyros.isEmpty();
        boolean copyEnabled = !pyros.isEmpty();
        boolean removeEnabled = !pyros.isEmpty();
        Actions.CUT_ACTION.setEnabled(cutEnabled);
        Actions.COPY_ACTION.setEnabled(copyEnabled);
        Actions.COPY_FDS_ACTION.setEnabled(copyEnabled);
        Actions.REMOVE_SELECTED_NODE_ACTION.setEnabled(removeEnabled);
        Actions.EDIT_SELECTED_NODE_ACTION.updateEnabled(mediator);
        // A full refresh sets paste from the actual clipboard contents.
        updatePasteAction();
      }
      // These calls run on every pass. With force false, the selection-driven ones among them keep
      // their state unless they react to the event batch themselves.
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
      SelectNonGroupChildren.s_uiHook.updateEnabled();
    }

  }

  // A node can be exploded if it has child nodes or if its local geometry is a GeomGroup. The call
  // on the local geometry goes to the IGeom overload below, not back to this method.
  private static boolean isExplodable(IGeomNode geom) {
    return !geom.getChildren().isEmpty() || isExplodable(geom.getLocalGeom());
  }

  private static boolean isExplodable(IGeom geom) {
    return geom instanceof GeomGroup;
  }

  // Turns an action list into a popup menu. Null entries become separators.
  private static JPopupMenu generateContextMenu(List<Action> actions, Action defAction) {
    JPopupMenu ctxMenu = new JPopupMenu();
    for (Action action : actions) {
      if (action != null) {
        JMenuItem item = ctxMenu.add(action);
        // Compared by identity: the default action is one of the shared singletons, so only that
        // exact entry is drawn in bold.
        if (action == defAction) {
          item.setFont(item.getFont().deriveFont(Font.BOLD));
        }
      } else
        ctxMenu.addSeparator();
    }
    return ctxMenu;
  }

  // Builds the tree popup menu from fixed groups separated by addSeparator. The GEOM entries
  // appear only when FDS GEOM support is on, and the global view entries only when the selection
  // passed in is empty.
  public static JPopupMenu getContextMenu(Collection<?> selStuff) {
    ActionListBuilder actions = new ActionListBuilder();
    actions.add(CONTEXT_ADD_GROUP_ACTION);
    actions.add(getAddFloorFromGeomAction());
    actions.add(CREATE_SECTION);
    actions.add(getSortAction());
    actions.addSeparator();
    actions.add(CHANGE_GROUP);
    actions.add(EXPLODE_ACTION);
    actions.add(GROUP_GEOM_ACTION);
    actions.add(getRasterizeAction());

    if (EltaBex.isFDSGeomEnabled()) {
      actions.add(WRITE_AS_GEOM);
      actions.add(WRITE_AS_OBST);
    }
    actions.add(ConvertToDisplayOnlyAction.s_uiHook);
    actions.add(ConvertDisplayOnlyToObst.s_uiHook);

    
    actions.add(SELECT_REFERENCING_OBJECTS_ACTION);
    actions.add(SHOW_REFERENCING_OBJECTS_ACTION);
    actions.add(SHOW_TAGGED_OBJECTS_ACTION);
    actions.add(getSelectByColorAction());
    actions.add(getSelectByBimAction());
    actions.add(SelectNonGroupChildren.s_uiHook);
    actions.addSeparator();
    actions.add(SIMPLIFY_GEOM_ACTION_CONTEXT);
    actions.add(MODEL_FROM_BIM_ACTION_CONTEXT);
    actions.addSeparator();
    actions.add(ENABLE_FORCE_TO_WRITE_ACTION);
    actions.add(DISABLE_FORCE_TO_WRITE_ACTION);

    actions.add(SELECT_HVAC_NETWORK);
    actions.add(ADD_HVAC_VENT_NODES);
    actions.add(CONNECT_WITH_HVAC);
    actions.add(EXTRUDE_LINES);
    
    actions.add(SET_DEFAULT_SURFACE_ACTION);
    actions.add(SET_REACTION_ACTION);
    actions.add(CLEAR_BACKGROUND_ACTION);
    actions.add(SET_BACKGROUND_ACTION);
    actions.addSeparator();
    actions.add(CONTEXT_ADD_VIEW);
    actions.add(SET_ACTIVE_VIEW_ACTION);
    actions.add(CONTEXT_ADD_SECTION_BOX);
    actions.add(CONTEXT_RESET_SECTION_BOX);
    actions.add(CONTEXT_SAVE_VIEW_CAMERA);
    actions.add(CONTEXT_SHOW_VIEW_CAMERA);
    actions.add(DUPLICATE_VIEW);
    // selStuff is tested only for emptiness. With an empty selection the context view actions are
    // still listed next to their global counterparts.
    if (selStuff.isEmpty()) {
      actions.add(GLOBAL_ADD_VIEW);
      actions.add(GLOBAL_ADD_SECTION_BOX);
      actions.add(GLOBAL_RESET_SECTION_BOX);
      actions.add(GLOBAL_SAVE_VIEW_CAMERA);
      actions.add(GLOBAL_SHOW_VIEW_CAMERA);
    }
    actions.add(getOpenGridsAction());
    actions.add(getSubdivideMeshAction());
    actions.add(getPartitionMeshAction());
    actions.add(getRefineMeshAction());
    actions.add(getMergeMeshAction());
    actions.add(getApplyMeshRefinementsAction());
    actions.addSeparator();
    actions.add(getTranslateAction());
    actions.add(getMirrorAction());
    actions.add(getScaleAction());
    actions.add(getRotateAction());
    actions.addSeparator();
    actions.add(getCutAction());
    actions.add(getCopyAction());
    actions.add(getCopyFDSAction());
    actions.add(getPasteAction());
    actions.add(getDeleteAction());
    actions.addSeparator();
    actions.add(getEnableNodeAction());
    actions.add(getDisableNodeAction());
    actions.add(getToggleNodePerScenarioAction());
    actions.addSeparator();
    actions.add(getHideNodeAction());
    actions.add(getShowNodeAction());
    actions.add(getHideUnselectedNodeAction());
    actions.add(getShowAllNodesAction());
    actions.addSeparator();
    actions.add(ContextRenameAction.s_uiHook);
    actions.add(getEditNodeAction());
    actions.add(EDIT_TAGS_ACTION);
    actions.add(ADD_TAGS_ACTION);
    actions.add(REMOVE_TAGS_ACTION);
    // getDefaultAction reads isEnabled while the menu is built, so the bold entry reflects the
    // states set by the last ActionStateUpdater pass.
    return generateContextMenu(actions.finalizeList(), Actions.getDefaultAction(EltaBex.getApp().getMediator()));
  }
  
  // Creates a new group through NewGroupDialog. The dialog is preset with a category root and a
  // parent derived from the selection, and the group is added and selected in one undo session.
  private static class AddGroupAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = -5753214153164506236L;
    private final static ImageIcon ICON = createIcon("eltabex/icons/newcomposite16_2.gif");
    /**
     * True for the popup-menu instance, the only one whose enabled state follows the selection.
     */
    private final boolean d_context;

    public AddGroupAction(boolean context) {
      super(Intl.intl("New Group") + "...", ICON);
      d_context = context;
      String tt = Intl.intl("Adds a new group to the model.");
      putValue(SHORT_DESCRIPTION, tt);
    }

    
    /**
     * Acts only for the context instance and only on forced passes, when it is enabled exactly if
     * something is selected.
     */
    public void updateEnabled(PyroMod mediator, Events events, boolean selChanged) {
      if (d_context && selChanged) {
        setEnabled(!mediator.getSelectionModel().getSelected(IPyroObject.class).isEmpty());
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      PyroMod mediator = EltaBex.getApp().getMediator();
      Collection<IPyroObject> sel = mediator.getSelectionModel().getSelected(IPyroObject.class);
      // Root and parent both start as the obstructions root. That is what the dialog gets with an
      // empty selection or when no suitable composite is found.
      Composite root = mediator.getObstructions();
      Composite parent = mediator.getObstructions();
      if (!sel.isEmpty()) {
        // A single selected composite becomes the parent itself; any other selection uses the
        // common parent that Hierarchy computes for it.
        IPyroObject commonParent = (sel.size() == 1 && (sel.iterator().next() instanceof Composite))
                ?
                sel.iterator().next()
                :
                Hierarchy.getCommonParent(sel);
        // The choice is kept only when both that parent and its category root are composites;
        // otherwise the dialog falls back to the obstructions root.
        if (commonParent instanceof Composite) {
          IPyroObject croot = Hierarchy.getCategoryRoot(commonParent);
          if (croot instanceof Composite) {
            root = (Composite) croot;
            parent = (Composite) commonParent;
          }
        }
      }
      NewGroupDialog dlg = new NewGroupDialog(Application.getApp().getMainFrame(), root, parent);
      if (dlg.doModal() == guiDialog.OK) {
        final Composite finalParent = dlg.getParentComposite();
        final String desc = dlg.getCompositeDescription();
        // The group object is created before the task runs, from the parent and the description
        // the dialog returned. The task then adds it under that parent and selects it within one
        // undo session.
        Composite<? extends IPyroObject> newGroup = finalParent.newGroup(desc);
        Task task = () -> {
          try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("New Group"))) {
            AddTask.add(undo, finalParent, newGroup);
            SelectTask.select(undo, mediator, newGroup);
          }
        };
        mediator.getTaskManager().exec(task);
      }
    }
  }

  // Moves the selected objects into another group, or into a new group created inside the chosen
  // one, as one undoable step.
  private static class ChangeGroupAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = -8844052856105830129L;
    private final static ImageIcon ICON = createIcon("eltabex/icons/composite16_2.gif");

    public ChangeGroupAction() {
      super(Intl.intl("Change Group") + "...", ICON);
      putValue(SHORT_DESCRIPTION, Intl.intl("Change Group"));
    }

    
    /**
     * Recomputed only on forced passes, with the same test the action uses, so the assert in
     * actionPerformed holds whenever the action was enabled.
     */
    public void updateEnabled(PyroMod mediator, Events events, boolean selChanged) {
      if (selChanged) {
        setEnabled(getEnabled(mediator));
      }
    }

    private boolean getEnabled(PyroMod mediator) {
      Collection<IPyroObject> objs = mediator.getSelectionModel().getSelected(IPyroObject.class);
      return getMoveInfo(objs) != null;
    }

    /**
     * Returns the category root and the common parent of the objects, or null when either of them
     * is not a composite.
     */
    private Pair<Composite, Composite> getMoveInfo(Collection<IPyroObject> objs) {
      IPyroObject commonParent = Hierarchy.getCommonParent(objs);
      if (!(commonParent instanceof Composite)) {
        return null;
      }
      IPyroObject categoryRoot = Hierarchy.getCategoryRoot(commonParent);
      if (!(categoryRoot instanceof Composite)) {
        return null;
      }
      return new Pair<>((Composite) categoryRoot, (Composite) commonParent);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      EltaBex app = (EltaBex) Application.getApp();
      final PyroMod mediator = app.getMediator();

      Collection<IPyroObject> objs = mediator.getSelectionModel().getSelected(IPyroObject.class);
      Pair<Composite, Composite> moveInfo = getMoveInfo(objs);
      assert moveInfo != null;

      JFrame mf = Application.getApp().getMainFrame();
      // The dialog is scoped to the category root, opens at the current common parent, and also
      // receives the objects being moved.
      GroupChooserDlg dlg = new GroupChooserDlg(mf, moveInfo.v1, moveInfo.v2, objs);
      if (dlg.doModal() == guiDialog.OK) {
        final Composite target = dlg.getGroup();
        final boolean isNew = dlg.isCreateNew();
        final String newCompositeName = dlg.getNewText();
        Task task = () -> {
          try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("Change Group"))) {
            // With the create-new choice, a new group is made inside the chosen group and added,
            // and the objects are moved into it. Otherwise they move straight into the chosen
            // group. Either way they are appended after the existing members.
            if (isNew) {
              Composite child = target.newGroup(newCompositeName);
              AddTask.add(undo, target, child);
              // child.getMembers().size() is read while the task runs, after the add, so it is the
              // new group's size at that moment.
              ReorderObjectsTask.reorderObjects(undo, child, child.getMembers().size(), objs);
            } else {
              ReorderObjectsTask.reorderObjects(undo, target, target.getMembers().size(), objs);
            }
          }
        };
        mediator.getTaskManager().exec(task);
      }
    }
  }
  
  // Offers obstructions, holes and generic geometry sources, then keeps only those whose geometry
  // can be exploded.
  public static class ExplodeAction extends AModelObjAction {
    private static final long serialVersionUID = 530618320977170151L;
    
    public ExplodeAction() {
      super(Intl.intl("Explode Composites"), 
          Intl.intl("Explode composite objects into multiple sub-objects"), 
          IObstruction.class, 
          IHole.class,
          GenericGeomSrc.class);
    }
    /**
     * Narrows the type-filtered, flattened selection to objects whose geometry node has children
     * or whose local geometry is a group.
     */
    @Override
    protected Collection<IModelObj> getSelObjs() {
      return  theUtil.filter(super.getSelObjs(), new Predicate<IModelObj>() {
        
        @Override
        public boolean test(IModelObj o) {
          return isExplodable(o.getGeom());
        }
      });
    }
    
    @Override
    public void updateEnabled() {
      setEnabled(!getSelObjs().isEmpty());
    }
      
    /**
     * Re-reads the selection instead of trusting the enabled state, and does nothing when no
     * explodable object remains.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      Collection<IModelObj> coll = getSelObjs();
      if (coll.isEmpty()) {
        return;
      }
      ExplodeTask t = new ExplodeTask(EltaBex.getApp().getMediator(), coll);
      EltaBex.getApp().getMediator().getTaskManager().exec(t);
    }
  
  }

  // Merges two or more model objects into one composite object. The result type follows the
  // selection, or the user's choice when obstructions and holes are mixed.
  public static class GroupGeomAction extends AModelObjAction {
    private static final long serialVersionUID = -2865070841485475727L;

    public GroupGeomAction() {
      super(Intl.intl("Merge into Composite..."),
        Intl.intl("Merge multiple objects into one composite object"), 
        IObstruction.class,
        IHole.class,
        GenericGeomSrc.class);
    }
    
    /**
     * Needs at least two eligible objects that are either all FDSObject instances or all generic
     * geometry sources. A mix of generic sources and FDS objects keeps the action disabled.
     */
    @Override
    public void updateEnabled() {
      Collection<IModelObj> coll = getSelObjs();
      boolean enabled = coll.size() >= 2 &&
          (Util.isExclusive(coll, FDSObject.class)
             || 
           Util.isExclusive(coll, GenericGeomSrc.class));
      setEnabled(enabled);
    }
      
    
    @Override
    public void actionPerformed(ActionEvent e) {
      Collection<IModelObj> coll = getSelObjs();
      if (coll.isEmpty()) {
        return;
      }

      // A homogeneous selection fixes the conversion type; a mix of obstructions and holes is
      // resolved by asking the user.
      GroupGeomTask.ConvertType type;
  
      if (Util.isExclusive(coll, IObstruction.class)) {
        type = GroupGeomTask.ConvertType.OBSTRUCTION;
      } else if (Util.isExclusive(coll, IHole.class)) {
        type = GroupGeomTask.ConvertType.HOLE;
      } else if (Util.isExclusive(coll, GenericGeomSrc.class)) {
        type = GroupGeomTask.ConvertType.GENERIC;
      } else {
        // Reached only for mixed selections, which the enabled test limits to FDS objects, so no
        // generic geometry source is expected here.
        assert (theUtil.filter(coll, GenericGeomSrc.class)).isEmpty();
        String obstStr = Intl.intl("Obstruction");
        String holeStr = Intl.intl("Hole");
        // The index returned matches the options array: 0 for obstruction, 1 for hole, 2 for the
        // Cancel button, and -1 when the dialog is closed.
        int sel = JOptionPane.showOptionDialog(
                                EltaBex.getApp().getMainFrame(),
                                Intl.intl("The selection has mixed object types. What type of object\nwould you like to turn the selection into?"),
                                Intl.intl("Object Type"),
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.INFORMATION_MESSAGE,
                                null,
                                new Object[] {
                                  obstStr,
                                  holeStr,
                                  Intl.intl("Cancel")
                                },
                                obstStr);
        // Anything other than the two conversion choices ends the action without creating a task.
        if (sel != 0 && sel != 1) {
          return;
        }
        type = sel == 0 ? GroupGeomTask.ConvertType.OBSTRUCTION : GroupGeomTask.ConvertType.HOLE;
      }
      
      GroupGeomTask task = new GroupGeomTask(EltaBex.getApp().getMediator(),
          coll, type);
      EltaBex.getApp().getMediator().getTaskManager().exec(task);
    }
  
  }

  // Keeps selected objects that are geometry sources themselves or contain at least one in their
  // subtree. An empty group, or one holding no geometry, is left out.
  private static Collection<IPyroObject> getSelectedGeom(PyroMod pyMod) {
    Predicate<IPyroObject> filter = new Predicate<IPyroObject>() {
      @Override
      public boolean test(IPyroObject o) {
        if (o instanceof IPyroGeomSrc) {
          return true;
        } else {
          return !Hierarchy.flatten(o.getMembers(), IPyroGeomSrc.class).isEmpty();
        }
      }
    };
    return pyMod.getSelectionModel().getSelected(IPyroObject.class, filter);
  }
  
  // Adds to the transformed set the explicit objects that define any implicit geometry in the
  // selection, so that transforming implicit geometry also moves what it is built from. baseObjs
  // is returned as is when nothing needs adding.
  public static Collection<IPyroObject> getTransformObjs(EltaBex app, PyroMod domain, Collection<IPyroObject> baseObjs) throws CancellationException {
    Collection<IImplicitGeomSrc> iobjs = Hierarchy.flatten(baseObjs, IImplicitGeomSrc.class);
    if (iobjs.isEmpty()) {
      return baseObjs;
    }
    // Keeps insertion order and identity semantics, so appended objects follow discovery order and
    // distinct objects that compare equal stay apart.
    Set<IPyroGeomSrc> definingObjs = new LinkedIdentityHashSet<>();
    // Breadth-first search over implicit geometry sources. closed is seeded with the starting
    // sources, so each implicit source is expanded at most once even if definitions form a cycle.
    Deque<IImplicitGeomSrc> open = new ArrayDeque<>(iobjs);
    Set<IPyroGeomSrc> closed = new IdentityHashSet<>(iobjs);
    List<IPyroGeomSrc> tempList = new ArrayList<>();
    while (!open.isEmpty()) {
      IImplicitGeomSrc isrc = open.removeFirst();
      // The callee fills tempList. An implicit source that reports no defining objects is treated
      // as a defining object itself.
      isrc.getDefiningObjs(tempList);
      if (tempList.isEmpty()) {
        definingObjs.add(isrc);
      } else {
        for (IPyroGeomSrc src : tempList) {
          if (src instanceof IImplicitGeomSrc) {
            if (closed.add(src)) {
              open.addLast((IImplicitGeomSrc) src);
            }
          } else {
            definingObjs.add(src);
          }
        }
        // Cleared after use so the next source's defining objects are not mixed with this one's;
        // in the empty branch there is nothing to clear.
        tempList.clear();
      }
    }
    if (definingObjs.isEmpty()) {
      return baseObjs;
    }
    // Only defining objects not already inside the selection, with groups flattened, are appended.
    // Example: selecting implicit A, defined by implicit B, which is defined by explicit C,
    // appends C unless C or a group holding it is already selected.
    Set<IPyroGeomSrc> allSrcs = new IdentityHashSet<>(Hierarchy.flatten(baseObjs, IPyroGeomSrc.class));
    Collection<IPyroGeomSrc> missing = theUtil.filter(definingObjs, src -> !allSrcs.contains(src));
    if (missing.isEmpty()) {
      return baseObjs;
    }

    // A new list is returned only when objects are appended; the three early exits return baseObjs
    // unchanged.
    List<IPyroObject> tobjs = new ArrayList<>(baseObjs);
    tobjs.addAll(missing);
    return tobjs;
  }

  // Base for move, mirror, scale and rotate. Each subclass only supplies the dialog factory and
  // presentation.
  private static class TransformAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = 5352086256413199064L;
    /**
     * Builds the dialog from the mediator and the widened object set each time the action fires.
     */
    private final BiFunction<PyroMod,Collection<IPyroObject>,TransformDialog> d_dlgProducer;

    public TransformAction(String title, String desc, BiFunction<PyroMod,Collection<IPyroObject>,TransformDialog> dlgProducer) {
      super(title);
      putValue(SHORT_DESCRIPTION, desc);
      d_dlgProducer = dlgProducer;
    }

    public TransformAction(String title, String desc, Icon icon, BiFunction<PyroMod,Collection<IPyroObject>,TransformDialog> dlgProducer) {
      super(title, icon);
      putValue(SHORT_DESCRIPTION, desc);
      d_dlgProducer = dlgProducer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      EltaBex pySim = (EltaBex) Application.getApp();
      final PyroMod pyMod = pySim.getMediator();
      // The selection is computed at click time: geometry sources plus objects containing any,
      // then widened by getTransformObjs.
      Collection<IPyroObject> sel = getSelectedGeom(pyMod);
      Collection<IPyroObject> objs = getTransformObjs(pySim, pyMod, sel);
      final TransformDialog dlg = d_dlgProducer.apply(pyMod, objs);
      // The value returned by doModal is not used here.
      dlg.doModal();
    }
  }

    // Base for actions that work on selected model objects of certain types, with groups
    // flattened.
    private abstract static class AModelObjAction extends ComponentSensitiveAction {

        private static final long serialVersionUID = 4665029373358628882L;
        private TypeFilter<IModelObj> d_filter;

        @SuppressWarnings("unchecked")
        public AModelObjAction(String name, String shortDesc,
                               Class<? extends IModelObj>... types) {
            super(name);
            putValue(SHORT_DESCRIPTION, shortDesc);
            // The TypeFilter built from the constructor's classes is applied while flattening, so
            // only model objects of those types are returned, including ones inside selected
            // groups.
            d_filter = new TypeFilter<>(types);
        }

        protected Collection<IModelObj> getSelObjs() {
            return EltaBex.getApp().getMediator().getSelectionModel()
                    .flattenSel(IModelObj.class, d_filter);
        }
    }

    // Opens the control editor with no control preselected.
    private static class ControlsAction extends guiAction {

        private static final long serialVersionUID = -1353840320433837535L;
        public static final Icon ICON = PyroGuiUtil.loadEltaBexIcon("or16.png");

        public ControlsAction() {
            super(Intl.intl("Edit Activation Controls..."), ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doEditControls(null);
        }
    }

    // init may be null, as it is from the menu action; doEditSelectedNode passes the selected
    // control so the dialog opens on it.
    public static void doEditControls(ControlBridge init) {
        EltaBex app = EltaBex.getApp();
        PyroMod pyMod = app.getMediator();
        ControlDlg dlg = new ControlDlg(app.getMainFrame(), pyMod);
        dlg.init(pyMod.getControls(), init);
        dlg.doModal();
    }

    private static class ZonesAction extends guiAction {

        private static final long serialVersionUID = 4370852229085106087L;
        public static final Icon ICON = PyroGuiUtil.loadEltaBexIcon("zones16.png");

        public ZonesAction() {
            super(Intl.intl("Edit Zones..."), ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doEditZones(null);
        }
    }

    // init may be null; doEditSelectedNode passes the first selected zone so the dialog opens on
    // it.
    public static void doEditZones(Zone init) {
        PyroMod mediator = EltaBex.getApp().getMediator();
        ZoneDlg dlg = new ZoneDlg(EltaBex.getApp().getMainFrame(),
                                  mediator);
        dlg.init(mediator.getZoneMgr(), init);
        dlg.doModal();
    }

    public static class GridAction extends guiAction {

        private static final long serialVersionUID = -4771890178672966907L;
        private static final ImageIcon ICON = createIcon("eltabex/icons/3dgrid_smooth16.gif");

        public GridAction() {
            super(Intl.intl("Edit Meshes..."), ICON);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            doEditGrids(null);
        }
    }

    // init may be null; doEditSelectedNode passes the first selected mesh or refinement object so
    // the manager opens on it.
    public static void doEditGrids(IGridObj init) {
        EltaBex pySim = EltaBex.getApp();
        PyroMod pyMod = pySim.getMediator();
        GridList gList = pyMod.getGridManager();
        GridManagerDlg dlg = new GridManagerDlg(pySim.getMainFrame());
        dlg.init(gList, init);
        dlg.doModal();
    }

    private static class MaterialManagerAction extends guiAction {

        private static final long serialVersionUID = 1944586403465706691L;
        private static final ImageIcon ICON = createIcon("eltabex/icons/surfacedb16.gif");

        public MaterialManagerAction() {
            super(Intl.intl("Edit Materials") + "...", ICON);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            doEditMaterials(null);
        }
    }

    private static class SurfaceManagerAction extends guiAction {

        private static final long serialVersionUID = -5838150951911141872L;
        private static final ImageIcon ICON = createIcon("eltabex/icons/surf2a.gif");

        public SurfaceManagerAction() {
            super(Intl.intl("Edit Surfaces") + "...", ICON);
        }

        /**
         * Opens the surface manager with the predefined INERT surface preselected.
         */
        @Override
        public void actionPerformed(ActionEvent evt) {
            EltaBex pySim = (EltaBex)Application.getApp();
            PyroMod pyMod = pySim.getMediator();
            SurfaceManager surfs = pyMod.getSurfaceMgr();
            doEditSurfaces(surfs.get(PredefSurf.INERT));
        }
    }

    private static class AppearanceManagerAction extends  guiAction {

        private static final long serialVersionUID = 6756339722458509542L;
        private static final ImageIcon ICON = PyroGuiUtil.loadEltaBexIcon("textures.png");

        public AppearanceManagerAction() {
            super(Intl.intl("Edit Appearances..."), ICON);
        }

        /**
         * Preselects the first appearance in flatten order, or none when the model defines no
         * appearances.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod pyMod = EltaBex.getApp().getMediator();
            MaterialDB mats = pyMod.getAppearances();
            Collection<eltabex.domain.appearance.Material> matsColl = mats.flatten();
            eltabex.domain.appearance.Material initApp = !matsColl.isEmpty()
                    ? matsColl.iterator().next() : null;
            editAppearance(initApp);
        }
    }

    // Private, but reached from both the material menu action and doEditSelectedNode; init may be
    // null.
    private static void doEditMaterials(Material init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        MaterialManagerDlg mm = new MaterialManagerDlg(pySim.getMainFrame());
        mm.init(pyMod.getMaterialMgr(), init);
        mm.doModal();
    }

    public static void doEditSurfaces(Surface init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        SurfaceManagerDlg mm = new SurfaceManagerDlg(pySim.getMainFrame());
        mm.init(pyMod.getSurfaceMgr(), init);
        mm.doModal();
    }

    public static void doEditModelChecks(ModelCheck init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        ModelCheckManagerDlg mcm = new ModelCheckManagerDlg(pySim.getMainFrame());
        mcm.init(pyMod.getModelCheckMgr(), init);
        mcm.doModal();
    }

    public static void editAppearance(eltabex.domain.appearance.Material init) {
        EltaBex pySim = EltaBex.getApp();
        PyroMod pyMod = pySim.getMediator();
        MaterialDlg dlg  = new MaterialDlg(pySim.getMainFrame(),
                                           Intl.intl("Appearances"),
                                           pyMod.getAppearances(),
                                           init,
                                           false);
        dlg.doModal();
    }

    private static class ReactionManagerAction extends guiAction {

        private static final long serialVersionUID = -6547490850786824553L;
        private static final ImageIcon ICON = createIcon("eltabex/icons/reaction16.gif");

        public ReactionManagerAction() {
            super(Intl.intl("Edit Reactions") + "...", ICON);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            doEditReactions(null);
        }
    }

    // The reaction dialog gets both the reaction list and the species list; rInit may be null.
    public static void doEditReactions(Reaction rInit) {
        EltaBex pySim = EltaBex.getApp();
        PyroMod pyMod = pySim.getMediator();
        ReactionList reactMan = pyMod.getReactions();
        ExSpecList specList = pyMod.getExSpecList();
        ReactionManagerDlg dlg = new ReactionManagerDlg(pySim.getMainFrame(),
                                                        reactMan,
                                                        specList);
        dlg.init(rInit);
        dlg.doModal();
    }

    private static class SprayModelManagerAction extends guiAction {

        private static final long serialVersionUID = 33312413867539079L;

        public SprayModelManagerAction() {
            super(Intl.intl("Edit Spray Models") + "...");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            editSprayModel(null);
        }
    }

    public static void editSprayModel(SprayModel init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        SprayModelManagerDlg mm = new SprayModelManagerDlg(pySim.getMainFrame());
        mm.init(pyMod.getSprayModels(), init);
        mm.doModal();
    }

    private static class SprinklerLinkModelManagerAction extends guiAction {

        private static final long serialVersionUID = -6297257725709429957L;

        public SprinklerLinkModelManagerAction() {
            super(Intl.intl("Edit Sprinkler Link Models") + "...");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            editSprinklerLinkModels(null);
        }
    }

    public static void editSprinklerLinkModels(SprinklerLinkModel init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        SprinklerLinkModelManagerDlg mm = new SprinklerLinkModelManagerDlg(pySim.getMainFrame());
        mm.init(pyMod.getSprinklerLinkModels(), init);
        mm.doModal();
    }

    private static class HeatLinkModelManagerAction extends guiAction {

        private static final long serialVersionUID = -4139995227218552645L;

        public HeatLinkModelManagerAction() {
            super(Intl.intl("Edit Heat Detector Models") + "...");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            editHeatLinkModels(null);
        }
    }

    public static void editHeatLinkModels(HeatLinkModel init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        HeatLinkModelManagerDlg mm = new HeatLinkModelManagerDlg(pySim.getMainFrame());
        mm.init(pyMod.getHeatLinkModels(), init);
        mm.doModal();
    }

    private static class SelectRefObjectsAction extends ComponentSensitiveAction {

        private static final long serialVersionUID = 8621399013459559802L;

        public SelectRefObjectsAction() {
            super(Intl.intl("Select Referencing Objects"));
            putValue(SHORT_DESCRIPTION, Intl.intl("Select all referencing objects"));
        }

        /**
         * Recomputed only on forced passes, from the flattened selection; actionPerformed passes
         * the unflattened selection and the action name to the task.
         */
        public void updateEnabled(PyroMod mediator, Events events, boolean selChanged) {
            if (selChanged) {
                setEnabled(!mediator.getSelectionModel().flattenSel(IPyroObject.class).isEmpty());
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
            Collection<IPyroObject> selObjs = mediator.getSelectionModel().getSelected(IPyroObject.class);
            SelectReferencingObjTask tsk = new SelectReferencingObjTask(mediator, getName(), selObjs);
            mediator.getTaskManager().exec(tsk);
        }
    }

    // Built with no type classes. What it acts on comes from its enabled test and from
    // actionPerformed, both based on the flattened IModelObj selection.
    private static class SelectByBIMTypeAction extends AModelObjAction {

        private static final long serialVersionUID = 1L;

        public SelectByBIMTypeAction() {
            super(Intl.intl("Select By BIM Type"),
                  Intl.intl("Select All Visible Objects With the Same BIM Type"));
        }

        @Override
        public void updateEnabled() {
            PyroMod pyMod = EltaBex.getApp().getMediator();
            setEnabled(!pyMod.getSelectionModel().flattenSel(IModelObj.class).isEmpty());                    
        }    

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod pyMod = EltaBex.getApp().getMediator();
            // The selection is copied into a new list, so the task works on a snapshot taken when
            // the action runs rather than on the live selection. Objects inside selected groups
            // count, as they do for the enabled state.
            Collection<IPyroObject> selObjs = new ArrayList<>(
                    pyMod.getSelectionModel().flattenSel(IModelObj.class));
            SelectByBIMTypeTask task = new SelectByBIMTypeTask(pyMod, selObjs);
            pyMod.getTaskManager().exec(task);
        }
    }

    // Constructed with AFDSObject as its type. It is enabled when the flattened selection holds an
    // FDSObject, and the task receives the flattened AFDSObject selection.
    private static class SelectByColorAction extends AModelObjAction {

        private static final long serialVersionUID = 3466837901925077037L;

        public SelectByColorAction() {
            super(Intl.intl("Select by Color"),
                  Intl.intl("Select All Visible Objects with the Same Color"),
                  AFDSObject.class);
        }

        @Override
        public void updateEnabled() {
            PyroMod pyMod = EltaBex.getApp().getMediator();
            setEnabled(!pyMod.getSelectionModel().flattenSel(FDSObject.class).isEmpty());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod mediator = EltaBex.getApp().getMediator();
            // The selected AFDSObjects, those inside selected groups too (as for the enabled state),
            // are handed to the color task.
            Collection<AFDSObject> selObjs = mediator.getSelectionModel().flattenSel(AFDSObject.class);
            SelectByColorTask tsk = new SelectByColorTask(mediator, selObjs);
            mediator.getTaskManager().exec(tsk);
        }
    }

    // Chooses where new model objects go: the common parent of the selection when it lies under
    // the obstructions root, otherwise the obstructions root itself. An empty selection always
    // gives the root.
    protected static ModelComposite getModelInsertLoc() {
        PyroMod mediator = EltaBex.getApp().getMediator();
        Collection<IPyroObject> sel = mediator.getSelectionModel()
                .getSelected(IPyroObject.class);
        if (!sel.isEmpty()) {
            IPyroObject parent = Hierarchy.getCommonParent(sel);
            // The cast assumes that any common parent found under the obstructions root is a
            // ModelComposite.
            if (Hierarchy.isDescendent(mediator.getObstructions(), parent)) {
                return (ModelComposite) parent;
            }
        }

        // All else fails, return root
        return mediator.getObstructions();
    }

    // Base for the particle-cloud and particle-location actions, which differ only in the geometry
    // supplied.
    private static class AAddPartCloudAction extends AddModelObjAction<PartCloud> {

        private static final long serialVersionUID = 1125160956409643531L;

        public AAddPartCloudAction(String title,
                                   Icon icon,
                                   Supplier<IGeom> geomSupplier) {
            super(title + "...",
                  title,
                  icon,
                  mod -> {
                // The supplier runs inside the factory, so each new cloud gets its own geometry
                // object.
                IGeom defGeom = geomSupplier.get();
                return new PartCloud(Intl.intl("Particle Cloud"),
                                     getDefaultParticle(mod),
                                     defGeom);
            });
        }

        // Prefers the water particle, otherwise the first particle defined
        private static Particle getDefaultParticle(PyroMod mod) {
            // Falls back to the first particle in flatten order when no water particle exists, and
            // returns null when the list is empty; the cloud is then built with a null particle.
            ParticleList parts = mod.getPartList();
            Particle defPart = parts.get(ParticleList.WATER);
            if (defPart == null && !parts.flatten().isEmpty()) {
                defPart = parts.flatten().iterator().next();                
            }
            return defPart;
        }
    }

    // Uses the unit box as the initial region. Unlike obstructions, the region receives the box
    // directly rather than wrapped in a geometry node.
    private static class AddInitRegionAction extends AddModelObjAction<InitRegion> {

        private static final long serialVersionUID = -8850048267472473386L;

        public AddInitRegionAction() {
            super(Intl.intl("New Init Region") + "...",
                  Intl.intl("New Init Region"),
                  PyroGuiUtil.createNewObjIcon("init16.png"),
                  mod -> {AABoxGeom defGeom = new AABoxGeom(new Point3d(  0,   0, 0),
                                                            new Point3d(1.0, 1.0, 1.0));
                    return new InitRegion(Intl.intl("Init Region"), defGeom);
            });
        }
    }

    // The String icon argument selects the constructor that builds the icon through
    // PyroGuiUtil.createNewObjIcon. Each node takes the next free HVAC node name.
    private static class AddHvacNodeAction extends AddModelObjAction<HvacNode> {

        private static final long serialVersionUID = -4893294826997045376L;

        public AddHvacNodeAction() {
            super(Intl.intl("New HVAC Node...") ,
                  Intl.intl("New HVAC Node"),
                  "hvac_node16.png",
                  mod -> new HvacNode(mod.getNames(HvacNode.class).generateName()));
        }
    }

    private static class AddHvacDuctAction extends AddModelObjAction<HvacDuct> {

        private static final long serialVersionUID = 3024479750424912479L;

        public AddHvacDuctAction() {
            super(Intl.intl("New HVAC Duct...") ,
                  Intl.intl("New HVAC Duct"),
                  "hvac_duct16.png",
                  mod -> new HvacDuct(mod.getNames(HvacDuct.class).generateName()));
        }
    }

	/** Creates a new model object from the factory and opens it in the object dialog. */
	private static class AddModelObjAction<T extends IModelObj> extends guiAction {
		private static final long serialVersionUID = -620358460530122662L;

		/**
		 * Called once per invocation with the current mediator. It must return a new object each
		 * time, because the result is handed to the dialog as the object being created.
		 */
		private final Function<PyroMod, T> d_factory;

		/**
		 * Delegates to the Icon constructor after turning a bare file name into the standard
		 * new-object icon.
		 */
		public AddModelObjAction(String title, String desc, String pyroIcon, Function<PyroMod, T> factory) {
			this(title, desc, PyroGuiUtil.createNewObjIcon(pyroIcon), factory);
		}

		public AddModelObjAction(String title, String desc, Icon icon, Function<PyroMod, T> factory) {
			super(title, icon);
			putValue(Action.SHORT_DESCRIPTION, desc);
			d_factory = factory;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			// The new object is wrapped as a one-element collection because the dialog works on
			// collections. The insert location comes from the current selection through
			// getModelInsertLoc.
			Collection<T> objs = Collections.singleton(d_factory.apply(app.getMediator()));
			ModelObjectDialog dlg = new ModelObjectDialog(app.getActiveFrame(), app.getMediator(), objs, getModelInsertLoc(), ModelObjectDialog.NEW);
			// Values are saved only on OK. On cancel the object is dropped without ever entering
			// the model.
			if (dlg.doModal() == guiDialog.OK) {
				dlg.doSaveValues(objs);
			}
		}
	}
	
	// Converts selected FDS objects into blocks against the model's meshes, with options chosen in
	// a dialog.
	private static class RasterizeObjectsAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = 8380453107532657945L;
		private static final ImageIcon ICON = null;

		public RasterizeObjectsAction() {
			super(Intl.intl("Convert to Blocks") + "...", ICON);
		}

		@Override
		public void updateEnabled() {
			PyroMod pyMod = EltaBex.getApp().getMediator();
			setEnabled(!pyMod.getSelectionModel().flattenSel(FDSObject.class).isEmpty());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod pyMod = ((EltaBex)Application.getApp()).getMediator();
			
			// Rasterizing needs at least one mesh in the model. With none, an error is shown and
			// no dialog opens.
			if (pyMod.getGridManager().flatten(Grid.class).isEmpty()) {
				EltaBex.getApp().error(new guiSimpleError(Intl.intl("There are currently no grids to rasterize the selected objects against.")));
				return;
			}
			
			RasterizationPropsDlg dlg = new RasterizationPropsDlg();
			// The dialog starts from the options stored in the model's rasterization settings, and
			// save returns the options the user confirmed.
			dlg.load(pyMod.getRasterizations().getRastOptions());
			
			if (dlg.doModal() != guiDialog.OK) return;
			
			RasterizationOptions props = dlg.save();
			
			// The selection is read after the dialog closes and flattened to FDSObjects, including
			// those inside groups.
			Collection<FDSObject> objs = pyMod.getSelectionModel().flattenSel(FDSObject.class);
			RasterizeTask tsk = new RasterizeTask(pyMod, objs, props);
			pyMod.getTaskManager().exec(tsk);
		}
	}
	// Toggles write protection on the model.
	private static class ProtectAction extends guiAction {
		private static final long serialVersionUID = -7803068167094385248L;

		public static final ImageIcon ICON = null;

		public ProtectAction() {
			super(Intl.intl("Write Protection..."), ICON);
			putValue(SHORT_DESCRIPTION, Intl.intl("Prevent changes to the model."));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			PyroMod mod = app.getMediator();
			// A protected model opens the removal dialog, which is told whether a password must be
			// checked. An unprotected one opens the dialog for adding protection.
			if (mod.isWriteProtected()) {
				boolean checkPassword = WriteProtect.isPasswordProtected(mod);
				
				WriteProtect.RemoveProtectionDlg dlg = new WriteProtect.RemoveProtectionDlg(app.getMainFrame(), checkPassword);
				if (dlg.doModal() == guiDialog.OK) {
					WriteProtect.removeProtection(mod);
					// Protection changes are applied directly and announced with a change event
					// instead of going through the task manager, so they are not recorded in the
					// undo stack.
					mod.getEvents().changed(mod, PyroMod.EVT_CHANGED);
				}
			}
			else {
				WriteProtect.AddProtectionDlg dlg = new WriteProtect.AddProtectionDlg(app.getMainFrame());
				if (dlg.doModal() == guiDialog.OK) {
					String strPass = null;
					// A null password means protection without a password; a password is passed
					// only when the dialog's password option is ticked.
					if (dlg.getPasswordProtection()) strPass = dlg.getPassword();
					WriteProtect.addProtection(mod, strPass);
					mod.getEvents().changed(mod, PyroMod.EVT_CHANGED);
				}
			}
		}
	}
	/** Clears the current selection. */
	private static class ClearSelectionAction extends ComponentSensitiveAction
	{
		/**
		 * Clearing goes through SelectTask inside an undo session, so undo restores the previous
		 * selection.
		 */
		private static final long serialVersionUID = 1L;

		public ClearSelectionAction()
		{
			super(Intl.intl("Clear Selection"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			final PyroMod mediator = EltaBex.getApp().getMediator();
			mediator.getTaskManager().exec(() -> {
				try(UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("Clear Selection")))
				{
					SelectTask.select(undo, mediator, List.of());
				}
			});
		}
	}

	/** Action that just throws a RuntimeException. */
	private static class CrashAction extends guiAction
	{
		private static final long serialVersionUID = 1519871291030549471L;

		public CrashAction()
		{
			super("x_x", (e) -> { throw new RuntimeException(); });
		}
	}
	
	// Places only the serialized-object flavor on the clipboard; FDS text comes from the separate
	// Copy FDS Records action.
	private static class CopyAction extends guiAction {
		private static final long serialVersionUID = -7907213396355322043L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Copy16.gif");

		public CopyAction() {
			super(Intl.intl("Copy"), ICON);
			putValue(Action.ACCELERATOR_KEY, Accelerators.COPY);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Copy"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
			doCopy(mediator, Toolkit.getDefaultToolkit().getSystemClipboard(), PYRO_DATA_FLAVOR);
		}
	}
	
	private static class CopyFDSRecordsAction extends guiAction {
		private static final long serialVersionUID = -827474727532744310L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Copy16.gif");

		public CopyFDSRecordsAction() {
			super(Intl.intl("Copy FDS Records"), ICON);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Copy FDS Records"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
			doCopy(mediator, Toolkit.getDefaultToolkit().getSystemClipboard(), FDS_DATA_FLAVOR);
		}
	}
	
	/** @return whether the selection was put on the clipboard */
	public static boolean doCopy(final PyroMod srcContainer, Clipboard c, DataFlavor... copyFlavors) {
		LOGGER.info("Copying...");
		Application.getApp().beginWaitCursor();

		// Takes the top-level selected objects. copyObjects adds qualifying bridge objects and,
		// for FDS text, flattens groups itself.
		Collection<IPyroObject> sel = srcContainer.getSelectionModel().getSelected(IPyroObject.class);
		boolean copied = false;
		
		// The transferable:
		try {
			ObjectSelection os = copyObjects(srcContainer, sel, true, copyFlavors);
			// ObjectSelection is registered as both the contents and the clipboard owner, so it is
			// told when another copy takes over the clipboard.
			c.setContents(os, os);
			copied = true;
		}
		catch(IllegalStateException e) {
			// setContents throws IllegalStateException when the clipboard is busy elsewhere. Both
			// handled failures show a message and leave the result false.
			PyroGuiUtil.showError(Application.getApp(),
					Intl.intl("Clipboard Unavailable"),
					Intl.intl("The clipboard is unavailable."), e);
		}
		catch(IOException e) {
			PyroGuiUtil.showError(Application.getApp(),
					Intl.intl("Cannot Copy Objects"),
					Intl.intl("Cannot copy selected objects."), e);
		}
		// Reached after success and after either handled failure, ending the wait cursor started
		// above on those paths.
		Application.getApp().endWaitCursor();
		return copied;
	}

	// Returns a new identity-based set on each call. Membership uses ==, which fits because the
	// two flavors are fixed shared instances.
	public static Set<DataFlavor> getSupportedCopyFlavors() {
		DataFlavor[] flavors = {PYRO_DATA_FLAVOR, FDS_DATA_FLAVOR};
		return new IdentityHashSet<>(Arrays.asList(flavors));
	}
	
	// Paste accepts exactly the flavors that copy produces.
	public static Set<DataFlavor> getSupportedPasteFlavors() {
		return getSupportedCopyFlavors();
	}

	// Builds the clipboard payload: serialized objects for the EltaBex flavor, FDS record text for
	// the string flavor, or both. When includeBridgeObjs is set, bridges whose ends are all being
	// copied are added as well.
	public static ObjectSelection copyObjects(PyroMod container, Collection<? extends IPyroObject> objectsToCopy, boolean includeBridgeObjs, DataFlavor... flavors) throws IOException {

		// Add each bridge whose bridged objects are all being copied.
		if(includeBridgeObjs) {
			// copySet reuses the caller's collection when it is already a Set. Otherwise an
			// identity set is built lazily, on the first bridge that has bridged objects.
			Set<? extends IPyroObject> copySet = null;
			if(objectsToCopy instanceof Set) {
				copySet = (Set<? extends IPyroObject>)objectsToCopy;
			}
			
			boolean modified = false;
			List<IPyroObject> bridgedObjs = new ArrayList<>();
			// Each bridge in the model is added when every object it bridges is being copied. The
			// test uses copySet, which never gains the bridges added here, so one added bridge
			// cannot make another qualify.
			for(IBridgeObj bridge : container.getBridges().flatten()) {
				bridgedObjs.clear();
				bridge.getBridgedObjects(bridgedObjs);
				if(bridgedObjs.isEmpty()) continue;

				// A leak does not require the outer zone to be copied.
				if(bridge instanceof Leak) {
					bridgedObjs.remove(container.getZoneMgr().getOuter());
				}
				
				if(copySet == null) copySet = new IdentityHashSet<>(objectsToCopy);
				// Groups in the copy set are expanded before the containment test. Example: a
				// bridge between devices D1 and D2 is copied when both are selected, or when a
				// selected group holds both, but not when only D1 is selected.
				if(Hierarchy.flattenComposites(copySet).containsAll(bridgedObjs)) {
					// The caller's collection is copied into a new ArrayList on the first addition
					// only, so the caller's collection is not changed and later bridges are
					// appended to that copy.
					if(!modified) {
						objectsToCopy = new ArrayList<>(objectsToCopy);
					}
					modified = true;
					((List<IPyroObject>)objectsToCopy).add(bridge);
				}
			}
		}

		PyroDataContainer pyroRenData = null;
		if(theUtil.contains(PYRO_DATA_FLAVOR, flavors)) {
			// serialCopy needs a Serializable collection, so any other collection is first copied
			// into an ArrayList.
			if(!(objectsToCopy instanceof Serializable)) {
				objectsToCopy = new ArrayList<>(objectsToCopy);
			}
			Collection<? extends IPyroObject> copy = (Collection<? extends IPyroObject>)theUtil.serialCopy(objectsToCopy);
			pyroRenData = new PyroDataContainer(copy);
		}
		
		String fdsRenData = null;
		if(theUtil.contains(FDS_DATA_FLAVOR, flavors)) {
			// FDS text is rendered from the flattened objects, so group members are written as
			// individual records.
			Collection<IPyroObject> fdsObjectsToCopy = Hierarchy.flatten(objectsToCopy, IPyroObject.class);
			
			// The renderer works against the source model, with the null-safe render properties
			// and the default origin.
			FDSRenderer writer = FDS.newRenderer(container, EltaBex.getFdsRenderPropsNullSafe(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
			writer.getProps().setRasterGridSupplier((objs) -> RefinementZoneUtil.refineMeshesNoInterrupt(container, (err) -> {}).streamLeaves().toList()); // errors are ignored
			FDSStringRenderer rend = new FDSStringRenderer(writer.getProps());
			
			// renderObjects gets an empty map as its last argument; the text gathered by the
			// string renderer becomes the text payload.
			writer.renderObjects(rend, fdsObjectsToCopy, Collections.emptyMap());
			fdsRenData = rend.toString();
		}
		
		// Either payload is null when its flavor was not requested.
		return new ObjectSelection(pyroRenData, fdsRenData, PYRO_DATA_FLAVOR);
	}
	
	private static class CutAction extends guiAction {
		private static final long serialVersionUID = -6546742384472571267L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Cut16.gif");

		public CutAction() {
			super(Intl.intl("Cut"), ICON);
			putValue(Action.ACCELERATOR_KEY, Accelerators.CUT);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Cut"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
			doCut(mediator, Toolkit.getDefaultToolkit().getSystemClipboard());
		}
	}

	/**
	 * The copy happens before the delete; if the copy fails, the error is shown and nothing is
	 * deleted.
	 */
	public static void doCut(final PyroMod srcContainer, Clipboard c) {
		// doCopy starts and ends its own wait cursor inside this outer one, and the delete runs
		// only when the copy reports success.
		Application.getApp().beginWaitCursor();

		// Only the EltaBex flavor is placed on the clipboard for a cut, not FDS text.
		if (doCopy(srcContainer, c, PYRO_DATA_FLAVOR))
			doDelete(srcContainer);

		Application.getApp().endWaitCursor();
	}

	// getDefaultAction checks these in order: set the active view, then show a saved viewpoint,
	// then edit properties. The first enabled one becomes the bold default in the popup menu.
	private static final List<guiAction> DEFAULT_ACTIONS = Arrays.asList(
		SET_ACTIVE_VIEW_ACTION,
		CONTEXT_SHOW_VIEW_CAMERA,
		EDIT_SELECTED_NODE_ACTION
	);

	// Bit flags for the options argument of prepareInsertObjects and preparePasteObjects. They are
	// combined with bitwise OR, e.g. 1 | 4 gives 5, and read back with test.
	public static final int PASTEOPT_SELECT_INSERTED_OBJS = 1;
	public static final int PASTEOPT_INSERT_ALL_AS_IMPLICIT = 2;
	public static final int PASTEOPT_INSERT_ALL_AS_EXPLICIT = 4;

	public static guiAction getDefaultAction(PyroMod domain) {
		for (guiAction action : DEFAULT_ACTIONS) {
			if (action.isEnabled()) return action;
		}

		return null;
	}

	
	// Opens the properties editor that matches the selection. It is enabled only when every
	// selected object is of an editable type and all share one category root.
	private static class EditSelectedNodeAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = -564450018016717491L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Edit16.gif");

		public EditSelectedNodeAction() {
			super(Intl.intl("Properties") + "...", ICON);

			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Properties"));
		}

		/**
		 * Types whose objects, and objects of their subclasses, never enable the properties
		 * action; lookups reach them through supertypes in EDIT_CACHE.
		 */
		private static final Set<Class> NONEDIT_TYPES = Sets.fromArrayHS(
			Viewpoint.class,
			DeviceManager.class,
			View.class,
			ViewList.class,
			TagRoot.class
		);
		/**
		 * Currently empty; any class listed here is registered as editable when the cache is
		 * seeded.
		 */
		private static final Set<Class> EDIT_TYPES = Sets.fromArrayHS(
			// none yet
		);
		/**
		 * Shared map from class to editability. The static block seeds it with the two lists, and
		 * every concrete class tested afterwards is added lazily.
		 */
		private static final Map<Class, Boolean> EDIT_CACHE = new HashMap<>();
		/**
		 * Gives false for classes outside IPyroObject, the cached answer when one is found, and
		 * true when none is found, so unlisted model classes are editable by default.
		 */
		private static final Function<Class, Boolean> EDIT_FUNC = type -> {
			// Prohibit non-IPyroObjects.
			if (!IPyroObject.class.isAssignableFrom(type)) return false;

			// Look up the editability registered for the class or its supertypes.
			Boolean result = (Boolean)theUtil.findObjectForClass(EDIT_CACHE, type);

			return result == null ? true : result;
		};

		/**
		 * computeIfAbsent stores the answer under the object's concrete class, so a subclass of
		 * View is resolved through its supertype once and answered directly after that.
		 */
		private static Predicate<Object> EDIT_FILTER = o -> EDIT_CACHE.computeIfAbsent(o.getClass(), EDIT_FUNC);

		static {
			// The static block runs after the field initializers above it, so EDIT_CACHE already
			// exists when it is seeded.
			for (Class type : NONEDIT_TYPES) EDIT_CACHE.put(type, false);
			for (Class type : EDIT_TYPES) EDIT_CACHE.put(type, true);
		}

		/**
		 * Decides the properties action's enabled state from the raw selection; the result is
		 * written to the shared instance.
		 */
		public void updateEnabled(PyroMod mediator) {
			EltaBexSelectionModel sm = mediator.getSelectionModel();
			IPyroObject editCategory = null;
			// An empty selection leaves editCategory null, so the action ends up disabled.
			for (Object o : sm.getSelection()) {
				// If its class is not allowed, bail.
				if (!EDIT_FILTER.test(o)) {
					editCategory = null;
					break;
				}

				// If it's from another category, bail.
				IPyroObject category = Hierarchy.getCategoryRoot((IPyroObject)o);
				// The cast holds because EDIT_FILTER has already rejected anything that is not an
				// IPyroObject. Categories are compared by identity: the first object fixes the
				// category, and an object from any other category disables editing.
				if (editCategory == null) editCategory = category;
				else if (category != editCategory) {
					editCategory = null;
					break;
				}
			}

			// Editable only if all selected objects are allowed and share one category.
			EDIT_SELECTED_NODE_ACTION.setEnabled(editCategory != null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			doEditSelectedNode();
		}
	}

	/** @return Count of inputs which are > 0. */
	private static int countNonZero(int...counts)
	{
		// Example: counts (3, 0, 2) give 2, because two of the three values are positive.
		int num = 0;
		for(int count : counts)
		{
			if(count > 0) num++;
		}
		return num;
	}

   // Action for editing an object in the graph(s).
   public static void doEditSelectedNode()
   {
      // Each kind of node is tallied separately, and an editor opens only if exactly one kind is
      // present. Example: if only the surface tally is non-zero, the surface editor opens on the
      // first selected surface; if the surface and material tallies are both non-zero, nothing
      // opens.
      EltaBex app = EltaBex.getApp();
      PyroMod pyMod = app.getMediator();
      EltaBexSelectionModel selModel = pyMod.getSelectionModel();

      // Tally the number of each node-type in the selection.
      // We are only interested in cases where the total number
      // of groups of nodes is 1.
      Collection<IPyroObject> selModelObjs = selModel.getSelected(IPyroObject.class, IModelObj.class, ModelComposite.class);
      // getNum gives a per-type count. selModelObjs above is the selection filtered to model
      // objects and model composites, and its size is one of the tallies.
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
      // HVAC nodes and ducts are model objects, edited as such; the HVAC editor takes the other HVAC parts.
      int selHvac = selModel.getSelected(IHvacObject.class, o -> !(o instanceof IModelObj)).size();

      // Section boxes are edited together: every selected box goes to the section box dialog.
      int selSectionBoxes = selModel.getNum(SectionBox.class);

      int selModelCheckMgr = selModel.getNum(ModelCheckManager.class);
      int selModelChecks = selModel.getNum(ModelCheck.class);

      // The chain below runs only when exactly one tally is non-zero, so at most one branch can
      // match and the order of its tests does not change which editor opens. A list or manager
      // branch opens its editor with no initial object; an item branch passes the first selected
      // item, or all of them for devices, slices, HVAC parts and section boxes.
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
         doEditGrids(selModel.getSelected(IGridObj.class).iterator().next());

      else
      if (selGridList > 0)
        doEditGrids(null);

      else
      if (selZones > 0)
         doEditZones(selModel.getSelected(Zone.class).iterator().next());

      else
      if (selZoneMgr > 0)
         doEditZones(null);

      else
      if (selSurf > 0)
         doEditSurfaces(
            selModel.getSelected(Surface.class).iterator().next());

      else
      if (selSurfMgr > 0)
         doEditSurfaces(null);

      else
      if (selExSpecs > 0)
         doEditSpecies(selModel.getSelected(ExSpec.class).iterator().next());

      else
      if (selExSpecList > 0)
         doEditSpecies(null);

      else
      if (selParticles > 0)
         doEditParticles(selModel.getSelected(Particle.class).iterator().next());

      else
      if (selParticleList > 0)
         doEditParticles(null);

      else
      if (selMatls > 0)
         doEditMaterials(selModel.getSelected(Material.class).iterator().next());

      else
      if (selMatlMgr > 0)
         doEditMaterials(null);

      else
      if (selReacs > 0)
         doEditReactions(selModel.getSelected(Reaction.class).iterator().next());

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
         doEditControls(selModel.getSelected(ControlBridge.class).iterator().next());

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
         doEditModelChecks(selModel.getSelected(ModelCheck.class).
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
         // Model objects are edited together. The dialog's parent is the first object's parent
         // when that is a model composite, otherwise the obstructions root.
         IPyroObject parent = selModelObjs.iterator().next().getParent();
         if (!(parent instanceof ModelComposite))
            parent = pyMod.getObstructions();
         // Copied into one list, so the same collection goes both to the dialog and to
         // doSaveValues.
         List<IPyroObject> selObjs = new ArrayList<>(selModelObjs);
         ModelObjectDialog dlg = new ModelObjectDialog(
            Application.getApp().getMainFrame(),
            pyMod,
            selObjs,
            (ModelComposite) parent,
            ModelObjectDialog.EDIT);
         // Values are written only when the dialog returns OK.
         if (dlg.doModal() == guiDialog.OK)
            dlg.doSaveValues(selObjs);
      }
   }


   // Edits the simulation parameters. After OK, the dialog itself is handed to
   // SimulationTask.taskSetSimParams inside one undo session.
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
         if (dlg.doModal() == guiDialog.OK)
         {
            PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();
            Task task = () ->
            {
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
         // Captured before the background work starts and used as the parent of every prompt and
         // error message the worker shows.
         final JFrame frame = Application.getApp().getActiveFrame();
         // Do the task in a separate thread to avoid executing the task in the EventDispatch thread
         // which causes the GUI to be frozen

         TaskProgress progress = new TaskProgress();
         // The progress monitor and the worker share the TaskProgress object: the worker updates
         // its message and count, and calls cancel when it finishes or fails.
         guiProgressMonitor progressMonitor =
            new guiProgressMonitor(Application.getApp().getMainFrame(), Intl.intl("Fetching Cloud FDS Jobs..."), true, progress, 0, true);

         // Submitted before the monitor begins; the pool thread does the key check, the request
         // and the JSON conversion.
         ForkJoinPool.commonPool().execute(
            () ->
            {
               try {
                  progress.setMessage(Intl.intl("Verifying API Key..."));
                  // Do the verification here so the prompt happens in this background thread
                  String apiKey = PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey);
                  // A missing or empty key opens the cloud settings dialog. Cancelling it cancels
                  // progress and throws, and the general handler below turns that into an error
                  // message; accepting it re-reads the key from preferences.
                  if (apiKey == null || apiKey.isEmpty()) {
                     if (new CloudFDSDlg(frame, true).doModal() == guiDialog.CANCEL) {
                        progress.cancel();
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

                  // getSimsList returns a JSON array of job objects, each read for its folder
                  // string, numeric id and status code.
                  JSONArray listData = CloudFDSUtil.getSimsList(apiKey);

                  progress.setIndeterminate(false);
                  progress.setProgress(0);
                  // The maximum is the job count, and each converted job sets progress to its
                  // index, so the last job reports size minus one before progress is cancelled.
                  progress.setMax(listData.size());

                  for(int i = 0; i < listData.size(); i++) {
                     JSONObject data = (JSONObject) listData.get(i);
                     String folder = (String)data.get("folder");
                     // The JSON library delivers integral numbers as Long, hence the casts;
                     // CloudFDSUtil turns the status code into a status value.
                     long id = (Long)data.get("id");
                     long statusCode = (Long)data.get("status");

                     CloudFDSUtil.FDS_FEA_STATUS status = CloudFDSUtil.getStatusFromCode(statusCode);

                     CloudFDSJobsDlg.CloudFDSJob job =
                        new CloudFDSJobsDlg.CloudFDSJob(folder, id, status);

                     jobs.add(job);

                     progress.setProgress(i);
                  }
                  progress.cancel();

                  guiDialog dlg = new CloudFDSJobsDlg(Application.getApp().getMainFrame(), jobs);
                  // The job list dialog is shown later on the event thread through invokeLater,
                  // not from this pool thread.
                  EventQueue.invokeLater(dlg::doModal);

               } catch (CloudFDSUtil.HttpException httpEx) {
                  // HTTP failures show the exception's own message. Other exceptions show their
                  // message, or a generic one when it is null or empty.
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

         // begin is called after the worker has been submitted. The worker cancels the shared
         // progress on every path that completes or throws an Exception.
         progressMonitor.begin();
      }

   }


   // Called to cause the FDS Library dialog to be shown.

   private static class EditLibAction extends guiAction
   {
      private static final long serialVersionUID = -8900685277728987112L;

      public EditLibAction()
      {
         // createIcon(null) returns null, so this action has no icon.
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
      // Returns the written file, or null when the user cancelled the chooser or the file could
      // not be created or written. The chosen location is stored under parentPathPref only when a
      // key was given.
      EltaBex pySim = EltaBex.getApp();
      File selectedFile = getValidLibraryFileFromUser(parentComp, defaultFile, parentPathPref);
      if (selectedFile == null)
         return null;

      if (parentPathPref != null)
         EltaBex.getApp().setLastDir(parentPathPref, selectedFile);

      // The wait cursor is ended on both the error path and the success path below.
      pySim.beginWaitCursor();
      try
      {
         // Objects are written with the same renderer setup that copying FDS text uses, but
         // straight to the chosen file.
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
         pySim.endWaitCursor();
         return null;
      }
      pySim.endWaitCursor();
      return selectedFile;
   }

   // Asks for a save location for a library file, seeding the chooser from the given default file
   // and the stored directory preference, and makes sure the chosen file exists before it is
   // returned.
   private static File getValidLibraryFileFromUser(Component parentComp, File defaultFile, String parentPathPref)
   {
      // First let's make sure that the default file isn't bogus.

      if (defaultFile == null)
         defaultFile = new File("untitled.fds");
      else
      if (defaultFile.getName().equals("database3.data") ||
          defaultFile.getName().equals("database4.data"))
      {
         // A default named database3.data or database4.data is replaced by untitled.fds in the
         // same folder, so those names are never offered; a null default becomes untitled.fds with
         // no folder.
         defaultFile = new File(defaultFile.getParent(), "untitled.fds");
      }

      // Get the file chooser set up just the way we like it.
      guiJFXFileChooser chooser = new guiJFXFileChooser(
              defaultFile.getName(),
              (String) PyroPrefs.get(parentPathPref != null ? parentPathPref : PyroPrefs.LastFDSDatabaseDirProp),
              null,
              false,
              false,
              false,
              new FileChooser.ExtensionFilter[]{FileFilters.EXT_FILTER_FDS6_DATABASE}
      );

      // Let the user do the talking.
      File f = chooser.showSaveDialog();
      // A null file means the user cancelled.
      if (f == null)
         return null;

      // If the file doesn't exist, then we need to create it.

      if (!f.exists())
      {
         try
         {
            // The file is created up front when missing, so a failure to create it is reported
            // here, before any rendering is attempted.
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
      Set<IPyroObject> total = new IdentityHashSet();
      // A dependent counts only when it is enabled, is not one of the objects being checked, and
      // is a direct dependent. Example: a surface used by an enabled obstruction is in use, but
      // not if that obstruction is being disabled along with it.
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
      // Dependents found for all the objects are gathered into one identity set; any entry at all
      // means in use.
      for (IPyroObject obj : objs)
         deps.findAllDependents(filter, obj, total);
      return !total.isEmpty();
   }

   // Action that changes the enabled state of the selected objects; it is
   // disabled when the selection holds no objects it can act on.

   private static class ChangeEnabledNodeAction extends ComponentSensitiveAction
   {
      private static final long serialVersionUID = -5664988163492864743L;

      /**
       * Target enabled state for the plain enable and disable instances; the per-scenario instance
       * ignores it.
       */
      private boolean d_enabled;
      /**
       * Set for the per-scenario instance, which asks for scenarios and then enables and disables
       * per scenario.
       */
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

      /**
       * Flattens the selection and keeps non-composite objects whose state would change, or every
       * such object when per scenario, leaving out views, viewpoints and section boxes. Example:
       * for Enable, a selection of one enabled and one disabled obstruction yields only the
       * disabled one.
       */
      protected Collection<IPyroObject> getSelection()
      {
         PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();
         Predicate<IPyroObject> nonComposite = new Hierarchy.CompositeFilter<>(); // No composite items.
         Predicate<IPyroObject> toChange = new Predicate<IPyroObject>()
         {
            @Override
            public boolean test(IPyroObject o)
            {
               return o.isEnabled() != d_enabled || d_perScenario;
            }
         };
         Predicate<IPyroObject> forbiddenObjs = new Predicate<IPyroObject>()
         {
            @Override
            public boolean test(IPyroObject o)
            {
               return !(o instanceof View || o instanceof Viewpoint || o instanceof SectionBox);
            }
         };
         Predicate<IPyroObject> filter = nonComposite.and(toChange).and(forbiddenObjs);
         return mediator.getSelectionModel().flattenSel(IPyroObject.class, filter);
      }

      public void updateState(PyroMod pyroMod)
      {
         Collection<IPyroObject> selObjs = getSelection();
         // More than one scenario is needed before the per-scenario instance can be enabled.
         boolean hasMultiScenarios = (pyroMod.getScenarios().getMembers().size() > 1);
         // If the object is for scenarios, we only enable if there are multiple scenarios.
         boolean hasObjs = !selObjs.isEmpty();
         if (!d_perScenario)
            setEnabled(hasObjs);
         else
            setEnabled(hasObjs && hasMultiScenarios);
      }

      /**
       * Only forwards to the base class.
       */
      @Override
      public void setEnabled(boolean newValue)
      {
         super.setEnabled(newValue);
      }

      private void doEnable(final PyroMod pyroMod, Collection<IPyroObject> selObjs)
      {
         // Check if we need to enable more objects.
         DepSnapshot dp = new DepSnapshot();
         // A dependency snapshot is taken of each selected object. After removeMappings(selObjs),
         // getAllDependedOn lists what they depend on, and the disabled objects among those are
         // offered for enabling too.
         for (IPyroObject obj : selObjs)
            dp.takeSnapshot(obj);
         dp.removeMappings(selObjs);
         Set<IPyroObject> allDepOns = dp.getAllDependedOn();
         Predicate<IPyroObject> filter = o -> !o.isEnabled();
         Collection<IPyroObject> disabledDepOns = theUtil.filter(allDepOns, IPyroObject.class, filter);
         Collection<IPyroObject> enableObjs = new LinkedHashSet<>(selObjs);
         // With no disabled dependencies the selection is enabled without asking. Otherwise the
         // user decides, and cancelling enables nothing at all, not even the selection.
         boolean goForEnable = disabledDepOns.isEmpty();
         if (!goForEnable)
         {
            // Example: if the selection depends on two disabled surfaces, the prompt asks to
            // enable 2 additional objects, and OK enables the selection and both surfaces
            // together.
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
            // The enable runs as one task in its own undo session named after the action.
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
         // Returns an empty string when the objects were disabled and the in-use message when
         // nothing was; the per-scenario caller reads the empty string as success.
         String msg = "";
         // See if any of the selected objects are in use.
         Predicate<IPyroObject> filter = o -> o.isEnabled();
         // Only currently enabled objects are considered. If any of them is in use by an enabled
         // dependent outside the selection, none of them are disabled.
         final Collection<IPyroObject> disabledObjs = theUtil.filter(selObjs, filter);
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
            // The wording depends on how many objects were selected, not on how many are in use.
            if (selObjs.size() <= 1)
               msg = Intl.intl("The selected object is in use.");
            else
               msg = Intl.intl("One or more of the selected objects is in use.");
            // The per-scenario path collects the message into its warning report instead of
            // showing a dialog for each scenario.
            if (!d_perScenario)
            {
               JOptionPane.showMessageDialog(
                  EltaBex.getApp().getMainFrame(),
                  msg,
                  IN_USE_DLG_TITLE,
                  JOptionPane.ERROR_MESSAGE);
            }
         }
         return msg;
      }

        /**
         * Lets the user pick scenarios in which to enable or disable the objects, then switches
         * through those scenarios applying the change and recording each scenario's status of the
         * objects.
         */
        private void doToggleObjectsPerScenario(EltaBex app, PyroMod pyroMod, Collection<IPyroObject> selObjs, ScenarioList scenarioList) {
            // Let the user choose the scenarios to enable or disable the
            // objects for.
            String fileName = app.getFilename();
            // A plain OK/Cancel dialog holding a multi-select table; each row shows a scenario's
            // name together with its CHID derived from the file name.
            guiDialog scenarioChooser = new guiDialog(app.getMainFrame(), Intl.intl("Enable/Disable Object(s) per Scenario"), guiDialog.OK | guiDialog.CANCEL);
            Collection<Scenario> availableScenarios = scenarioList.flatten();
            // Preselect the scenarios in which the objects are already enabled.
            MultiSelectTableWithSearch<Scenario> dataTable = new MultiSelectTableWithSearch<>(Intl.intl("Scenario (CHID)"),
                    obj -> {
                        String chid = FDSRenderer.getChidUsAscii(fileName, obj.getName());
                        return String.format("%s (%s)", obj.getName(), chid);
                    }
            );
            // The table gets all scenarios, the scenarios in which every object is already
            // enabled, and the scenarios in which the objects are neither all enabled nor all
            // disabled.
            dataTable.setObjs(availableScenarios,
                    theUtil.filter(availableScenarios, s->s.objsAreEnabled(selObjs)),
                    theUtil.filter(availableScenarios, s->!s.objsAreEnabled(selObjs) && !s.objsAreDisabled(selObjs)));
            Container dlgComp = scenarioChooser.getDialogPane();
            dlgComp.setLayout(new MigLayout("fill, insets 0", "", "[]6[grow]"));
            dlgComp.add(new guiLabel(Intl.intl("Select/Deselect Scenarios to Enable/Disable the Object(s) for:")), "wrap");
            dlgComp.add(dataTable.getEditor(), "grow");
            scenarioChooser.setResizable(true);
            if (scenarioChooser.doModal() != guiDialog.OK) {
                return;
            }
            // After OK, scenarios reported as selected are enabled and those reported as
            // deselected are disabled; a scenario counted by neither test is left alone.
            Collection<Scenario> scenariosToEnable = theUtil.filter(availableScenarios, s->dataTable.isSelected(s));
            Collection<Scenario> scenariosToDisable = theUtil.filter(availableScenarios, s->dataTable.isDeselected(s));
            // The active scenario is remembered so that it can be restored after each loop.
            Scenario initScenario = scenarioList.getActive();
            // Disable before enable. One undo session holds the switches of the active scenario
            // and the changes in each, so that undo gives every scenario its states back.
            WarningReport warningReport = new WarningReport(Warning.class, Warning.getWarningInfoTypes(), Warning.getWarningInfoDescriptions(), 0);
            try (UndoFramework.UndoSession undo = pyroMod.undoStack().begin(getName())) {
                // For each scenario to disable, the active scenario is switched to it through
                // taskReplaceRef, the objects are disabled, and the scenario records their
                // resulting status.
                for (Scenario s : scenariosToDisable) {
                    Tasks.taskReplaceRef(undo, scenarioList.getActive(), s, scenarioList::setActive);
                    String warningString = doDisable(pyroMod, selObjs);
                    if (!warningString.isEmpty()) {
                        warningReport.addWarning(new Warning(String.format("%s: %s", s.getName(), Intl.intl(warningString)), Intl.intl("Objects were not disabled.")));
                    }
                    s.recordStatus(selObjs);
                }
                // The initial scenario is reactivated between the two loops and again at the end,
                // so the user finishes in the scenario they started from.
                Tasks.taskReplaceRef(undo, scenarioList.getActive(), initScenario, scenarioList::setActive);
                for (Scenario s : scenariosToEnable) {
                    Tasks.taskReplaceRef(undo, scenarioList.getActive(), s, scenarioList::setActive);
                    doEnable(pyroMod, selObjs);
                    s.recordStatus(selObjs);
                }
                Tasks.taskReplaceRef(undo, scenarioList.getActive(), initScenario, scenarioList::setActive);
            }
            // Scenarios where the objects stayed enabled because they were in use are reported
            // together once the session has closed.
            if (!warningReport.isEmpty()) {
                WarningDlg warnDlg = new WarningDlg(EltaBex.getApp().getActiveFrame(), IN_USE_DLG_TITLE,
                        Intl.intl("Could not disable objects in selection for some scenarios."), warningReport);
                warnDlg.doModal();
            }
        }

        /**
         * Model updates are paused for the whole operation and resumed at the end. The
         * per-scenario flag is checked first, then the enabled flag.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod mediator = app.getMediator();
            mediator.pauseUpdates();
            ScenarioList scenarioList = mediator.getScenarios();
            Collection<IPyroObject> selObjs = getSelection();
            if (d_perScenario) {
                doToggleObjectsPerScenario(app, mediator, selObjs, scenarioList);
            } else if (d_enabled) {
                doEnable(mediator, selObjs);
            } else {
                doDisable(mediator, selObjs);
            }
            mediator.resumeUpdates();
        }
   }

    // The answer a paste callback gives for a conflicting object: replace the existing object, or
    // keep it and use it in place of the pasted one.
    public enum PasteOverwrite {REPLACE_EXISTING, KEEP_EXISTING}

    // Hides the flattened geometry sources in the selection in one undoable step; its enabled
    // state comes from the same geometry test as the transform actions.
    private static class HideNodeAction extends guiAction {
        private static final long serialVersionUID = -121363112383909202L;
        public HideNodeAction() {
            super(Intl.intl("Hide"));
            putValue(ACCELERATOR_KEY, Accelerators.HIDE);
        }

        public void actionPerformed(ActionEvent e) {
            PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();
            Task task = () -> {
                try (UndoFramework.UndoSession undo = mediator.undoStack().begin(getName())) {
                    ShowSomeGeomTask.taskSetVisibility(undo, mediator, mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class), false);
                }
            };
            mediator.getTaskManager().exec(task);
        }
    }

    // Hides every geometry source except the flattened selected ones, as one undoable step.
    private static class HideUnselectedNodeAction extends guiAction {
        private static final long serialVersionUID = 2847617481608042700L;
        public HideUnselectedNodeAction() {
            super(Intl.intl("Filter"));
            putValue(ACCELERATOR_KEY, Accelerators.FILTER);
        }

        public void actionPerformed(ActionEvent e) {
            PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();
            Task task = () -> {
                try (UndoFramework.UndoSession undo = mediator.undoStack().begin(getName())) {
                    FilterGeomTask.taskHideUnselected(undo, mediator, mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class));
                }
            };
            mediator.getTaskManager().exec(task);
        }
    }

    // Turns clipboard contents into objects to paste: serialized EltaBex data when present,
    // otherwise text parsed as FDS records. Returns null when nothing usable was found or an error
    // was reported.
    public static PyroDataContainer getClipboardObjects(Transferable contents, PyroMod destMod) {
        PyroDataContainer data = null;
        try {
            // getTransferData throws UnsupportedFlavorException when the clipboard holds no
            // serialized EltaBex data, which sends control to the text path below.
            data = (PyroDataContainer) contents.getTransferData(PYRO_DATA_FLAVOR);
            try {
                // Data from a different program version is rejected with a message, and an
                // exception during the check is treated the same way.
                if (!data.isCurrentVersion()) {
                    data = null;
                    JOptionPane.showMessageDialog(EltaBex.getApp().getMainFrame(),
                            Intl.intl("Cannot paste between dissimilar versions of EltaBex."),
                            Intl.intl("Paste Error"), JOptionPane.WARNING_MESSAGE);
                }
            } catch (Exception e) {
                data = null;
                JOptionPane.showMessageDialog(EltaBex.getApp().getMainFrame(), Intl.intl("Cannot paste between dissimilar versions of EltaBex."), Intl.intl("Paste Error"), JOptionPane.WARNING_MESSAGE);
            }
        } catch (IOException ioe) {
            // An I/O failure is reported and null is returned.
            Application.getApp().error(new guiExceptionError(ioe));
        } catch (UnsupportedFlavorException udfe) {
            // Possibly we are dealing with FDS data. That means we should probably
            // check the clipboard for a valid FDS file.
            try {
                // The text is parsed as FDS records into a new empty model, with the destination
                // model passed as the last argument to parseBuffer.
                String clipboardText = (String)contents.getTransferData(FDS_DATA_FLAVOR);
                PyroMod emptyTempMod = new PyroMod();
                FDSParser file = FDS.newParser(6);
                FDSParseResult result = file.parseBuffer(clipboardText, emptyTempMod, destMod);
                // The result is accepted when showWarnings returns true or any object was
                // extracted. The temporary model's unprocessed records travel with the objects, so
                // they can be inserted on paste.
                if (result.warningReport.showWarnings(/*showMissingRefWarnings=*/false) || !result.extractedObjs.isEmpty()) {
                    String unprocessed = emptyTempMod.getUnprocessedRecords();
                    data = new PyroDataContainer(result.extractedObjs, unprocessed);
                    return data; // Done.
                } else {
                    // Text that yields nothing beeps and returns null.
                    Toolkit.getDefaultToolkit().beep();
                    return null;
                }
            } catch (IOException ioe) {
                Application.getApp().error(new guiExceptionError(ioe));
            } catch (UnsupportedFlavorException udfe2) {
                // The clipboard holds neither EltaBex data nor text, so it beeps and returns null,
                // because data is still null at this point.
                Toolkit.getDefaultToolkit().beep();
                return data;
            } catch (FDSParseException rfe) {
                // A parse error is reported, and the final return then gives null.
                Application.getApp().error(new guiExceptionError(rfe));
            }
        }
        return data;
    }

    // Pastes clipboard contents into the current model as one undoable step.
    private static class PasteAction extends guiAction {
        private static final long serialVersionUID = -8752980443667274078L;
        private static final ImageIcon ICON = createIcon("thunderheadeng/gui/graphics/Paste16.gif");

        public PasteAction()
        {
            super(Intl.intl("Paste"), ICON);
            putValue(Action.ACCELERATOR_KEY, Accelerators.PASTE);
            putValue(Action.SHORT_DESCRIPTION, Intl.intl("Paste"));
        }

        public void actionPerformed(ActionEvent e) {
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            PyroMod mediator = EltaBex.getApp().getMediator();
            Application.getApp().beginWaitCursor();
            try {
                // A new UIPasteCallback is made for each paste, so its Yes to All and No to All
                // memory lasts only for this paste. A cancelled prompt ends the paste quietly, and
                // the wait cursor is restored in finally.
                doPaste(mediator, clip, new UIPasteCallback(mediator));
            } catch (CancellationException e1) {
                // ok
            } finally {
                Application.getApp().endWaitCursor();
            }
        }
    }

    /**
     * Copies the given objects to the destination domain.
     * @param srcDomain Source of the given objects.
     * @param dstDomain Target domain.
     * @param objs Objects to copy.
     * @exception IOException If the objects cannot be copied.
     */
    public static void doTransfer(PyroMod srcDomain, PyroMod dstDomain , Collection<? extends IPyroObject> objs) throws IOException {
        try {
            // The callback's default paste locations come from the destination model's selection.
            IPasteCallback callback = new UIPasteCallback(dstDomain);

            // The copy is made by serialization, so the collection must be serializable.
            if (!(objs instanceof Serializable)) {
                objs = new ArrayList<>(objs);
            }

            // The objects are serialized and copied before being pasted, and an empty string
            // stands for the unprocessed records.
            Collection<? extends IPyroObject> copiedObjs = (Collection<? extends IPyroObject>) theUtil.serialCopy(objs);
            doPasteObjects(dstDomain, copiedObjs, "", callback);
        } catch (CancellationException e) {
        }
    }

    // Reads the clipboard and, when it yields data, pastes the objects along with any unprocessed
    // FDS records. Cancellation is swallowed and an unavailable clipboard is reported.
    public static void doPaste(PyroMod destContainer, Clipboard clipboard, IPasteCallback org) {
        try {
            PyroDataContainer data = getClipboardObjects(clipboard.getContents(EltaBex.getApp()), destContainer);
            if (data != null) {
                doPasteObjects(destContainer, data.getObjects(), data.getUnprocessedRecords(), org);
            }
        } catch (CancellationException e) {
        } catch (java.lang.IllegalStateException e) { // Clipboard unavailable
            guiUtil.showError(EltaBex.getApp(), Intl.intl("Clipboard Unavailable."), Intl.intl("The clipboard is unavailable."), e);
        }
    }

    // Conflict prompts and paste-location choices happen now, on the calling thread, inside
    // preparePasteObjects. Only the prepared operation runs later in the task, so a
    // CancellationException from a prompt reaches the caller before any task is queued.
    public static void doPasteObjects(PyroMod destContainer, Collection<? extends IPyroObject> pasteObjs, String unprocessedRecords, IPasteCallback pasteCallback) {
        // Option 1 selects the pasted objects.
        IActionOp pasteOp = preparePasteObjects(destContainer, pasteObjs, unprocessedRecords, PASTEOPT_SELECT_INSERTED_OBJS, pasteCallback).task;
        Task paste = () -> {
            try (UndoFramework.UndoSession undo = destContainer.undoStack().begin(Intl.intl("Paste"))) {
                pasteOp.accept(undo);
            }
        };
        // Reset the camera when pasting into a model without geometry.
        boolean resetCamera = destContainer.getAllGeom().isEmpty();
        // OPT_RESET_CAMERA is passed only when the model had no geometry before the paste.
        int options = resetCamera ? PyroTaskManager.OPT_RESET_CAMERA : 0;
        destContainer.getTaskManager().exec(paste, options);
    }

    // Wraps prepareInsertObjects so that unprocessed FDS records are inserted too; the returned
    // commands are those of the object insertion.
    public static PasteInfo preparePasteObjects(PyroMod destContainer, Collection<? extends IPyroObject> pasteObjs, String unprocessedRecords, int options, IPasteCallback pasteCallback) {
        PasteInfo insertTask = prepareInsertObjects(destContainer, pasteObjs, pasteCallback, options);
        List<IActionOp> paste = new ArrayList<>();
        paste.add(insertTask.task);
        // Unprocessed records are inserted after the objects, in the same undo session.
        paste.add(undo -> InsertAdditionalRecordsTask.insert(undo, destContainer, unprocessedRecords));
        return new PasteInfo(undo -> paste.forEach(op->op.accept(undo)), insertTask.commands);
    }

    // task runs inside an undo session; commands maps each object, by identity, to what the
    // operation will do with it.
    public record PasteInfo(IActionOp task, Map<IPyroObject, PasteCommand> commands) {}

    // True only when every bit of option is set in options. Example: options 5 with option 4 gives
    // 5 & 4 = 4, true; with option 2 it gives 0, false.
    private static boolean test(int options, int option) {
        return (options & option) == option;
    }

    /**
     * Constructs an operation to insert objects into a target pyro object container. This need not be the same
     * PyroMod (see {@link #doTransfer}).
     *
     * @param mod Container to insert into.
     * @param pasteObjs Object(s) to be copied.
     * @param pasteCallback Callback that is to be used when the object(s) being inserted conflict with existing objects.
     * @param options Extra options to give flexibility in paste result.
     * @return a pair of the operation to be run and a map containing the details of what will happen in the operation.
     */
    public static PasteInfo prepareInsertObjects(final PyroMod mod, final Collection<? extends IPyroObject> pasteObjs, IPasteCallback pasteCallback, int options) {
        // An empty paste gives a no-op operation and an empty command map.
        if (pasteObjs.isEmpty()) return new PasteInfo(undo->{}, Collections.emptyMap());

        // Make note of what objects can be depended on......
        DepSnapshot ds = new DepSnapshot();
        // The pasted objects' dependencies are snapshotted, so every object they depend on, such
        // as a referenced surface, is queued as an implicit insert.
        for (IPyroObject obj : pasteObjs) ds.takeSnapshot(obj);
        Set<IPyroObject> implicitInserts = ds.getAllDependedOn();

        // Option bits: 1 selects the pasted objects, 2 keeps equivalent existing
        // explicit objects, 4 replaces existing implicit objects.
        Map<IPyroObject, PasteCommand> pasteCommands = new LinkedIdentityHashMap<>();
        // Example: options 1, as doPasteObjects passes, give explicitKeepExisting false and
        // implicitKeepExisting true.
        boolean explicitKeepExisting = test(options, PASTEOPT_INSERT_ALL_AS_IMPLICIT);
        boolean implicitKeepExisting = !test(options, PASTEOPT_INSERT_ALL_AS_EXPLICIT);
        // Both passes share pasteLocations, so an object already placed in the explicit pass is
        // skipped when it turns up again among the implicit inserts.
        Map<Object, Object> pasteLocations = new IdentityHashMap<>(pasteObjs.size());
        // Explicit objects are queued first, so their commands exist before the implicit pass
        // runs; a renamed species checks for its reaction's command at that point.
        queueInsertTasks(mod, pasteObjs, pasteLocations, explicitKeepExisting, pasteCallback, pasteCommands);
        queueInsertTasks(mod, implicitInserts, pasteLocations, implicitKeepExisting, pasteCallback, pasteCommands);
        // Reaction activation is decided after all insert commands are known, from the reactions
        // that will actually be inserted.
        PasteReactionCommand pasteCommandReac = queueSetReactionTask(mod, pasteCommands, pasteCallback);
        IActionOp op = convertInsertCommandsToActionOp(ds, mod, pasteCommands);
        IActionOp reacOp = convertReactionSelectionToActionOp(pasteCommandReac, mod);
        List<IActionOp> opQueue = new ArrayList<>();
        opQueue.add(op);
        opQueue.add(reacOp);
        if (test(options, PASTEOPT_SELECT_INSERTED_OBJS)) {
            // Substituted objects are left out of the new selection because they are not inserted.
            // Everything else queued is selected, including implicit inserts and cloned groups.
            Deque<IPyroObject> objsNoSubs = new ArrayDeque<>();
            for (Map.Entry<IPyroObject, PasteCommand> entry : pasteCommands.entrySet()) {
                if (entry.getValue().command != PasteCommand.SUBSTITUTE) objsNoSubs.add(entry.getKey());
            }
            opQueue.add(undo -> SelectTask.select(undo, mod, objsNoSubs));
        }
        // Runs insertion, then reaction activation, then the optional selection, in that order
        // within the caller's undo session.
        IActionOp finalOp = undo -> opQueue.forEach(runOp -> runOp.accept(undo));
        return new PasteInfo(finalOp, pasteCommands);
    }

    // Turns the command map into one operation. Reference substitutions run first, then overwrites
    // and plain inserts, then renames.
    private static IActionOp convertInsertCommandsToActionOp(DepSnapshot ds, PyroMod mod, Map<IPyroObject, PasteCommand> pasteCommands) {
        List<IActionOp> insertQueue = new ArrayList<>();

        // Replace references.
        for (IPyroObject dependedOn : ds.getAllDependedOn()) {
            // For each depended-on object whose command is SUBSTITUTE, every dependent's reference
            // is redirected to the existing object held in param. Example: a pasted obstruction
            // referencing surface S, when the model holds an equivalent S, ends up pointing at the
            // model's S.
            PasteCommand dependedOnPasteCommand = pasteCommands.get(dependedOn);
            if (dependedOnPasteCommand != null) {
                if (dependedOnPasteCommand.command == PasteCommand.SUBSTITUTE) {
                    // Replace all references in the dependents.
                    for (Dependency dep : ds.getDependents(dependedOn)) {
                        insertQueue.add(undo -> DependencyTasks.replaceRef(undo, ds, dep.source, dependedOn, (IPyroObject) dependedOnPasteCommand.param));
                    }
                }
            }
        }

        // Paste the objects
        DepSnapshot insertDeps = mod.getDependencies();
        // Rename operations happen after dependency-based replacements.
        List<IActionOp> renameTasks = new ArrayList<>();
        // SUBSTITUTE entries have no case in the switch, so the substituted object itself is never
        // inserted.
        for (Map.Entry<IPyroObject, PasteCommand> entry : pasteCommands.entrySet()) {
            IPyroObject obj = entry.getKey();
            PasteCommand pc = entry.getValue();

            switch (pc.command) {
            case PasteCommand.OVERWRITE: {
                // OVERWRITE pastes at the recorded location. It replaces param when a conflicting
                // object exists, and inserts plainly when param is null.
                TVEntryPoint<Object> ep = TVEntryPoints.ep(pc.pasteLoc);
                IPyroObject repl = (IPyroObject) pc.param;
                insertQueue.add(undo -> ep.taskPaste(undo, mod, pc.pasteLoc, obj, repl, TVEntryPoint.ConflictResolution.OVERWRITE_EXISTING, insertDeps));
                break;
            }
            // RENAME pastes under a new name. These operations go to a separate list that runs
            // after all substitutions and overwrites.
            case PasteCommand.RENAME: {
                TVEntryPoint<Object> ep = TVEntryPoints.ep(pc.pasteLoc);
                IPyroObject repl = (IPyroObject) pc.param;
                renameTasks.add(undo -> ep.taskPaste(undo, mod, pc.pasteLoc, obj, repl, TVEntryPoint.ConflictResolution.RENAME_NEW, insertDeps));
                break;
            }
            }
        }
        return undo -> {
            insertQueue.forEach(op -> op.accept(undo));
            renameTasks.forEach(op -> op.accept(undo));
        };
    }

    // Sets the model's active reactions to the list chosen when the paste was prepared;
    // prevActives stays in the command object and is not used here.
    private static IActionOp convertReactionSelectionToActionOp(PasteReactionCommand cmd, PyroMod mod) {
        return undo -> mod.getReactions().taskSetActiveReactions(undo, cmd.newActives);
    }

    // Assigns each object a paste location and lists, in pasteObjs, the objects actually to be
    // inserted, descending into groups.
    private static void getPasteLocs(PyroMod pasteMod, Object parent, Collection<?> children, IPasteCallback pasteCallback, Map<Object, Object> pasteLocations, List<Object> pasteObjs) {
        for (Object child : children) {
            // Null children and objects that already have a location are skipped.
            if (child == null || pasteLocations.containsKey(child)) continue;
            Object pasteLoc = parent;
            // Top-level objects have no parent, so the callback picks their location. An object
            // with no location is reported on standard error and left out.
            if (pasteLoc == null) {
                pasteLoc = pasteCallback.getPasteLocation(pasteMod, child);
                if (pasteLoc == null) {
                    System.err.println("Nowhere to paste " + child.getClass());
                    continue;
                }
            }
            // A pasted group is replaced by a shallow clone made with clone(false), queued before
            // its members. The original members are then placed recursively, with the clone as
            // their location.
            if (child instanceof Composite group) {
                Collection<?> newChildren = group.getMembers();
                child = group.clone(false);
                pasteObjs.add(child);
                getPasteLocs(pasteMod, child, newChildren, pasteCallback, pasteLocations, pasteObjs);
            } else {
                pasteObjs.add(child);
            }
            // For groups the key is the clone, so the location recorded belongs to the object that
            // will actually be inserted.
            pasteLocations.put(child, pasteLoc);
        }
    }

    /**
     * Queues tasks required to insert objects into the given domain.
     * @param insertDomain Object is to be inserted into.
     * @param objects Objects to be inserted.
     * @param keepExistingIfEqual Whether an existing equivalent object is kept instead of the new one.
     * @param pasteCallback Callback used to determine if an existing object should be replaced.
     * @param pasteCommands Output. Put paste commands in here.
     */
    private static void queueInsertTasks(PyroMod insertDomain, Collection<? extends Object> objects, Map<Object, Object> pasteLocations, boolean keepExistingIfEqual, IPasteCallback pasteCallback, Map<IPyroObject, PasteCommand> pasteCommands) {
        // Collect the paste locations first, including members of composites, then queue each object.
        List<Object> pasteObjs = new ArrayList<>(objects.size());
        // Locations are collected first, including group members, and then each collected object
        // is queued with its location.
        getPasteLocs(insertDomain, null, objects, pasteCallback, pasteLocations, pasteObjs);
        for (Object o : pasteObjs) {
            queueInsertTasks(insertDomain, pasteLocations.get(o), o, keepExistingIfEqual, pasteCallback, pasteCommands);
        }
    }

    // Active reactions before the paste, and those chosen to be active after it.
    public static class PasteReactionCommand {
        public final List<Reaction> prevActives;
        public final List<Reaction> newActives;
        public PasteReactionCommand(List<Reaction> prevActives, List<Reaction> newActives) {
            this.prevActives = prevActives;
            this.newActives = newActives;
        }
    }

    public static class PasteCommand {
        public static final int OVERWRITE = 0;
        public static final int SUBSTITUTE = 1;
        public static final int RENAME = 2;
        public final int command;
        public final Object pasteLoc;
        public final Object param;
        public PasteCommand(int command, Object pasteLoc, Object param) {
            this.command = command;
            this.pasteLoc = pasteLoc;
            this.param = param;
        }
    }
    
    /**
     * Queues the task required to insert an object into the given domain.
     * @param insertDomain Object is to be inserted into.
     * @param object Equivalent object to be replaced or not.
     * @param keepExistingIfEqual Whether an existing equivalent object is kept instead of the new one.
     * @param org Callback used to determine if an existing object should be replaced.
     * @param pasteCommands Output. Put paste commands in here.
     */
    private static void queueInsertTasks(
            PyroMod insertDomain,
            Object pasteLoc,
            Object object,
            boolean keepExistingIfEqual,
            IPasteCallback org,
            Map<IPyroObject, PasteCommand> pasteCommands)
    {
        assert(object instanceof IPyroObject);
        IPyroObject o = (IPyroObject)object;
        // The object's own entry point decides renaming, merging and the singleton rule; the entry
        // point of its category root decides conflicts and equivalence.
        TVEntryPoint<IPyroObject> ep = TVEntryPoints.ep(o);
        Object root = ep.getCategoryRoot(insertDomain, o);
        // A missing category root is only printed to standard error.
        if (root == null) System.err.println("No category root for " + o.getClass());
        TVEntryPoint<Object> rootEP = TVEntryPoints.ep(root);
        IPyroObject existing = rootEP != null ? (IPyroObject) rootEP.getConflict(insertDomain, root, o) : null;
        // No conflicting object: a plain insert.
        if (existing == null) { // No conflict.
            pasteCommands.put(o, new PasteCommand(PasteCommand.OVERWRITE, pasteLoc, null));
        } else if (keepExistingIfEqual && rootEP.isEquivalent(insertDomain, root, existing, o)) { // Conflict, but equivalent.
            if (!pasteCommands.containsKey(o)) pasteCommands.put(o, new PasteCommand(PasteCommand.SUBSTITUTE, pasteLoc, existing));
        } else { // Conflict.
            // A conflicting dependent singleton is skipped outright when equivalents are not kept.
            if (!keepExistingIfEqual && ep.isDependentSingleton(insertDomain, o)) return;
            
            // This code determines whether to rename the new object.
            if (ep.canRename(insertDomain, o)) {
                // Detect whether a reaction can be pasted.
                if (ep.isDependentSingleton(insertDomain, o)) {
                    // A renamable dependent singleton is treated as a species. It is renamed only
                    // when its fuel reaction already has a paste command, and dropped otherwise.
                    ExSpec spec = (ExSpec) o;
                    Reaction r = spec.getReactionForFuel();
                    // Failing to paste the reaction means it isn't able to be renamed.
                    if (!pasteCommands.containsKey(r)) return;
                }
                // The conflicting existing object is kept as param, and the rename happens when
                // the operation runs.
                pasteCommands.put(o, new PasteCommand(PasteCommand.RENAME, pasteLoc, existing));
            } else {
                // Objects that cannot be renamed may be merged into their root instead; the merged
                // object, not the pasted one, gets the OVERWRITE command.
                if (ep.canMerge(insertDomain, o)) {
                    IPyroObject mergedObj = ep.mergeToRoot(insertDomain, o);
                    if (mergedObj != null) {
                        pasteCommands.put(mergedObj, new PasteCommand(PasteCommand.OVERWRITE, pasteLoc, existing));
                        return;
                    }
                }
                // Otherwise the callback decides. UIPasteCallback asks the user and can throw
                // CancellationException, which abandons the whole paste preparation.
                PasteOverwrite replace = org.getReplaceModelObject(existing, o);
                switch (replace) {
                case REPLACE_EXISTING:
                    pasteCommands.put(o, new PasteCommand(PasteCommand.OVERWRITE, pasteLoc, existing));
                    break;
                case KEEP_EXISTING:
                    pasteCommands.put(o, new PasteCommand(PasteCommand.SUBSTITUTE, pasteLoc, existing));
                    break;
                }
            }
        }
    }

	// Only pasted reactions that will really be inserted, meaning not substituted, are offered to
	// the callback together with all current reactions and the current active list.
	private static PasteReactionCommand queueSetReactionTask(final PyroMod mod, final Map<IPyroObject,PasteCommand> pasteCommands, final IPasteCallback callback) {
		
		final Map<Reaction,PasteCommand> filteredCommandList = pasteCommands.entrySet().stream()
				.filter(kvPair -> kvPair.getKey() instanceof Reaction)
				.filter(kvPair -> kvPair.getValue().command != PasteCommand.SUBSTITUTE)
				.collect(Collectors.toMap(kvPair -> (Reaction)kvPair.getKey(), Map.Entry::getValue));
		
		// Both lists are stored, so the command records the state before the paste and the choice
		// after it.
		final List<Reaction> oldActives = mod.getReactions().getActiveReactions();
		final List<Reaction> newActives = callback.getActiveReactions(mod.getReactions().flatten(), filteredCommandList, oldActives);
		
		return new PasteReactionCommand(oldActives, newActives);
    }
	
	// Decisions a paste needs from its caller: how to resolve a conflict, where to place a
	// top-level object, and which reactions end up active. The first and last may throw
	// CancellationException.
	public static interface IPasteCallback
	{
	    PasteOverwrite getReplaceModelObject(final IPyroObject existObj, final IPyroObject pasteObj) throws CancellationException;
	    Object getPasteLocation(final PyroMod pasteDomain, final Object pasteObj);
	    public List<Reaction> getActiveReactions(Collection<Reaction> oldReactions, Map<Reaction,PasteCommand> newReactions, List<Reaction> oldActives) throws CancellationException;
	}
	
	// Tries a fixed list of preferred locations before falling back to the object's own default
	// location.
	public static abstract class APasteCallback implements IPasteCallback
	{
		private final Object[] d_preferredPasteLocs;
		
		public APasteCallback(final Object... preferredPasteLocs)
		{
			d_preferredPasteLocs = preferredPasteLocs;
		}
		
		@Override
		public Object getPasteLocation(final PyroMod pasteDomain, final Object pasteObj)
		{
			// Preferred locations are tried in order and the first that accepts the object wins;
			// otherwise the object's entry point chooses its location.
			for (final Object preferredLoc : d_preferredPasteLocs)
				if (TVEntryPoints.ep(preferredLoc).canPaste(pasteDomain, preferredLoc, pasteObj))
					return preferredLoc;
			
			return TVEntryPoints.ep(pasteObj).getPasteLocation(pasteDomain, pasteObj);
		}
	}
	
	// Callback that asks the user through dialogs and uses the current selection as the preferred
	// paste location.
	public static class UIPasteCallback extends APasteCallback
	{
	    /**
	     * Remembered answer after Yes to All or No to All. It is null until then, after which
	     * every later conflict in the same paste gets that answer without a prompt.
	     */
	    private PasteOverwrite           d_replace         = null;
	    
	    public UIPasteCallback(final PyroMod domain)
	    {
	        super(getDefaultPasteLocs(domain));
	    }
	    
	    /**
	     * A single selected object is tried first as the paste location. With several selected,
	     * their common parent is used when there is one, and the result may be empty.
	     */
	    private static Object[] getDefaultPasteLocs(final PyroMod domain)
	    {
	        final List<Object> pasteLocs = new ArrayList<>();
	        final Set<?> sel = domain.getSelectionModel().getSelection();
	        
	        if (sel.size() == 1) {
	            pasteLocs.add(sel.iterator().next());
	        }
	        else {
	            final IPyroObject commonParent = Hierarchy.getCommonParent(theUtil.filter(sel, IPyroObject.class));
	            if (commonParent != null)
	                pasteLocs.add(commonParent);
	        }
	        
	        return theUtil.toArray(pasteLocs, Object.class);
	    }
	    
	    @Override
	    public PasteOverwrite getReplaceModelObject(final IPyroObject modelObj, final IPyroObject pasteObj) throws CancellationException
	    {
	        // The message names the pasted object.
	        final String description = Util.getName(pasteObj);
	        final String msg = String.format(Intl.intl("%s already exists in the model.\nWould you like to replace it?"), description);
	        return getReplaceModelObject(modelObj, pasteObj, msg);
	    }
	    
	    public PasteOverwrite getReplaceModelObject(final IPyroObject modelObj, final IPyroObject pasteObj, final String msg) throws CancellationException
	    {
	        if (d_replace != null)
	            return d_replace;
	        
	        final String YES = Intl.intl("Yes");
	        final String YES_TO_ALL = Intl.intl("Yes to All");
	        final String NO = Intl.intl("No");
	        final String NO_TO_ALL = Intl.intl("No to All");
	        final String CANCEL = Intl.intl("Cancel");
	        final Object[] INSERT_OVERWRITE_OPTIONS = { YES, YES_TO_ALL, NO, NO_TO_ALL, CANCEL };
	        
	        // Five custom buttons, with Yes as the initial choice. The dialog is modal, so
	        // getValue is read after the user has answered.
	        final JOptionPane optionPane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, INSERT_OVERWRITE_OPTIONS, YES);
	        final JDialog optionDlg = optionPane.createDialog(Application.getApp().getActiveFrame(), Intl.intl("Object Exists"));
	        optionDlg.setVisible(true);
	        
	        final Object response = optionPane.getValue();
	        final PasteOverwrite overwrite;
	        
	        if (YES.equals(response)) {
	            overwrite = PasteOverwrite.REPLACE_EXISTING;
	        } else if (YES_TO_ALL.equals(response)) {
	            overwrite = PasteOverwrite.REPLACE_EXISTING;
	            d_replace = overwrite;
	        } else if (NO.equals(response)) {
	            overwrite = PasteOverwrite.KEEP_EXISTING;
	        } else if (NO_TO_ALL.equals(response)) {
	            overwrite = PasteOverwrite.KEEP_EXISTING;
	            d_replace = overwrite;
	        } else {
	            // Cancel, or closing the dialog, which leaves a value matching none of the labels,
	            // cancels the paste.
	            throw new CancellationException();
	        }

	        
	        return overwrite;
	    }

		/**
		 * Decides which reactions are active after a paste, prompting only when the pasted
		 * reactions share one type and the automatic rules below do not settle it.
		 */
		@Override
		public List<Reaction> getActiveReactions(final Collection<Reaction> oldReactions, final Map<Reaction,PasteCommand> newReactions, final List<Reaction> oldActives) throws CancellationException {
			
			// No pasted reactions to insert: the current active list is returned as a copy.
			if (newReactions.size() == 0)
				return new ArrayList<>(oldActives);
			
			final Set<Reaction.ReacType> types = newReactions.keySet().stream()
					.map(r -> r.getReacType())
					.collect(Collectors.toSet());
			
			// Pasted reactions of mixed types keep the current active list.
			if (types.size() != 1)
				return new ArrayList<>(oldActives);
			else if (oldReactions.size() == 0) {
				// Into a model with no reactions, a single pasted reaction, or any number of
				// complex ones, become active without a prompt.
				if (newReactions.size() == 1)
					return new ArrayList<>(newReactions.keySet());
				else if (types.size() == 1 && types.contains(Reaction.ReacType.COMPLEX))
					return new ArrayList<>(newReactions.keySet());
			}
			
			// Simple reactions: the user picks in a dialog where pasted names are marked, and
			// cancelling cancels the paste.
			if (types.contains(Reaction.ReacType.SIMPLE)) {
				final Function<Reaction, String> nameMapper = reac -> {
					if (newReactions.containsKey(reac))
						return String.format(Intl.intl("%s (Pasted Object)"), reac.getName());
					else
						return reac.getName();
				};
				
				final SetNewActiveSimpleReacDlg dlg = new SetNewActiveSimpleReacDlg(new ArrayList<>(newReactions.keySet()), nameMapper, oldActives);
				
				if (dlg.doModal() == guiDialog.OK)
					return dlg.getSelectedReacs();
				else
					throw new CancellationException();
			}
			else if (types.contains(Reaction.ReacType.COMPLEX)) {
				// Complex reactions: Yes activates the pasted ones, No keeps the current list, and
				// Cancel cancels the paste.
				final int sel = JOptionPane.showConfirmDialog(EltaBex.getApp().getActiveFrame(),
						Intl.intl("Would you like to set pasted complex reactions as 'Active'?"),
						Intl.intl("Set Reactions Active"),
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				
				if (sel == JOptionPane.YES_OPTION)
					return new ArrayList<>(newReactions.keySet());
				else if (sel == JOptionPane.NO_OPTION)
					return new ArrayList<>(oldActives);
				else if (sel == JOptionPane.CANCEL_OPTION)
					throw new CancellationException();
			}
			
			// Reached when the confirm dialog is closed without a choice; the current active list
			// itself is returned.
			return oldActives;
		}
	}
	
    // Deletes the selection through doDelete and is bound to both the Delete and Backspace keys.
    public static class RemoveSelectedNodeAction extends guiAction
    {
        private static final long      serialVersionUID   = -5504045286867996285L;
        private static final ImageIcon ICON    = createIcon("thunderheadeng/gui/graphics/Delete16.gif");

        
        public RemoveSelectedNodeAction()
        {
            super(Intl.intl("Delete"), ICON);
            addAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            addAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
            putValue(SHORT_DESCRIPTION, Intl.intl("Delete"));
        }
        
        @Override
        public void actionPerformed(final ActionEvent e)
        {
        	final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
            doDelete(mediator);
        }
    }
    
    // Prepares deletion of the current top-level selection and runs it as one undoable task. A
    // null operation means nothing could be deleted or the user cancelled a replacement prompt.
    public static void doDelete(final PyroMod srcContainer)
    {
        System.out.println("Deleting...");
        
        final Set<IPyroObject> objs = srcContainer.getSelectionModel().getSelected(IPyroObject.class);
        final IActionOp deleter = prepareDeleteTask(srcContainer, objs);
        if (deleter == null)
            return;

        final Task t = () ->
        {
            try (final UndoFramework.UndoSession undo = srcContainer.undoStack().begin(Intl.intl("Delete"))) {
                deleter.accept(undo);
            }
        };
        
        srcContainer.getTaskManager().exec(t);
    }
    
    // For each object in the flattened set that may not be deleted, marks it and every ancestor up
    // to the top, so that collectDeletes descends into those ancestors instead of deleting them
    // whole.
    private static void markNonDeletes(final PyroMod domain, final Collection<? extends IPyroObject> delObjs, final Set<IPyroObject> nonDelObjs)
    {
        for (IPyroObject obj : Hierarchy.flatten(delObjs, IPyroObject.class))
            if (!Util.canDelete(domain, obj))
                for (; obj != null; obj = obj.getParent())
                    nonDelObjs.add(obj);
    }
    
    // Deletes an object whole unless it is marked, in which case its members are examined one by
    // one.
    private static void collectDeletes(final IPyroObject delObj, final Set<IPyroObject> nonDelObjs, final Set<IPyroObject> deletes)
    {
        if (nonDelObjs.contains(delObj)) {
            for (final IPyroObject child : delObj.getMembers())
                collectDeletes(child, nonDelObjs, deletes);
        }
        else {
            deletes.add(delObj);
        }
    }
    
    // Builds the delete operation: works out what may be deleted, asks for replacements for
    // referenced objects, and returns an operation that replaces references, trims the selection
    // and deletes. Returns null when nothing is deleted.
    public static IActionOp prepareDeleteTask(final PyroMod srcContainer, final Collection<? extends IPyroObject> objs)
    {
        if (objs.isEmpty())
            return null;

        Application.getApp().beginWaitCursor();
        try
        {
            final Set<IPyroObject> nonDeletes = new IdentityHashSet();
            // The model's top-level members are marked undeletable, so selecting a category root
            // deletes only its deletable contents.
            nonDeletes.addAll(srcContainer.getMembers());
            // Example: deleting group G that holds deletable A and undeletable B marks B and G;
            // collectDeletes then skips G, adds A and descends into B's members.
            markNonDeletes(srcContainer, objs, nonDeletes);
            
            final Set<IPyroObject> toDelete = new LinkedIdentityHashSet();
            for (final IPyroObject obj : objs) {
                collectDeletes(obj, nonDeletes, toDelete);
            }
            
            assert(!toDelete.contains(null)) : "Attempting to delete null object. See case 28897.";
            // Nothing deletable: a message is shown and null returned.
            if (toDelete.isEmpty()) {
                JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(), Intl.intl("Cannot delete selected objects."),
                        Intl.intl("Cannot Delete"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            
            final Set<IPyroObject> toFindDeps = new LinkedIdentityHashSet(Hierarchy.flatten(toDelete, IPyroObject.class));
            // The dependency snapshot is built only when at least one object may be referenced.
            // With none, deps stays null and no replacements are sought.
            final DepSnapshot deps = toFindDeps.stream()
                    .filter(obj -> TVEntryPoints.ep(obj).mayBeReferenced(srcContainer, obj))
                    .findFirst()
                    .map(obj -> srcContainer.getDependencies())
                    .orElse(null);
            
            final Set<IPyroObject> incidentalDeletes = new IdentityHashSet();
            // Prompts for replacements of referenced objects. A null result means the user
            // cancelled, so nothing is deleted.
            final Map<IPyroObject, IPyroObject> replacements = 
                    getReplacementsFor(srcContainer, deps, toFindDeps, incidentalDeletes);
            if (replacements == null)
                return null;
            
            final Set<IPyroObject> finalDeleteSet = new LinkedIdentityHashSet();
            // Objects removed as a consequence of dropping a strong reference are deleted along
            // with the selection.
            finalDeleteSet.addAll(toDelete);
            finalDeleteSet.addAll(incidentalDeletes);
            
            return undo -> {
                for (final Map.Entry<IPyroObject, IPyroObject> repl : replacements.entrySet())
                {
                    assert (deps != null);
                    // Dependents are read from the snapshot taken before deletion.
                    final Set<Dependency> dependents = deps.getDependents(repl.getKey());
                    for (final Dependency dep : dependents)
                    {
                    	// replaceRef from a deletee would be invalid.
                        if (dep.source instanceof IPyroObject && toFindDeps.contains((IPyroObject)dep.source))
                            continue;
                        
                        DependencyTasks.replaceRef(undo, deps, dep.source, repl.getKey(), repl.getValue());
                    }
                }
                
                // Deleted objects leave the selection first, while they still get its events.
                final Collection<IPyroObject> gone = Hierarchy.flatten(finalDeleteSet, IPyroObject.class);
                SelectTask.select(undo, srcContainer, List.copyOf(srcContainer.getSelectionModel().getSelected(o -> !gone.contains(o))));
                Tasks.taskDelete(undo, finalDeleteSet);
            };
        }
        finally
        {
            // Ends the wait cursor when the operation has been built or abandoned; the returned
            // operation itself runs later.
            EltaBex.getApp().endWaitCursor();
        }
    }
    
    // Chooses, for each referenced object being deleted, a replacement or null, meaning its
    // references are removed. It runs in rounds because removing strong references can pull
    // further objects into the delete, and it returns null when the user cancels or an object
    // cannot be deleted.
    public static Map<IPyroObject, IPyroObject> getReplacementsFor(final PyroMod srcContainer, DepSnapshot deps, Set<IPyroObject> objects, Collection<IPyroObject> collectedIncidental)
    {
        // No objects or no dependency snapshot: no replacements are needed.
        if (objects.isEmpty() || deps == null)
            return Collections.emptyMap();
        
        // allDelObjs is the caller's set, not a copy. Incidental deletes are added to it each
        // round, so the caller sees them as well, and prepareDeleteTask's reference replacement
        // also skips them.
        final Set<IPyroObject> allDelObjs = objects;
        final Set<IPyroObject> replacementMemory = new LinkedIdentityHashSet();
        final Map<IPyroObject, IPyroObject> replacements = new LinkedIdentityHashMap();
        
        // Each round handles the previous round's incidental deletes, until a round produces none.
        while (!objects.isEmpty())
        {
            final Set<IPyroObject> incidentalDeletes = new LinkedIdentityHashSet();
            
            for (final IPyroObject objToReplace : objects)
            {
                final Set<Dependency> dependents = deps.getDependents(objToReplace);
                if (dependents.isEmpty())
                    continue;
                
                final Collection<IDirectDependent> depObjs = dependents.stream().map(dep -> dep.source).collect(Collectors.toSet());
                // Skipped when every dependent is itself being deleted.
                if (allDelObjs.containsAll(depObjs))
                    continue;
                
                final IPyroObject root = Hierarchy.getCategoryRoot(objToReplace);
                assert (root != null);
                
                // Candidates come from the object's category root; surfaces that can be defaults
                // are narrowed to the manager's default options.
                Set<IPyroObject> availableReplacements = new LinkedIdentityHashSet(Hierarchy.flattenComposites(Arrays.asList(root)));
                if (root instanceof SurfaceManager && ((Surface)objToReplace).isValidDefault()) {
                    availableReplacements = ((SurfaceManager)root).getDefaultSurfaceOptions(availableReplacements);
                }
                
                // null stands for removing the reference.
                availableReplacements.add(null);
                // An object that is itself being deleted, in this round or an earlier one, cannot
                // stand in for another.
                availableReplacements.removeAll(allDelObjs);
                
                for (Dependency dep : dependents)
                {
                    // A required link rules out removal, and each dependent may prune candidates
                    // it cannot accept.
                    if (dep.link == DLink.REQUIRED)
                        availableReplacements.remove(null);

                    dep.source.removeInvalidReplacements(objToReplace, availableReplacements);
                }
                
                // With no candidate left, the object cannot be deleted: a message is shown and the
                // whole delete is abandoned.
                if (availableReplacements.isEmpty())
                {
                    JOptionPane.showMessageDialog(EltaBex.getApp().getMainFrame(),
                            String.format(Intl.intl("Cannot delete %s.  It is currently in use."), Util.getName(objToReplace)),
                            Intl.intl("Delete Error"),
                            JOptionPane.WARNING_MESSAGE);
                    return null;
                }
                
                final String typeDesc = TVEntryPoints.ep(objToReplace).getCategoryName(objToReplace);
                
                
                IPyroObject replacement = null;
                
                // A remembered choice that is still available is reused without asking. Stream
                // findFirst cannot return a null element, so each candidate is wrapped in
                // Nullable, which lets a remembered null be reused.
                final Optional<Nullable<IPyroObject>> remembered = replacementMemory.stream()
                        .filter(availableReplacements::contains)
                        .map(Nullable::of).findFirst();
                
                if (remembered.isPresent())
                {
                    replacement = remembered.get().val;
                }
                else if (availableReplacements.size() == 1)
                {
                    // If this is the only replacement, don't even give
                    // a choice.  Just replace by it but with a
                    // confirmation message.
                    replacement = availableReplacements.iterator().next();
                    
                    // A single candidate is used without a choice, but only after a yes/no
                    // confirmation; any answer other than yes abandons the delete.
                    final String message = (replacement == null) ? 
                            String.format(Intl.intl("%s references will be removed.  Would you like to continue?"), Util.getName(objToReplace)) :
                            String.format(Intl.intl("References to %s will be replaced with %s.  Would you like to continue?"), Util.getName(objToReplace), Util.getName(replacement));
                                
                    final int choice = JOptionPane.showConfirmDialog(EltaBex.getApp().getMainFrame(),
                            message,
                            String.format(Intl.intl("%s Replacement"), typeDesc),
                            JOptionPane.YES_NO_OPTION);
                        
                    if (choice != JOptionPane.YES_OPTION)
                        return null;
                }
                else
                {
                    final ReplaceDlg<IPyroObject> dlg = new ReplaceDlg<>(typeDesc, objToReplace, availableReplacements);
                    
                    if (dlg.doModal() != guiDialog.OK)
                        return null;
                    
                    replacement = dlg.getReplacer();
                    
                    // Remember adds the choice to the memory consulted for the remaining objects
                    // in this call.
                    if (dlg.getRemember()) {
                        replacementMemory.add(replacement);
                    }
                }
                    
                replacements.put(objToReplace, replacement);
                // When references are removed, strongly linked dependents that are not already
                // being deleted and may be deleted become incidental deletes for the next round.
                // Example: removing a surface with no replacement can delete an object strongly
                // tied to it, whose own dependents are then checked.
                if (replacement == null)
                {
                    for (final Dependency dep : dependents)
                        if (dep.link == DLink.STRONG)
                            if (dep.source instanceof IPyroObject && !allDelObjs.contains((IPyroObject)dep.source))
                                if (Util.canDelete(srcContainer, dep.source))
                                    incidentalDeletes.add((IPyroObject)dep.source);
                }
            }
            
            allDelObjs.addAll(incidentalDeletes);
            objects = incidentalDeletes;
            
            collectedIncidental.addAll(incidentalDeletes);
        }
        
        return replacements;
    }
	
	// Makes every geometry source visible again in one undoable step; full updates always enable
	// it.
	private static class ShowAllNodesAction extends guiAction {

		private static final long serialVersionUID = 7710554227825807626L;

		public ShowAllNodesAction() {
			super(Intl.intl("Show All"));
			putValue(ACCELERATOR_KEY, Accelerators.SHOW_ALL);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
            final Task task = ()->{
                try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(getName())) {
                    ShowAllGeomTask.showAllGeom(undo, mediator);
                }
            };
            mediator.getTaskManager().exec(task);
		}
	}
	
	// Makes the flattened selected geometry sources visible in one undoable step.
	private static class ShowNodeAction extends guiAction {

		private static final long serialVersionUID = -5077749889862006752L;

		public ShowNodeAction() {
			super(Intl.intl("Show"));
			putValue(ACCELERATOR_KEY, Accelerators.SHOW);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
		      final Task task = ()->{
		            try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(getName())) {
		                ShowSomeGeomTask.taskSetVisibility(undo, mediator, mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class), true);
		            }
		      };
		      mediator.getTaskManager().exec(task);
		}
	}
	
	// Adds a floor whose elevation and height fit the bounds of the selected geometry.
	private static class AddFloorFromGeomAction extends ComponentSensitiveAction {

		private static final long serialVersionUID = 7757685971048096646L;
		private static final ImageIcon ICON    = createIcon("eltabex/icons/managefloors16_2.gif");
		
		public AddFloorFromGeomAction() {
			super(Intl.intl("Add Floor to Fit Objects"), ICON);
			putValue(SHORT_DESCRIPTION, Intl.intl("Add Floor to Fit Objects"));
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();

			final Collection<IPyroGeomSrc> obsts = mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class);
			if (obsts.isEmpty())
				return;
			
			// Example: selected objects spanning z from 3.0 to 6.5 give a floor at elevation 3.0
			// with height 3.5, both in the model's length unit.
			final AABox bounds = eltabex.util.GeomUtil.getBounds(obsts);
			// Invalid or infinite bounds do nothing, without any message.
			if (!bounds.isValid() || bounds.isInfinite())
				return;
			
			final Floor newFloor = new Floor(
					mediator.getNames(Floor.class).generateName(),
					new UnitDouble(bounds.getMinZ(), Geometry.LU),
					new UnitDouble(0.0, SI.METER),
					new UnitDouble(bounds.getHeight(), Geometry.LU),
					null,
					Floor.DEFAULT_COLOR);
			
			final Task task = ()->{
	            try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("New Floor"))) {
	                AddTask.add(undo, mediator.getFloorManager(), newFloor);
	            }
			};
			mediator.getTaskManager().exec(task);
		}
	}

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
            // Works only on the enabled selected meshes, found by flattening the selection.
            PyroMod mediator = EltaBex.getApp().getMediator();

            Collection<? extends Grid> grids = mediator.getSelectionModel()
                .flattenSel(Grid.class, new EnabledFilter());
            if (grids.isEmpty()) {
                return;
            }

            // The predefined OPEN surface is required. The assert reports its absence when
            // assertions are on; otherwise the check after it returns quietly.
            Surface s = mediator.getSurfaceMgr().get(PredefSurf.OPEN);
            assert s != null;
            if (s == null) {
                return;
            }

            // Boundary information comes from all enabled meshes in the model, not only the
            // selected ones, with an empty extra list; only its faces map is used.
            Map<Grid, GridMergeUtil.BoundaryInfo> gridBoundaries =
                GridMergeUtil.mergeGrids(
                    mediator.getGridManager().flatten(Grid.class,
                        new EnabledFilter()),
                    Collections.emptyList()).faces;

            // Vents are built for the selected meshes against that boundary information, using the
            // OPEN surface and passing every grid face.
            List<Pair<Grid, List<Vent>>> gridVents =
                GridUtil.constructVents(
                    grids, gridBoundaries, s, GridUtil.GridFace.values());
            if (gridVents.isEmpty()) {
                return;
            }

            // The new vents are also gathered into one list so they can be selected after
            // insertion.
            final List<Vent> newVents = new ArrayList<Vent>();
            for (Pair<Grid, List<Vent>> pair : gridVents) {
                newVents.addAll(pair.v2);
            }

            Task task = () -> {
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
            // Changes are saved only after OK, by the dialog, inside one undo session run as a
            // task.
            JFrame mainFrame = Application.getApp().getMainFrame();
            PyroMod model = EltaBex.getApp().getMediator();
            final BoundariesDlg bndfDlg = new BoundariesDlg(mainFrame, model);
            if (bndfDlg.doModal() == guiDialog.OK) {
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
                // The dialog size comes from saved preference keys; the HVAC output dialog below
                // reuses the same keys.
                final Plot3dDlg pl3DDialog = new Plot3dDlg(
                                mainFrame,
                                intl("Plot3D Data"),
                                model.getPlot3d(), 5,
                                PyroPrefs.LastPl3dDlgSizeX, PyroPrefs.LastPl3dDlgSizeY
                );
                if (pl3DDialog.doModal() == guiDialog.OK) {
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
                if (hvacOutputDlg.doModal() == guiDialog.OK) {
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
            // Unlike the other output dialogs here, its result is not checked and this action runs
            // no task.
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
            // An empty list opens the 3D slice dialog with nothing preselected; doEditSelectedNode
            // passes the selected volume slices instead.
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

        // The first HVAC object given, if any, is preselected; an empty collection opens the
        // manager with none.
        IHvacObject init = !hvacs.isEmpty() ? hvacs.iterator().next() : null;
        dlg.init(pyMod.getHvacList(), init);
        dlg.doModal();

    //}}}
    }

    private static void doEditSectionBoxes(Collection<? extends SectionBox> boxes) {
    //{{{ Implementation
        EltaBex pySim = (EltaBex) Application.getApp();
        PyroMod pyMod = pySim.getMediator();

        // Section box edits are saved to the same boxes that opened the dialog, inside one undo
        // session.
        final SectionBoxDlg dlg = new SectionBoxDlg(
            pySim.getMainFrame(), boxes);

        if (dlg.doModal() == guiDialog.OK) {
            Task task = () -> {
                try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(intl("Edit Section Box"))) {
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
        // defSel may be null, which opens the dialog without a preselected particle.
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

            // The dialog works in the current unit system's length unit, and saving goes through
            // an undo session.
            final Unit uLen = pySim.getUnitSystem().getLengthUnit();

            final ProfListDlg dlg = new ProfListDlg(frm, uLen);
            dlg.init(profList);
            if (dlg.doModal() == guiDialog.OK) {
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
        return fdsFile == null ? null : fdsFile.getParentFile();
    }

  
    /**
    * Get abstraction representings the .fds file for the app.
    * @return A File object representing the .fds file for the app, or null if it
    *   could not be found.
    */
    public static File getFDSFile(EltaBex app) {
        // Prefers the path recorded for the last FDS run. Otherwise it derives the default input
        // file from the saved model file, and it returns null for an unsaved model with no
        // recorded run.
        PyroMod pyMod = app.getMediator();
        FDSRun lastRun = pyMod.getLastFDSRun();
        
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
            return null;
        }
        // The returned array is indexed by FdsIoUtil constants, such as FDSFILE_HRR and
        // FDSFILE_DEVC used by the actions below.
        return FdsIoUtil.getFDSFiles(fdsFile);
    }
    
    
    /**
    * Return the default location of the results folder, given the EltaBex file.
    */
    private static File getDefaultResultsDir(PyroMod pyMod, File eltabexFile) {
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
            // Registers itself as an event observer with the current mediator during construction,
            // so the application and its mediator must exist before these static actions are
            // created.
            super(name, icon);
            putValue(SHORT_DESCRIPTION, getName());
        
            EltaBex.getApp().getMediator().getEvents().addObserver(this);
        
            // Enabled exactly when the subclass finds a results file that exists on disk.
            setEnabledUpdator(() -> {
                File resultsFile = getResultsFile(EltaBex.getApp());
                return resultsFile != null && resultsFile.exists();
            });
        
            // Poll periodically so the enabled state follows the results file.
            ActionListener updator = e -> updateEnabled();
            // A Swing timer re-checks every 2000 ms on the event thread, so the state follows
            // files that appear or disappear on disk; coalescing folds queued ticks into one.
            // These actions are static singletons, so the timer runs for the rest of the
            // application's life.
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
            // The file is checked again at click time. A missing file gives a warning naming the
            // expected path, or a generic message when no path could be determined.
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
            // A filename change moves where results are expected, so the state is refreshed at
            // once instead of waiting for the timer.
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
                // Takes the results file from the FDS file array entry named by this FdsIoUtil
                // constant, or returns null when no FDS file is known.
                return fdsFiles[FdsIoUtil.FDSFILE_SMOKEVIEW];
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
            // The results application is launched on a new thread, off the event thread.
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
            // The chooser starts at that FDS file entry when it is known, otherwise at the last
            // open directory from preferences.
            File defFile = (fdsFiles == null) ? null : fdsFiles[FdsIoUtil.FDSFILE_SMOKEVIEW];
            
            guiJFXFileChooser chooser = new guiJFXFileChooser(
                (defFile != null) ? defFile.getName() : null,
                (defFile != null) ? defFile.getAbsolutePath() : (String) PyroPrefs.get(PyroPrefs.OPEN_DIR_PREF),
                null, true, true, false, d_filters);
        
            // The chosen file is stored in the volatile field before the thread starts, and run
            // reads it once into a local.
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
        // True only for an existing directory with at least one entry.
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
            // A missing results folder gives a warning instead of an attempt to open it.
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
                // Opened through the platform desktop. Any Throwable, including an unsupported
                // desktop operation, is shown and logged.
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
            app.beginWaitCursor();
            try {
                // A cancelled archive just returns; the wait cursor is ended in finally either
                // way.
                archiveResults(Actions.getResultsDir(app));
            } catch (CancelledException e1) {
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

        // The dialog is prefilled with a name that does not collide with an existing archive next
        // to the model file.
        ArchiveResultsDlg dlg = new ArchiveResultsDlg(app.getActiveFrame());
        String suggestedName = suggestArchiveName(
            app.getMediator(),
            app.getFilename()
        );

        dlg.setName(suggestedName);

        if (dlg.doModal() != guiDialog.OK) {
            throw new CancelledException();
        }

        String name = dlg.getName();
        ResultsArchive.IMethod method = dlg.getMethod();
        boolean keepCurrentResults = dlg.getRetainCurrentResults();
        Object options = dlg.getOptions();

        // Archives are written next to the model file. A record with the name, the method and the
        // current time is added to the model's archive list only after archiving succeeds.
        try {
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
            // An I/O failure is shown and then reported to the caller as a cancellation.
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

	@SuppressWarnings("unused")
	private static String suggestArchiveName(PyroMod pyMod, String psmFile) {
		// The CHID is derived from the model file name and the default scenario name. Calendar
		// months start at zero, so one is added, and %02d pads month and day to two digits, e.g. 7
		// becomes 07.
		String chid = FDSRenderer.getChidUtf8(new File(psmFile).getName(), FDSRenderer.getDefaultScenarioNameForChid(pyMod.getScenarios()));
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		String baseName = String.format("%s_results_%d_%02d_%02d", chid, year, month + 1, day);
		String suggestedName = baseName;
		File file = new File(psmFile);
		File dir = file.getParentFile();
		// Suffixes _1, _2 and so on are tried until no archive method reports an existing archive
		// of that name in the model's folder.
		for (int id = 1; archiveNameExists(dir, suggestedName);) {
			suggestedName = baseName + "_" + (id++);
		}
		return suggestedName;
	}

	private static boolean archiveNameExists(File dir, String name) {
		// A name counts as taken if any archive method finds an archive of that name.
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

		/**
		 * An unsaved model has no folder, so no archives are listed.
		 */
		private List<ResultsArchive.Record> getActiveRecords() {
			String filename = EltaBex.getApp().getFilename();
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

			// When the current results folder does not exist, the default location next to the
			// model file is proposed instead.
			File outputDir = Actions.getResultsDir(app);
			if (!outputDir.exists()) {
				outputDir = Actions.getDefaultResultsDir(EltaBex.getApp().getMediator(),
						new File(EltaBex.getApp().getFilename()));
			}

			RestoreResultsDlg dlg = new RestoreResultsDlg(EltaBex.getApp().getActiveFrame());
			dlg.setDefaultDestination(outputDir);
			dlg.load(recs);

			if (dlg.doModal() != guiDialog.OK) return;

			outputDir = dlg.getDestinationDir();
			File workingDir = new File(EltaBex.getApp().getFilename()).getParentFile();
			boolean retain = dlg.getRetainArchive();

			ResultsArchive.Record rec = dlg.getSelectedRecord();

			// The archive is restored into a temporary folder first. Only after that succeeds are
			// the old results deleted and the restored files moved in.
			File tempOutputDir = getTempResultsDir(outputDir);

			/*
			 * We restore the archive to a temporary location, then delete the old
			 * results, and finally move the restored files into the output directory.
			 */
			try {
				rec.method.restore(workingDir, rec.name, tempOutputDir, retain);

				/* Delete the contents of the output directory, except the temp directory */
				for (File child : IOUtil.listFiles(outputDir)) {
					// The temporary folder lives inside outputDir, so it is skipped while the old
					// contents are cleared.
					if (child.getName().equals(tempOutputDir.getName())) continue;
					IOUtil.delete(child);
				}

				/* Move temp files to their new, non-hidden location. */
				for (File child : IOUtil.listFiles(tempOutputDir)) {
					File newName = new File(outputDir, child.getName());
					// renameTo reports failure by returning false, which becomes an IOException
					// naming both folders.
					if (!child.renameTo(newName)) {
						String msg = String.format(Intl.intl("Cannot rename %1$s to %2$s."),
								tempOutputDir.getAbsolutePath(), outputDir.getAbsolutePath());
						throw new IOException(msg);
					}
				}

				/* The temp directory should now be empty, so delete it. */
				IOUtil.delete(tempOutputDir);
			} catch (IOException exc) {
				// On any I/O failure the message is shown and the temporary folder removed if it
				// exists; files already deleted or moved by then stay as they are.
				showRestoreIOException(exc);
				try {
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

		/**
		 * Builds a folder inside the results folder, named with a tilde before the folder's own
		 * name, and adds _1, _2 and so on while that name exists. Example: for results folder run1
		 * it tries run1/~run1, then run1/~run1_1.
		 */
		private static File getTempResultsDir(File actualResultsDir) {
			File result;
			File parent = actualResultsDir;
			String actualResultsName = actualResultsDir.getName();

			result = new File(parent, "~" + actualResultsName);
			for (int ix = 1; result.exists(); ix++) {
				result = new File(parent, "~" + actualResultsName + "_" + ix);
			}

			return result;
		}
	}

	// Runs on a new thread. The start and stop times are set to zero only while a temporary FDS
	// file is written, and restored before the preview starts.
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

			// Updates are paused around the temporary edits; both the failure path and the normal
			// path restore the times and resume updates.
			pyMod.pauseUpdates(false);
			UnitDouble startTime = pyMod.getSimParams().getTime().getStartTime();
			pyMod.getSimParams().getTime().setStartTime(new UnitDouble(0.0, SI.SECOND));
			UnitDouble stopTime = pyMod.getSimParams().getTime().getStopTime();
			pyMod.getSimParams().getTime().setStopTime(new UnitDouble(0.0, SI.SECOND));

			File tempFile = null;
			try {
				// createTempFile places the file in the system temporary directory, with a
				// generated name between the given prefix and suffix.
				tempFile = File.createTempFile("eltabex", ".data");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(Application.getApp().getMainFrame(), Intl.intl("An error occurred trying to create a temporary file."),
						Intl.intl("Temporary File Error"), JOptionPane.ERROR_MESSAGE);
				pyMod.getSimParams().getTime().setStartTime(startTime);
				pyMod.getSimParams().getTime().setStopTime(stopTime);
				pyMod.resumeUpdates();
				return;
			}

			boolean written = app.writeFDSFile(tempFile, false, FDSRenderer.RENDER_ORIGIN.DEFAULT);

			pyMod.getSimParams().getTime().setStartTime(startTime);
			pyMod.getSimParams().getTime().setStopTime(stopTime);
			pyMod.resumeUpdates();

			if (written) {
				FDSRunMonitor runner = new FDSRunMonitor(Intl.intl("Preview") + " - " + tempFile.getName(), tempFile.getAbsolutePath());
				runner.previewResults(pyMod.getSimParams().getOpenMp());
			}
		}
	}

	private static class TimeHistoryResultsAction extends ViewResultsAction {
		private static final long serialVersionUID = 3455292903861794750L;
		private final int d_fileIx;

		public TimeHistoryResultsAction(String name, Icon icon, int fileIx) {
			// The chart icon gets the smaller icon overlaid at its bottom-right corner.
			super(name, new DecoratedIcon(
					PyroGuiUtil.loadEltaBexIcon("results2D16.gif"),
					icon,
					DecoratedIcon.BOTTOM_RIGHT));
			d_fileIx = fileIx;
		}

		@Override
		protected File getResultsFile(EltaBex app) {
			File[] files = Actions.getFDSFiles(app);
			// d_fileIx selects which file of the FDS file array is plotted.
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
				// Any failure while reading or plotting the CSV is reported with the file's name.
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
			// The chooser starts at the FDSFILE_HRR file when it is known, else at the last open
			// directory; the folder the user picks becomes the new default.
			File defFile = fdsFiles == null ? null : fdsFiles[FdsIoUtil.FDSFILE_HRR];

			guiJFXFileChooser chooser = new guiJFXFileChooser(
					defFile != null ? defFile.getName() : null,
					defFile != null ? defFile.getAbsolutePath() : (String) PyroPrefs.get(PyroPrefs.OPEN_DIR_PREF),
					null, false, false, false, new FileChooser.ExtensionFilter[] { FileFilters.EXT_FILTER_CSV });

			File f = chooser.showOpenDialog();
			if (f == null) return;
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

		/**
		 * Keeps generic geometry sources whose geometry reports a non-zero count for primitive
		 * kind 2 and exactly the same count for kind 7.
		 */
		private Collection<GenericGeomSrc> getObjects() {
			return EltaBex.getApp().getMediator().getSelectionModel().flattenSel(GenericGeomSrc.class, new Predicate<GenericGeomSrc>() {
				@Override
				public boolean test(GenericGeomSrc o) {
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
			if (dlg.doModal() != guiDialog.OK) return;

			PyroMod domain = EltaBex.getApp().getMediator();

			// Thickness and height are taken in meters, with center alignment and the model's
			// default surface for every wall.
			double thickness = dlg.getWallThickness().get(SI.METER);
			double height = dlg.getWallHeight().get(SI.METER);
			WallGeom.Alignment alignment = WallGeom.Alignment.CENTER;
			Surface[] surf = { domain.getDefaultSurface() };

			List<GenericGeomSrc> removeObjs = new ArrayList<>(lobjs.size());
			List<Obstruction> newObjs = new ArrayList<>(lobjs.size());

			for (GenericGeomSrc lobj : lobjs) {
				IGeomNode geom = lobj.getGeom();
				IPropsSrc oldProps = lobj.getDisplayProps();
				// The flattened geometry is exploded into curves; curve m takes its color from
				// display property entry m.
				List<ICurve> curves = thunderheadeng.geometry.objs.GeomUtil.explode(geom.flatten().getLocalGeom(),
						new Class[] { ICurve.class });

				List<WallGeom> wallGeoms = new ArrayList<>(curves.size());
				List<Color> newColors = new ArrayList<>();

				for (int m = 0; m < curves.size(); ++m) {
					IPrimProps pprops = oldProps.get(m);
					ICurve curve = curves.get(m);
					WallGeom wgeom = new WallGeom(curve, alignment, thickness, height, 0);

					wallGeoms.add(wgeom);
					// Each wall repeats its curve's color once for every kind-7 primitive it has,
					// so the color list follows the walls' primitives in order.
					for (int i = 0; i < wgeom.getNumPrims(7); ++i) {
						newColors.add(pprops.getColor());
					}
				}

				// All walls from one source form one grouped obstruction that keeps the source's
				// name.
				geom = GeomNodeUtil.newNode(thunderheadeng.geometry.objs.GeomUtil.group(wallGeoms));
				Obstruction obst = new Obstruction(lobj.getName(), geom, surf);
				obst.setColors(GeomUtil.optimize(theUtil.toArray(newColors, Color.class)));

				removeObjs.add(lobj);
				newObjs.add(obst);
			}

			Task task = () -> {
				try (UndoFramework.UndoSession undo = domain.undoStack().begin(Intl.intl("Convert Lines to Walls"))) {
					// The sources are replaced by the new obstructions, which are then selected,
					// in one undo session.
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
			// Acts only when exactly one reaction is selected.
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
			// Acts only when exactly one species is selected.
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
					// Passing null clears the background species.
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

			// Acts only when exactly one surface is selected.
			if (selSurfs.size() != 1) return;
			final Surface selSurf = selSurfs.iterator().next();

			Task task = () -> {
				try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(Intl.intl("Set Default Surface"))) {
					misc.taskSetSurfDefault(undo, selSurf);
				}
			};
			pyMod.getTaskManager().exec(task);
		}

		/**
		 * Enabled only for a single, exclusive surface that may be a default and is not already
		 * the default; the state is set on the shared instance.
		 */
		public void updateState(PyroMod pyroMod) {
			IFilteredCollection<? extends Surface> surfs = pyroMod.getSelectionModel().getSelected(Surface.class);
			SET_DEFAULT_SURFACE_ACTION.setEnabled(surfs.isExclusive()
					&& surfs.size() == 1
					&& surfs.iterator().next().isValidDefault()
					&& surfs.iterator().next() != pyroMod.getSimParams().getMisc().getSurfDefault());
		}
	}

	// Sets or clears always-write on the selected named objects; subclasses only pick the target
	// value.
	private abstract static class AForceToWriteAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = 5798507937509893201L;

		public AForceToWriteAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			PyroMod mod = app.getMediator();
			app.beginWaitCursor();
			Collection<NamedPyroObject> sel = getSelection(mod);
			// The selection is copied into an array before the task is built, so the task works on
			// a fixed set.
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

		abstract boolean getEnabled();

		/**
		 * Enabled when at least one selected named object would change and is not a predefined
		 * surface, an AFDSObject or a Composite. The action itself passes every selected named
		 * object.
		 */
		public void updateState(PyroMod mod) {
			boolean shouldEnable = false;
			Collection<NamedPyroObject> selObjs = getSelection(mod);

			for (NamedPyroObject obj : selObjs) {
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

    // Selects everything connected to the selected HVAC parts: nodes, the ducts that use them and
    // the vents that nodes are attached to, found by a breadth-first walk.
    private static class SelectHvacNetwork extends ComponentSensitiveAction {
        private static final long serialVersionUID = 6100450032999815574L;

        public SelectHvacNetwork() {
            super(Intl.intl("Select HVAC Network"));
            putValue(guiAction.SHORT_DESCRIPTION,
                    Intl.intl("Select the entire HVAC network containing the selected objects."));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            EltaBex app = EltaBex.getApp();
            PyroMod mod = app.getMediator();
            app.beginWaitCursor();
            Collection<IPyroObject> sel = getSelection(app.getMediator());
            // Reverse links are indexed first: each node maps to the ducts that reference it, and
            // each vent to the vent nodes attached to it.
            Map<IPyroObject, Collection<IPyroObject>> implicitLinks = new IdentityHashMap<>();
            Function<IPyroObject, Collection<IPyroObject>> listMaker = (node) -> new ArrayList<>();
            for (HvacDuct duct : mod.getObstructions().flatten(HvacDuct.class)) {
                for (HvacNode node : duct.getNodes()) {
                    if (node != null) {
                        Collection<IPyroObject> ducts = implicitLinks.computeIfAbsent(node, listMaker);
                        ducts.add(duct);
                    }
                }
            }
            for (HvacNode node : mod.getObstructions().flatten(HvacNode.class)) {
                if (node.getNodeType() == HvacNode.NodeType.VENT && node.getVent() != null) {
                    Collection<IPyroObject> nodes = implicitLinks.computeIfAbsent(node.getVent(), listMaker);
                    nodes.add(node);
                }
            }
            List<IPyroObject> result = new ArrayList<>();
            // The walk starts from the selection, which is itself part of the result, and closed
            // prevents revisiting objects, by identity.
            Deque<IPyroObject> open = new ArrayDeque<>(sel);
            Set<IPyroObject> closed = new IdentityHashSet(sel);
            while (!open.isEmpty()) {
                IPyroObject comp = open.removeFirst();
                result.add(comp);
                for (IPyroObject obj : implicitLinks.getOrDefault(comp, Collections.emptyList())) {
                    if (closed.add(obj)) {
                        open.addLast(obj);
                    }
                }
                // Forward links are followed directly: a vent node leads to its vent and a duct to
                // its nodes. Example: starting from one HVAC vent gives its nodes, their ducts,
                // the ducts' other nodes and those nodes' vents.
                if (comp instanceof HvacNode node) {
                    if (node.getNodeType() == HvacNode.NodeType.VENT) {
                        Vent vent = node.getVent();
                        if (vent != null && closed.add(vent)) {
                            open.addLast(vent);
                        }
                    }
                } else if (comp instanceof HvacDuct duct) {
                    for (HvacNode node1 : duct.getNodes()) {
                        if (node1 != null && closed.add(node1)) {
                            open.addLast(node1);
                        }
                    }
                }
            }
            mod.getTaskManager().exec(() -> {
                try (UndoFramework.UndoSession undo = mod.undoStack().begin(Intl.intl("Select HVAC Network"))) {
                    SelectTask.select(undo, mod, result);
                }
            });
            app.endWaitCursor();
            // The count shown includes the starting objects.
            String msg = result.isEmpty() ? Intl.intl("No objects selected")
                    : String.format(Intl.intl("%d objects selected"), result.size());
            JOptionPane.showMessageDialog(app.getActiveFrame(), msg);
        }

        public void updateState(PyroMod mod) {
            boolean enabled = !getSelection(mod).isEmpty();
            setEnabled(enabled);
        }

        private Collection<IPyroObject> getSelection(PyroMod mod) {
            // The walk starts from HVAC geometry components and from vents whose surface is the
            // predefined HVAC surface.
            return mod.getSelectionModel().flattenSel(IPyroObject.class, (obj) -> obj instanceof IHvacGeomComp
                    || obj instanceof Vent && ((Vent) obj).getSurface().isPredefined(PredefSurf.HVAC));
        }
    }

    private static class EditHvac extends guiAction {
        private static final long serialVersionUID = 7114950057820074299L;

        private static final ImageIcon ICON = PyroGuiUtil.loadEltaBexIcon("hvac_fan16.png");

        public EditHvac() {
            super(Intl.intl("Edit HVAC..."), ICON);
            putValue(SHORT_DESCRIPTION, Intl.intl("Edit an HVAC Component"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doEditHvac(Collections.emptyList());
        }
    }

    // Adds one HVAC node per selected vent, converting the vents first if the user agrees.
    private static class AddHvacVentNode extends ComponentSensitiveAction {
        private static final long serialVersionUID = 3934500793661271882L;

        public AddHvacVentNode() {
            super(Intl.intl("Add HVAC Nodes..."));
            putValue(SHORT_DESCRIPTION, Intl.intl("Add an HVAC vent node"));
        }

        @Override
        public void updateEnabled() {
            PyroMod domain = EltaBex.getApp().getMediator();
            setEnabled(!domain.getSelectionModel().flattenSel(Vent.class).isEmpty());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final PyroMod domain = EltaBex.getApp().getMediator();
            Collection<Vent> vents = domain.getSelectionModel().flattenSel(Vent.class);
            if (vents.isEmpty()) {
                return;
            }
            final List<Consumer<? super UndoFramework.UndoSession>> subTasks = new ArrayList<>();
            // Yes converts the non-HVAC vents, No keeps only the vents that are already HVAC
            // vents, and Cancel stops before anything changes.
            try {
                IActionOp convertOp = uiConvertToHvac(EltaBex.getApp(), domain, vents, () -> {
                    String msg = Intl.intl(
                            "Nodes can only be added for HVAC vents. Would you like to\nconvert all vents in the selection to compatible vents?");
                    int option = JOptionPane.showConfirmDialog(EltaBex.getApp().getActiveFrame(), msg,
                            Intl.intl("Convert to HVAC Vents?"), JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        return true;
                    }
                    if (option == JOptionPane.NO_OPTION) {
                        return false;
                    }
                    throw new CancellationException();
                });
                if (convertOp != null) {
                    subTasks.add(convertOp);
                } else {
                    vents = new ArrayList<>(theUtil.filter(vents, new Predicate<Vent>() {
                        @Override
                        public boolean test(Vent o) {
                            return o.getSurface().isPredefined(PredefSurf.HVAC);
                        }
                    }));
                }
            } catch (CancellationException exc) {
                return;
            }
            List<HvacNode> newNodes = new ArrayList<>(vents.size());
            // Names are generated as one batch, so the new nodes get distinct names.
            List<String> nodeNames = domain.getNames(HvacNode.class).generateNames(vents.size());
            int m = 0;
            for (Vent vent : vents) {
                String name = nodeNames.get(m++);
                HvacNode newNode = new HvacNode(name);
                newNode.setVent(vent);
                newNodes.add(newNode);
            }
            // Nodes go to the vents' common parent when it is a composite, otherwise to the
            // obstructions root; the add renames on conflicts.
            IPyroObject parentObj = Hierarchy.getCommonParent(vents);
            Composite parent = parentObj instanceof Composite ? (Composite) parentObj : domain.getObstructions();
            subTasks.add((UndoFramework.UndoSession undo) -> AddTask.addAutoRename(undo, parent, newNodes));
            // Conversion and node creation run in one undo session, conversion first.
            Task task = () -> {
                try (UndoFramework.UndoSession undo = domain.undoStack().begin(Intl.intl("Add HVAC Vent Nodes"))) {
                    subTasks.forEach((Consumer<? super UndoFramework.UndoSession> tsk) -> tsk.accept(undo));
                }
            };
            domain.getTaskManager().exec(task);
        }
    }

    // Returns an operation that converts the given vents to HVAC vents, or null when no conversion
    // is needed or the answer is no; the supplier may throw CancellationException instead.
    private static IActionOp uiConvertToHvac(EltaBex app, PyroMod domain, Collection<? extends Vent> vents,
            final Supplier<Boolean> convertAnswer) {
        // The question is asked only when at least one vent lacks the HVAC surface.
        boolean containsNonHVAC = vents.stream().anyMatch((v) -> !v.getSurface().isPredefined(PredefSurf.HVAC));
        if (containsNonHVAC) {
            boolean convert = convertAnswer.get();
            Surface hvacSurf = domain.getSurfaceMgr().get(PredefSurf.HVAC);
            if (convert) {
                // Each converted vent gets the HVAC surface and null open properties. The change
                // is recorded against a snapshot of the vent's old surface and open properties, so
                // undo restores both.
                VentSurfSnapshot hvacSnapshot = new VentSurfSnapshot(hvacSurf, null);
                return (undo) -> {
                    for (Vent vent : vents) {
                        if (vent.getSurface().isPredefined(PredefSurf.HVAC)) {
                            continue;
                        }
                        Tasks.taskReplaceRef(undo, new VentSurfSnapshot(vent), hvacSnapshot, (val) -> val.apply(vent));
                    }
                };
            }
        }
        return null;
    }

    // A surface and open-properties pair applied to a vent together.
    private static class VentSurfSnapshot {

        private final Surface d_surf;
        private final Vent.OpenProps d_openProps;

        public VentSurfSnapshot(Vent vent) {
            d_surf = vent.getSurface();
            d_openProps = vent.getOpenProps();
        }

        public VentSurfSnapshot(Surface surf, Vent.OpenProps openProps) {
            d_surf = surf;
            d_openProps = openProps;
        }

        public void apply(Vent vent) {
            vent.setSurface(d_surf);
            vent.setOpenProps(d_openProps);
        }
    }

    // Creates two nodes on two selected vents and a duct between them, then opens the editor on
    // the selection.
    private static class ConnectWithHvac extends guiAction {
        private static final long serialVersionUID = -3466016507346646669L;

        public ConnectWithHvac() {
            super(Intl.intl("Connect with HVAC..."));
            putValue(SHORT_DESCRIPTION, Intl.intl("Adds HVAC nodes and connects with an HVAC duct"));
        }

        public Collection<Vent> getObjs(PyroMod mod) {
            return mod.getSelectionModel().getSelected(Vent.class);
        }

        /**
         * Enabled only when the selection is exactly two vents and nothing else.
         */
        public void updateEnabled(PyroMod mod) {
            IFilteredCollection<Vent> vents = mod.getSelectionModel().getSelected(Vent.class);
            boolean enabled = vents.isExclusive() && vents.size() == 2;
            setEnabled(enabled);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod mod = EltaBex.getApp().getMediator();
            List<Vent> vents = new ArrayList<>(getObjs(mod));
            assert vents.size() == 2;
            List<Consumer<? super UndoFramework.UndoSession>> subTasks = new ArrayList<>();
            try {
                // Here the user can only convert or cancel, so non-HVAC vents are always converted
                // when the action goes ahead.
                IActionOp convertOp = uiConvertToHvac(EltaBex.getApp(), mod, vents, () -> {
                    String msg = Intl.intl("The vents in the selection will be converted to compatible HVAC vents.");
                    int option = JOptionPane.showConfirmDialog(EltaBex.getApp().getActiveFrame(), msg,
                            Intl.intl("Convert to HVAC Vents"), JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (option == JOptionPane.OK_OPTION) {
                        return true;
                    }
                    throw new CancellationException();
                });
                if (convertOp != null) {
                    subTasks.add(convertOp);
                }
            } catch (CancellationException exc) {
                return;
            }
            NameGenerator nodeNames = mod.getNames(HvacNode.class);
            List<String> newNodeNames = nodeNames.generateNames(2);
            HvacNode node1 = newNode(newNodeNames.get(0), vents.get(0));
            HvacNode node2 = newNode(newNodeNames.get(1), vents.get(1));
            HvacDuct duct = new HvacDuct(mod.getNames(HvacDuct.class).generateName());
            duct.setNodes(node1, node2);
            IPyroObject parentObj = Hierarchy.getCommonParent(vents);
            Composite parent = parentObj instanceof Composite ? (Composite) parentObj : mod.getObstructions();
            // Both nodes and the duct are added together under the vents' common composite or the
            // obstructions root, and the duct is selected.
            subTasks.add((UndoFramework.UndoSession undo) ->  AddTask.addAutoRename(undo, parent, List.of(node1, node2, duct)));
            subTasks.add((undo) -> SelectTask.select(undo, mod, duct));
            Task task = () -> {
                try (UndoFramework.UndoSession undo = mod.undoStack().begin(Intl.intl("Connect with HVAC"))) {
                    subTasks.forEach((tsk) -> tsk.accept(undo));
                }
            };
            mod.getTaskManager().exec(task);
            // Called right after the task is handed to the task manager, to edit whatever is
            // selected when it runs.
            doEditSelectedNode();
        }

        private static HvacNode newNode(String name, Vent vent) {
            HvacNode node = new HvacNode(name);
            node.setVent(vent);
            return node;
        }

    }

    private static class ModelCheckManagerAction extends guiAction {
        private static final long serialVersionUID = 8074309454032464721L;

        private static final ImageIcon ICON = createIcon("eltabex/icons/clipboard-check.png");

        public ModelCheckManagerAction() {
            super(Intl.intl("Edit Model Checks..."), ICON);
            putValue(SHORT_DESCRIPTION, Intl.intl("Edit Model Checks..."));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doEditModelChecks(null);
        }
    }

    // Undoable change of option bits on a set of obstructions.
    private static class SetObstOptionsTask {

        public final Collection<? extends IObstruction> obsts;
        public final int options;
        public final boolean state;
        private int[] d_prevOptions = null;

        private SetObstOptionsTask(Collection<? extends IObstruction> obsts, int options, boolean state) {
            this.obsts = obsts;
            this.options = options;
            this.state = state;
        }

        /**
         * Saves each obstruction's full option set before changing the requested bits, with
         * updates paused for the whole batch.
         */
        private void run() {
            if (obsts.isEmpty()) {
                return;
            }
            PyroMod domain = (PyroMod) obsts.iterator().next().getDomain();
            if (domain != null) {
                domain.pauseUpdates();
            }
            d_prevOptions = new int[obsts.size()];
            int ix = 0;
            for (IObstruction obst : obsts) {
                d_prevOptions[ix++] = obst.getSetOptions();
                obst.setOptions(options, state);
            }
            if (domain != null) {
                domain.resumeUpdates();
            }
        }

        /**
         * Restores from the saved sets in the same iteration order as run, so the collection must
         * keep its order between the two.
         */
        private void undo() {
            if (obsts.isEmpty()) {
                return;
            }
            PyroMod domain = (PyroMod) obsts.iterator().next().getDomain();
            if (domain != null) {
                domain.pauseUpdates();
            }
            int ix = 0;
            for (IObstruction obst : obsts) {
                // clear all option bits, then restore the saved ones
                obst.setOptions(~0, false);
                obst.setOptions(d_prevOptions[ix++], true);
            }
            d_prevOptions = null;
            if (domain != null) {
                domain.resumeUpdates();
            }
        }

        /**
         * Performs the change now and registers run and undo as one undoable operation in the
         * session.
         */
        public static void setObstOptions(UndoFramework.UndoSession undo, Collection<? extends IObstruction> obsts,
                int options, boolean state) {
            SetObstOptionsTask task = new SetObstOptionsTask(obsts, options, state);
            Tasks.taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
        }
    }

    private static class SetObstOptionAction extends guiAction {
        private static final long serialVersionUID = 1L;

        public SetObstOptionAction(String name, int options, boolean state) {
            // The selected obstructions are copied when the action fires and changed in one undo
            // session named after the action.
            super(name, (e) -> {
                PyroMod mod = EltaBex.getApp().getMediator();
                Collection<IObstruction> selObsts = new ArrayList<>(
                        mod.getSelectionModel().flattenSel(IObstruction.class));
                Task task = () -> {
                    try (UndoFramework.UndoSession undo = mod.undoStack().begin(name)) {
                        taskSetObstructionOption(undo, mod, selObsts, options, state);
                    }
                };
                mod.getTaskManager().exec(task);
            });
            // Enabled when any selected obstruction has the option in the opposite state.
            setEnabledUpdator(() -> {
                PyroMod mod = EltaBex.getApp().getMediator();
                Collection<? extends IObstruction> obsts = mod.getSelectionModel().flattenSel(IObstruction.class);
                return obsts.stream().anyMatch((o) -> o.getOptions(options) != state);
            });
        }
    }

    public static void taskSetObstructionOption(UndoFramework.UndoSession undo, PyroMod mod,
            Collection<? extends IObstruction> obsts, int options, boolean state) {
        // option bit 0x80 turns objects into GEOM, which needs their geometry validated first
        if (state && (options & IObstruction.OPT_GEOM) != 0) {
            // Only obstructions not yet written as GEOM are validated; those already written as
            // GEOM are left unchanged.
            Collection<IObstruction> modifiedGEOMObsts = theUtil.filter(obsts, (obst) -> !obst.getOptions(IObstruction.OPT_GEOM));
            Collection<GEOMValidation<IObstruction>> validated = validateGEOM(Application.getApp().getActiveFrame(),
                    modifiedGEOMObsts);
            // A null result means the user cancelled, so nothing changes. Otherwise the option is
            // set on the accepted obstructions, and geometry is replaced where validation produced
            // new geometry.
            if (validated != null && !validated.isEmpty()) {
                SetObstOptionsTask.setObstOptions(undo, theUtil.map(validated, (entry) -> entry.obst), options, state);
                for (GEOMValidation<IObstruction> gval : validated) {
                    if (gval.newGeom != gval.obst.getGeom()) {
                        SetObstGeomTask.setObstGeom(undo, gval.obst, gval.newGeom, gval.newSurfaces, gval.newColors);
                    }
                }
            }
        } else {
            // Clearing the option, or setting any other option, needs no validation.
            SetObstOptionsTask.setObstOptions(undo, obsts, options, state);
        }
    }

    // Options dialog for GEOM validation. Each mode is an integer kept as the combo value, and
    // save combines it with the check boxes into one options word.
    private static class ValidateGEOMDlg extends guiDialog {
        private static final long serialVersionUID = 1L;

        private final guiComboBox<Integer> d_mode;
        private final guiCheckBox d_removeInternalFaces;
        private final guiCheckBox d_removeVestigialFaces;
        private final guiCheckBox d_keepIsectResult;

        public ValidateGEOMDlg(Window parent) {
            super(parent, Intl.intl("Convert to GEOM"), OK | CANCEL);
            // The combo pairs each integer value with a label and an HTML tooltip; the integer is
            // what load selects and what save reads.
            d_mode = guiUtil.newCombo(1, Intl.intl("Quick"),
                    "<html>"
                            + Intl.intl(
                                    "Performs a basic test to see if the object appears manifold, but does<br>not check for self-intersection or attempt to clean the object. This<br>option is the fastest and ensures the object's geometry will not change,<br>but it also cannot fix errors in the object's geometry."),
                    3,
                    Intl.intl("Clean if non-manifold"),
                    "<html>"
                            + Intl.intl(
                                    "Checks if the object appears to be manifold, and if not, performs an object cleanup.<br>This option will only change the object's geometry if necessary, but it might not<br>correct the geometry of objects that self-intersect."),
                    2,
                    Intl.intl("Force cleanup"),
                    "<html>"
                            + Intl.intl(
                                    "Forces the object to be cleaned if possible. This option will likely change the geometry<br>of the object, but it will ensure the object does not self-intersect."));
            d_removeInternalFaces = new guiCheckBox(Intl.intl("Remove internal faces"));
            d_removeInternalFaces.setToolTipText("<html>" + Intl.intl(
                    "Removes invalid faces that appear to be internal to the object. In certain cases,<br>this option may remove valid portions of the object. Uncheck if this happens."));
            d_removeVestigialFaces = new guiCheckBox(Intl.intl("Remove vestigial non-manifold faces"));
            d_removeVestigialFaces.setToolTipText(
                    "<html>" + Intl.intl("Removes faces that are not connected to others on at least one edge in an attempt<br>to make the object manifold."));
            d_keepIsectResult = new guiCheckBox(Intl.intl("Keep intersection result even if non-manifold."));
            d_keepIsectResult.setToolTipText("<html>" + Intl.intl(
                    "Keeps the intersection result even if it's non-manifold. This can be used for<br>debugging purposes to try to identify invalid portions of the object."));
            guiLabel modeLbl = guiUtil.lbl(Intl.intl("Conversion Mode:"), "<html>"
                    + Intl.intl(
                            "Defines how the geometry of the selected objects will be tested and possibly adjusted<br>to ensure the object is a closed manifold as required by FDS."));
            GridBagHelper gb = new GridBagHelper(getDialogPane());
            gb.addRow(modeLbl, d_mode);
            gb.addTitle(Intl.intl("Geometry Clean-up"));
            gb.indent();
            gb.addRow(d_removeInternalFaces, 0);
            gb.addRow(d_removeVestigialFaces, 0);
            gb.unindent();
            // The keep-intersection check box is shown only when EltaBex.FDS7_DEBUG is set, but
            // its value is always loaded and saved.
            if (EltaBex.FDS7_DEBUG) {
                gb.addRow(d_keepIsectResult, 0);
            }
            gb.finalizeRows();
            d_mode.addItemListener(e -> {
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                // the clean-up options only apply to modes with bit 2 set
                boolean isect = (((Integer) d_mode.getSelectedItem()).intValue() & GeomUtil.GEOMValidateParams.CLEAN) != 0;
                d_removeInternalFaces.setEnabled(isect);
                d_removeVestigialFaces.setEnabled(isect);
                d_keepIsectResult.setEnabled(isect);
            });
        }

        public void load(GeomUtil.GEOMValidateParams params) {
            // The mode is the options word masked with 3; the check boxes come from separate
            // option tests.
            final int modeOpts = 3;
            d_mode.setSelectedItem(params.options & modeOpts);
            d_removeInternalFaces.setSelected(params.test(4));
            d_removeVestigialFaces.setSelected(params.test(GeomUtil.GEOMValidateParams.REMOVE_VESTIGIAL));
            d_keepIsectResult.setSelected(params.test(GeomUtil.GEOMValidateParams.KEEP_FAILED_CLEANUP));
        }

        public GeomUtil.GEOMValidateParams save() {
            int options = 0;
            // save starts from the selected mode value and ORs in one bit for each ticked check
            // box.
            options |= ((Integer) d_mode.getSelectedItem()).intValue();
            if (d_removeInternalFaces.isSelected()) {
                options |= 4;
            }
            if (d_keepIsectResult.isSelected()) {
                options |= GeomUtil.GEOMValidateParams.KEEP_FAILED_CLEANUP;
            }
            if (d_removeVestigialFaces.isSelected()) {
                options |= GeomUtil.GEOMValidateParams.REMOVE_VESTIGIAL;
            }
            return new GeomUtil.GEOMValidateParams(options);
        }
    }

    // Remembered for the rest of the session: the dialog starts from these options, and they are
    // replaced by whatever the user confirms.
    private static GeomUtil.GEOMValidateParams s_geomValidateOptions = new GeomUtil.GEOMValidateParams(47);

	/////////////////////////////////////////////////////////////////////////////////////////

	public static class GEOMValidation<T extends IObstruction>
	{
		/** the object that is being converted */
		public final T obst;

		/** the new GEOM that results from the conversion (null if the conversion is incompatible) */
		public final IGeomNode newGeom;

		/** the corresponding surfaces of the new GEOM (null if the conversion is incompatible) */
		public final Surface[] newSurfaces;

		/** the corresponding colors of the new GEOM (null if the conversion is incompatible) */
		public final Color[] newColors;

		public GEOMValidation(T obst, IGeomNode newGeom, Surface[] newSurfaces, Color[] newColors)
		{
			this.obst = obst;
			this.newGeom = newGeom;
			this.newSurfaces = newSurfaces;
			this.newColors = newColors;
		}
	}

	/**
	 * Validates the obstructions for writing as GEOM, when GEOM validation is enabled in the
	 * preferences. This may prompt the user for validation options and for how to handle
	 * obstructions that fail validation.
	 *
	 * @param parent parent window to use for GUI dialogs
	 * @param obstructions the obstructions to validate
	 * @return the validation result for each obstruction, or null if the user canceled
	 */
	public static <T extends IObstruction> Collection<GEOMValidation<T>> validateGEOM(Window parent, Collection<T> obstructions)
	{
		// With nothing to validate, or validation turned off in preferences, every obstruction is
		// accepted with its current geometry, surfaces and colors.
		if ((obstructions.isEmpty()) || (!PyroPrefs.getBoolean(PyroPrefs.VALIDATE_GEOM)))
		{
			return theUtil.map(obstructions, obst -> new GEOMValidation<>(obst, obst.getGeom()
				, obst.getSurfaces(), obst.getColors()));
		}

		ValidateGEOMDlg dlg = new ValidateGEOMDlg(parent);
		dlg.load(s_geomValidateOptions);
		// Cancelling the options dialog returns null.
		int ret = dlg.doModal();
		if (ret != guiDialog.OK)
		{
			return null;
		}
		s_geomValidateOptions = dlg.save();
		final TaskProgress progress = new TaskProgress();
		// Progress counts one step per obstruction.
		progress.reset(obstructions.size());
		final guiProgressMonitor pmonitor = new guiProgressMonitor(parent, Intl.intl("Validating GEOM objects"), true, progress, 0, true);

		Callable<Collection<GEOMValidation<T>>> getGeoms = () ->
		{
			try
			{
				// Obstructions are validated in parallel; the ordered collect keeps each result at
				// its obstruction's position in the list.
				List<T> obsts = (obstructions instanceof ArrayList) ? (List<T>)obstructions : new ArrayList<>(obstructions);
				List<GEOMValidation<T>> result = obsts.parallelStream().map(obst ->
				{
					Pair<IGeomNode, IntUnaryOperator> conversion = GeomUtil.validateGEOM(s_geomValidateOptions, obst);
					progress.incrementAndCheck();
					// A null conversion marks the obstruction as invalid.
					if (conversion == null) return new GEOMValidation<>(obst, null, null, null);
					
					Surface[] newSurfs = obst.getSurfaces();
					Color[] newColors = obst.getColors();
					// Per-face surfaces and colors are remapped only when validation changed the
					// geometry and either array has more than one entry; a single-entry array
					// applies to every face.
					if ((conversion.v1 != obst.getGeom()) && ((newSurfs.length != 1) || (newColors.length != 1)))
					{
						// remap the per-face surfaces and colors onto the faces of the new geometry
						Surface[] oldSurfs = newSurfs;
						Color[] oldColors = newColors;
						int  numFaces = conversion.v1.getNumPrims(1);
						 newSurfs = new Surface[numFaces];
						 newColors = new Color[numFaces];
						for (int m = 0; m < numFaces; ++m)
						{
							 // Example: if new face m comes from old face 4, it takes surface 4
							 // and color 4, while a one-element color array gives every face the
							 // same color.
							 int fmap = conversion.v2.applyAsInt(m);
							 newSurfs[m] = (oldSurfs.length > 1) ? oldSurfs[fmap] : oldSurfs[0];
							 newColors[m] = (oldColors.length > 1) ? oldColors[fmap] : oldColors[0];
						}

						newSurfs = GeomUtil.optimize(newSurfs);
						newColors = GeomUtil.optimize(newColors);
					}
					return new GEOMValidation<>(obst, conversion.v1, newSurfs, newColors);
				}).collect(Collectors.toList());

				IFilteredCollection<GEOMValidation<T>> filtered = theUtil.filter(
					result, entry -> entry.newGeom != null);
				// When every obstruction passed, the valid results are returned without asking.
				if (filtered.isExclusive()) return filtered;

				// The message differs for one selected obstruction failing, one of several
				// failing, and several failing.
				int invalidCount = obsts.size() - filtered.size();
				String msg;
				if (filtered.isEmpty() && (obsts.size() == 1))
				{
					msg = Intl.intl("The selected obstruction appears to be invalid to write as GEOM.\nDo you want to write it as GEOM anyway? This may lead to FDS errors.");
				}
				else if (invalidCount == 1)
				{
					msg = Intl.intl("One of the selected obstructions appears to be invalid to write as GEOM.\nDo you want to write it as GEOM anyway? This may lead to FDS errors.");
				}
				else
				{
					msg = String.format(Intl.intl("%d of the selected obstructions appear to be invalid to write as GEOM.\nDo you want to write them as GEOM anyway? This may lead to FDS errors."), invalidCount);
				}

				// A one-element array carries the answer out of the lambda; if showing the dialog
				// fails it stays -1, and the switch then returns null.
				int[] opt =new int[]{ -1 };
				try
				{
					EventQueue.invokeAndWait(() ->
					{
						opt[0] = guiUtil.showNegativeConfirmDialog(parent, msg, Intl.intl("GEOM Conversion Failed"), JOptionPane.YES_NO_CANCEL_OPTION);
					});
				}
				catch (Throwable t)
				{
					TeciLogging.log(LOGGER, t);
				}
				int option = opt[0];
				switch (option)
				{
				case JOptionPane.NO_OPTION:
				{
					// keep only the objects that passed validation
					return filtered;
				}

				case JOptionPane.YES_OPTION:
				{
					// keep the original geometry for the objects that failed validation
					return theUtil.map(result, entry ->
					{
						if (entry.newGeom != null) return entry;
						return new GEOMValidation<>(entry.obst, entry.obst.getGeom()
							, entry.obst.getSurfaces(), entry.obst.getColors());
					});
				}

				default: // including canceled and closed
				{
					return null;
				}
				}
			}
			catch (CancellationException expCAE)
			{
				// A CancellationException during validation also returns null.
				return null;
			}
		};

		try
		{
			// An ExecutionException is rethrown unchecked, with its cause.
			return pmonitor.exec(getGeoms);
		}
		catch (ExecutionException exp)
		{
			throw new RuntimeException(exp.getCause());
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////

	/** action that finds objects matching a search string */
	private static class FindObjectsAction extends guiAction
	{
		private static final long serialVersionUID = -6112121873537434014L;

		public FindObjectsAction()
		{
			super(Intl.intl("Find..."));
			putValue(SHORT_DESCRIPTION, Intl.intl("Find objects matching a search string"));
			putValue(ACCELERATOR_KEY, Accelerators.FIND);
		}

		public void actionPerformed(ActionEvent evt)
		{
			EltaBex app = EltaBex.getApp();
			PyroFindDlg find = new PyroFindDlg(app.getActiveFrame(), app.getMediator());
			// The find dialog is modeless, so the model can still be used while it is open.
			find.doModeless();
		}
	}

	/** action that modifies OpenMP environment settings for solving */
	private static class EditOpenMpAction extends guiAction
	{
		private static final long serialVersionUID = 1903040629493204595L;

		public EditOpenMpAction()
		{
			super(Intl.intl("OpenMP Environment..."));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			PyroMod pyMod = EltaBex.getApp().getMediator();
			final SimParams sp = pyMod.getSimParams();

			OpenMpDlg dlg = new OpenMpDlg(EltaBex.getApp().getMainFrame());
			// The dialog starts from the current OpenMP settings and saves back into them inside
			// one undo session.
			dlg.initFrom(sp.getOpenMp());
			if (dlg.doModal() == guiDialog.OK)
			{
				Task tsk = () ->
				{
					try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(Intl.intl("Edit OpenMP Environment")))
					{
						dlg.taskSave(undo, sp.getOpenMp());
					}
				};
				pyMod.getTaskManager().exec(tsk);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////

	public static Action getImportDXFAction()
	{
		// Each getter returns the same shared instance every time, so an enabled state changed
		// through one reference is seen by every menu item and button built from that action.
		return IMPORT_ACTION;
	}

	public static Action getProtectAction()
	{
		return PROTECT_ACTION;
	}

	public static Action getTranslateAction()
	{
		return TRANSLATE_ACTION;
	}

	public static Action getMirrorAction()
	{
		return MIRROR_ACTION;
	}

	public static Action getScaleAction()
	{
		return SCALE_ACTION;
	}

	public static Action getRotateAction()
	{
		return ROTATE_ACTION;
	}

	public static Action getGridAction()
	{
		return GRID_ACTION;
	}
	
	public static Action getSubdivideMeshAction()
	{
		return SPLIT_MESH_ACTION;
	}
	
	public static Action getPartitionMeshAction()
	{
		return PARTITION_MESH_ACTION;
	}
	
	public static Action getRefineMeshAction()
	{
		return REFINE_MESH_ACTION;
	}

	public static Action getMergeMeshAction()
	{
		return MERGE_MESH_ACTION;
	}

	public static Action getApplyMeshRefinementsAction()
	{
		return APPLY_MESH_REFINEMENTS_ACTION;
	}

	public static AddWallAction getAddWallAction()
	{
		return ADD_WALL_ACTION;
	}

	public static AddVentAction getAddVentAction()
	{
		return ADD_VENT_ACTION;
	}

	public static AddSlabAction getAddSlabAction()
	{
		return ADD_SLAB_ACTION;
	}

	public static AAddPartCloudAction getAddPartCloudAction()
	{
		return ADD_PART_CLOUD_ACTION;
	}

	public static AddHoleAction getAddHoleAction()
	{
		return ADD_HOLE_ACTION;
	}

	public static RasterizeObjectsAction getRasterizeAction()
	{
		return RASTERIZE_OBJECTS_ACTION;
	}

	public static guiAction getCopyAction()
	{
		return COPY_ACTION;
	}

	public static Action getCopyFDSAction()
	{
		return COPY_FDS_ACTION;
	}

	public static guiAction getCutAction()
	{
		return CUT_ACTION;
	}

	public static RemoveSelectedNodeAction getDeleteAction()
	{
		return REMOVE_SELECTED_NODE_ACTION;
	}

	public static EditSelectedNodeAction getEditNodeAction()
	{
		return EDIT_SELECTED_NODE_ACTION;
	}

	public static Action getEnableNodeAction()
	{
		return ENABLE_NODE_ACTION;
	}

	public static Action getDisableNodeAction()
	{
		return DISABLE_NODE_ACTION;
	}

	public static Action getToggleNodePerScenarioAction()
	{
		return TOGGLE_NODE_PER_SCENARIO_ACTION;
	}

	public static Action getHideNodeAction()
	{
		return HIDE_NODE_ACTION;
	}

	public static Action getHideUnselectedNodeAction()
	{
		return HIDE_UNSELECTED_NODE_ACTION;
	}

	public static guiAction getPasteAction()
	{
		return PASTE_ACTION;
	}

	public static Action getShowAllNodesAction()
	{
		return SHOW_ALL_NODES_ACTION;
	}

	public static Action getShowNodeAction()
	{
		return SHOW_NODE_ACTION;
	}

	public static AddFloorFromGeomAction getAddFloorFromGeomAction()
	{
		return ADD_FLOOR_FROM_GEOM_ACTION;
	}

	public static OpenGridsAction getOpenGridsAction()
	{
		return OPEN_GRIDS_ACTION;
	}

	public static MaterialManagerAction getMaterialManagerAction()
	{
		return MATERIAL_MANAGER_ACTION;
	}

	public static SurfaceManagerAction getSurfaceManagerAction()
	{
		return SURFACE_MANAGER_ACTION;
	}

	public static ReactionManagerAction getReactionManagerAction()
	{
		return REACTION_MANAGER_ACTION;
	}

	public static SprayModelManagerAction getSprayModelManagerAction()
	{
		return SPRAY_MODEL_MANAGER_ACTION;
	}

	public static SprinklerLinkModelManagerAction getSprinklerLinkModelManagerAction()
	{
		return SPRINKLER_LINK_MODEL_MANAGER_ACTION;
	}

	public static HeatLinkModelManagerAction getHeatLinkModelManagerAction()
	{
		return HEAT_LINK_MODEL_MANAGER_ACTION;
	}

	public static SelectByColorAction getSelectByColorAction()
	{
		return SELECT_BY_COLOR_ACTION;
	}
	
	public static SelectByBIMTypeAction getSelectByBimAction()
	{
		return SELECT_BY_BIM_TYPE_ACTION;
	}

	public static Action getResultsPreviewAction()
	{
		return RESULTS_PREVIEW_ACTION;
	}

	public static Action getEditSimulationPropertiesAction()
	{
		return EDIT_SIMULATION_PROPERTIES_ACTION;
	}

	public static BoundaryQuantityAction getBoundaryConditionAction()
	{
		return BOUNDARYQUANTITY_ACTION;
	}

	public static IsosurfaceAction getIsosurfaceAction()
	{
		return ISOSURFACE_ACTION;
	}

	public static Plot3DAction getPlot3DAction()
	{
		return PLOT3D_ACTION;
	}

	public static HVACOutputAction getHVACOutputAction()
	{
		return HVAC_OUTPUT_ACTION;
	}

	public static SliceAction getSliceAction()
	{
		return SLICE_ACTION;
	}

	public static Slice3DAction getSlice3DAction()
	{
		return SLICE3D_ACTION;
	}

	public static ProfListAction getProfListAction()
	{
		return PROF_ACTION;
	}

	public static ParticleAction getParticleAction()
	{
		return PARTICLE_ACTION;
	}

	public static SmodLinkModelsAction getSmokeDetectorModelsAction()
	{
		return SMOD_MODELS_ACTION;
	}

	public static Action getSortAction()
	{
		return SORT_ACTION;
	}

	public static Action getTCPlotsAction()
	{
		return TC_PLOTS_ACTION;
	}

	public static Action getExSpecListAction()
	{
		return EXSPEC_LIST_ACTION;
	}

	public static Action getHvacListAction()
	{
		return EDIT_HVAC;
	}

	public static Action getModelCheckManagerAction()
	{
		return MODEL_CHECK_MANAGER_ACTION;
	}

	public static Action getCrashAction()
	{
		return CRASH_ELTABEX;
	}

	public static Action getEditOpenMpAction()
	{
		return EDIT_OPENMP_ACTION;
	}

	public static Action getFindAction()
	{
		return FIND_ACTION;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Action getNewViewAction()
	{
		return GLOBAL_ADD_VIEW;
	}

	public static Action getNewSectionBoxAction()
	{
		return GLOBAL_ADD_SECTION_BOX;
	}

	public static Action getResetSectionBoxAction()
	{
		return GLOBAL_RESET_SECTION_BOX;
	}

	public static Action getSaveViewpointAction()
	{
		return GLOBAL_SAVE_VIEW_CAMERA;
	}

	public static Action getResetViewpointAction()
	{
		return GLOBAL_SHOW_VIEW_CAMERA;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Action getEditTagsAction()
	{
		return EDIT_TAGS_ACTION;
	}

	public static Action getAddTagsAction()
	{
		return ADD_TAGS_ACTION;
	}

	public static Action getRemoveTagsAction()
	{
		return REMOVE_TAGS_ACTION;
	}

	public static Action getSelectReferencingObjsAction()
	{
		return SELECT_REFERENCING_OBJECTS_ACTION;
	}

	public static Action getShowReferencingObjsAction()
	{
		return SHOW_REFERENCING_OBJECTS_ACTION;
	}

	public static Action getShowTagsAction()
	{
		return SHOW_TAGGED_OBJECTS_ACTION;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Action getClearSelectionAction()
	{
		return CLEAR_SELECTION;
	}
}
