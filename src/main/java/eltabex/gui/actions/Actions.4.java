package eltabex.gui.actions;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpecList;
import eltabex.domain.GridList;
import eltabex.domain.Hierarchy;
import eltabex.domain.IGridObj;
import eltabex.domain.IPyroObject;
import eltabex.domain.appearance.MaterialDB;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.SelectByBIMTypeTask;
import eltabex.domain.tasks.SelectByColorTask;
import eltabex.domain.tasks.SelectReferencingObjTask;
import eltabex.domain.zones.Zone;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.appearance.MaterialDlg;
import eltabex.gui.auditing.ModelCheckManagerDlg;
import eltabex.gui.boundcond.MaterialManagerDlg;
import eltabex.gui.boundcond.SurfaceManagerDlg;
import eltabex.gui.controls.ControlDlg;
import eltabex.gui.devices.HeatLinkModelManagerDlg;
import eltabex.gui.devices.SprayModelManagerDlg;
import eltabex.gui.devices.SprinklerLinkModelManagerDlg;
import eltabex.gui.geom.MirrorDialog;
import eltabex.gui.geom.RotateDialog;
import eltabex.gui.geom.ScaleDialog;
import eltabex.gui.geom.TranslateDialog;
import eltabex.gui.grid.GridManagerDlg;
import eltabex.gui.reaction.ReactionManagerDlg;
import eltabex.gui.zones.ZoneDlg;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.guiAction;
import thunderheadeng.util.Events;
import thunderheadeng.util.TypeFilter;

/**
 * Holds the menu and toolbar actions for the model and the static helpers that open each manager
 * dialog. Each helper reads the current model from the running application, so it must only be
 * called once the application exists.
 */
public class Actions {

    private abstract static class AModelObjAction extends ComponentSensitiveAction {

        private static final long serialVersionUID = 4665029373358628882L;
        private TypeFilter<IModelObj> d_filter;

        /**
         * The varargs list of types builds the filter that getSelObjs applies to the flattened
         * selection.
         */
        @SuppressWarnings("unchecked")
        public AModelObjAction(String name, String shortDesc,
                               Class<? extends IModelObj>... types) {
            super(name);
            putValue(SHORT_DESCRIPTION, shortDesc);
            d_filter = new TypeFilter<>(types);
        }

        /**
         * Returns the flattened selection, reduced to the model objects that pass this action's
         * type filter.
         */
        protected Collection<IModelObj> getSelObjs() {
            return EltaBex.getApp().getMediator().getSelectionModel()
                    .flattenSel(IModelObj.class, d_filter);
        }
    }

    private static class TranslateAction extends TransformAction {

        private static final long serialVersionUID = 7738165452601928234L;

        /**
         * All four transform actions share TransformAction. Each one supplies only its labels, an
         * optional icon and a factory for its dialog.
         */
        public TranslateAction() {
            super(Intl.intl("Move") + "...",
                  Intl.intl("Move or copy an object"),
                  createIcon("eltabex/icons/moveObj16.gif"),
                  (pyMod, objs) -> new TranslateDialog(pyMod, objs));
        }
    }

    private static class MirrorAction extends TransformAction {

        private static final long serialVersionUID = -462716911275992089L;

        public MirrorAction() {
            super(Intl.intl("Mirror") + "...",
                  Intl.intl("Mirror or copy an object"),
                  createIcon("eltabex/icons/mirror16.png"),
                  (pyMod, objs) -> new MirrorDialog(pyMod, objs));
        }
    }

    private static class ScaleAction extends TransformAction {

        private static final long serialVersionUID = -3336637975398614805L;

        /**
         * This constructor passes no icon, unlike the other transform actions.
         */
        public ScaleAction() {
            super(Intl.intl("Scale") + "...",
                  Intl.intl("Scale or copy an object"),
                  (pyMod, objs) -> new ScaleDialog(pyMod, objs));
        }
    }

    private static class RotateAction extends TransformAction {

        private static final long serialVersionUID = -5606456857221272593L;

        public RotateAction() {
            super(Intl.intl("Rotate") + "...",
                  Intl.intl("Rotate or copy an object"),
                  createIcon("eltabex/icons/rotateObj16.gif"),
                  (pyMod, objs) -> new RotateDialog(pyMod, objs));
        }
    }

    private static class ControlsAction extends guiAction {

        private static final long serialVersionUID = -1353840320433837535L;
        public static final Icon ICON = PyroGuiUtil.loadEltaBexIcon("or16.png");

        public ControlsAction() {
            super(Intl.intl("Edit Activation Controls..."), ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Passing null opens the controls dialog with no initial control chosen.
            doEditControls(null);
        }
    }

    /**
     * Opens the modal controls dialog on the model's controls. If init is given, it is the entry
     * selected first.
     */
    public static void doEditControls(ControlBridge init) {
        EltaBex app = EltaBex.getApp();
        PyroMod pyMod = app.getMediator();
        // The dialog is owned by the main frame and receives the model.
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

    /**
     * Opens the modal zones dialog on the model's zone manager. Init may be null.
     */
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

    /**
     * Opens the modal mesh dialog on the model's grid list. Init may be null.
     */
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

        @Override
        public void actionPerformed(ActionEvent evt) {
            EltaBex pySim = (EltaBex)Application.getApp();
            PyroMod pyMod = pySim.getMediator();
            SurfaceManager surfs = pyMod.getSurfaceMgr();
            // The surface dialog opens with the predefined INERT surface preselected, not with no
            // initial selection.
            doEditSurfaces(surfs.get(PredefSurf.INERT));
        }
    }

    private static class AppearanceManagerAction extends  guiAction {

        private static final long serialVersionUID = 6756339722458509542L;
        private static final ImageIcon ICON = PyroGuiUtil.loadEltaBexIcon("textures.png");

        public AppearanceManagerAction() {
            super(Intl.intl("Edit Appearances..."), ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod pyMod = EltaBex.getApp().getMediator();
            MaterialDB mats = pyMod.getAppearances();
            Collection<eltabex.domain.appearance.Material> matsColl = mats.flatten();
            // The dialog opens on the first appearance in the flattened collection, or with null
            // when the model has no appearances.
            eltabex.domain.appearance.Material initApp = !matsColl.isEmpty()
                    ? matsColl.iterator().next() : null;
            editAppearance(initApp);
        }
    }

    /**
     * Opens the modal material manager on the model's materials. Init may be null.
     */
    private static void doEditMaterials(Material init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        MaterialManagerDlg mm = new MaterialManagerDlg(pySim.getMainFrame());
        mm.init(pyMod.getMaterialMgr(), init);
        mm.doModal();
    }

    /**
     * Opens the modal surface manager on the model's surfaces, with init as the starting
     * selection.
     */
    public static void doEditSurfaces(Surface init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        SurfaceManagerDlg mm = new SurfaceManagerDlg(pySim.getMainFrame());
        mm.init(pyMod.getSurfaceMgr(), init);
        mm.doModal();
    }

    /**
     * Opens the modal model check manager on the model's check list, with init as the starting
     * selection.
     */
    public static void doEditModelChecks(ModelCheck init) {
        EltaBex pySim = (EltaBex)Application.getApp();
        PyroMod pyMod = pySim.getMediator();
        ModelCheckManagerDlg mcm = new ModelCheckManagerDlg(pySim.getMainFrame());
        mcm.init(pyMod.getModelCheckMgr(), init);
        mcm.doModal();
    }

    /**
     * Opens the appearance dialog on the model's appearance database, starting at init. The final
     * constructor argument is false.
     */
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

    /**
     * Opens the modal reaction manager. It needs both the reaction list and the model's species
     * list.
     */
    public static void doEditReactions(Reaction rInit) {
        EltaBex pySim = EltaBex.getApp();
        PyroMod pyMod = pySim.getMediator();
        ReactionList reactMan = pyMod.getReactions();
        ExSpecList specList = pyMod.getExSpecList();
        ReactionManagerDlg dlg = new ReactionManagerDlg(pySim.getMainFrame(),
                                                        reactMan,
                                                        specList);
        // Init is set after construction, because the dialog takes the lists in its constructor
        // and the starting reaction separately.
        dlg.init(rInit);
        dlg.doModal();
    }

    private static class SprayModelManagerAction extends guiAction {

        private static final long serialVersionUID = 33312413867539079L;

        public SprayModelManagerAction() {
            // This action has no icon.
            super(Intl.intl("Edit Spray Models") + "...");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            editSprayModel(null);
        }
    }

    /**
     * Opens the modal spray model manager on the model's spray models.
     */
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
            // This action has no icon.
            super(Intl.intl("Edit Sprinkler Link Models") + "...");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            editSprinklerLinkModels(null);
        }
    }

    /**
     * Opens the modal sprinkler link model manager on the model's sprinkler link models.
     */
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
            // This action has no icon.
            super(Intl.intl("Edit Heat Detector Models") + "...");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            editHeatLinkModels(null);
        }
    }

    /**
     * Opens the modal heat detector model manager on the model's heat link models.
     */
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

        public void updateEnabled(PyroMod mediator, Events events, boolean selChanged) {
            // Enablement is recomputed only when the selection changed. Other model events keep
            // the previous state.
            if (selChanged) {
                // The action is enabled when at least one selected item, after flattening, is an
                // IPyroObject.
                setEnabled(!mediator.getSelectionModel().flattenSel(IPyroObject.class).isEmpty());
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
            Collection<IPyroObject> selObjs = mediator.getSelectionModel().getSelected(IPyroObject.class);
            // The action's own name is passed to the task along with the live selected objects.
            SelectReferencingObjTask tsk = new SelectReferencingObjTask(mediator, getName(), selObjs);
            mediator.getTaskManager().exec(tsk);
        }
    }

    private static class SelectByBIMTypeAction extends AModelObjAction {

        private static final long serialVersionUID = 1L;

        public SelectByBIMTypeAction() {
            // No types are passed, so this action's filter is built from an empty type list.
            super(Intl.intl("Select By BIM Type"),
                  Intl.intl("Select All Visible Objects With the Same BIM Type"));
        }

        @Override
        public void updateEnabled() {
            PyroMod pyMod = EltaBex.getApp().getMediator();
            // Enabled whenever the flattened selection holds any IModelObj. No type filter is
            // applied here, unlike in getSelObjs.
            setEnabled(!pyMod.getSelectionModel().flattenSel(IModelObj.class).isEmpty());                    
        }    

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod pyMod = EltaBex.getApp().getMediator();
            // The selection is copied into a new list, so the task works on a snapshot taken when
            // the action runs rather than on the live selection.
            Collection<IPyroObject> selObjs = new ArrayList<>(
                    pyMod.getSelectionModel().getSelected(IPyroObject.class));
            SelectByBIMTypeTask task = new SelectByBIMTypeTask(pyMod, selObjs);
            pyMod.getTaskManager().exec(task);
        }
    }

    private static class SelectByColorAction extends AModelObjAction {

        private static final long serialVersionUID = 3466837901925077037L;

        public SelectByColorAction() {
            // The filter passed here limits getSelObjs to AFDSObject instances.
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
            // Only selected objects that are AFDSObject are handed to the color task.
            Collection<AFDSObject> selObjs = mediator.getSelectionModel().getSelected(AFDSObject.class);
            SelectByColorTask tsk = new SelectByColorTask(mediator, selObjs);
            mediator.getTaskManager().exec(tsk);
        }
    }

    protected static ModelComposite getModelInsertLoc() {
        PyroMod mediator = EltaBex.getApp().getMediator();
        Collection<IPyroObject> sel = mediator.getSelectionModel()
                .getSelected(IPyroObject.class);
        // An empty selection has no common parent, so it goes straight to the root.
        if (!sel.isEmpty()) {
            // The common parent of the whole selection is where a new object is inserted, so the
            // new object lands beside the selected ones.
            IPyroObject parent = Hierarchy.getCommonParent(sel);
            // The parent is used only if it lies under the obstruction root. Any other parent,
            // such as one in another part of the hierarchy, falls through to the root.
            if (Hierarchy.isDescendent(mediator.getObstructions(), parent)) {
                // This cast assumes that a parent found under the obstruction root is a
                // ModelComposite. If it were not, this would throw ClassCastException.
                return (ModelComposite) parent;
            }
        }

        // All else fails, return root
        return mediator.getObstructions();
    }

    private static class AddWallAction extends AddModelObjAction<Obstruction> {

        private static final long serialVersionUID = -4722144147954253932L;

        public AddWallAction() {
            super(Intl.intl("New Obstruction") + "...",
                  Intl.intl("New Obstruction"),
                  PyroGuiUtil.loadEltaBexIcon("newblock16_2.gif"),
                  mediator -> {
                    // The default obstruction is a 1 x 1 x 1 axis-aligned box with one corner at
                    // the origin.
                    AABoxGeom defGeom = new AABoxGeom(new Point3d(  0,   0, 0),
                                                      new Point3d(1.0, 1.0, 1.0));
                    return new Obstruction(Intl.intl("Obstruction"),
                                           GeomNodeUtil.newNode(defGeom),
                                           new Surface[]{mediator.getDefaultSurface()});
                  });
        }
    }

    private static class AddSlabAction extends AddModelObjAction<Obstruction> {

        private static final long serialVersionUID = 647205419302082191L;

        public AddSlabAction() {
            super(Intl.intl("New Slab") + "...",
                  Intl.intl("New Slab"), PyroGuiUtil.loadEltaBexIcon("new_triangle.png"),
                  mediator -> {
                // The slab is the unit square at z = 0, from (0,0) to (1,1), extruded along -z by
                // 0.2. Its top face is therefore at z = 0 and its bottom face at z = -0.2.
                IGeom defGeom = new ExtrudedPoly(new Quad(new Point3d(0, 0, 0),
                                                      new Point3d(1, 0, 0),
                                                      new Point3d(1, 1, 0),
                                                      new Point3d(0, 1, 0)),
                                                 new Vector3d(0, 0, -0.2));
                return new Obstruction(Intl.intl("Slab"),
                                       GeomNodeUtil.newNode(defGeom),
                                       new Surface[]{mediator.getDefaultSurface()});
                        });        
        }
    }

    private static class AddVentAction extends AddModelObjAction<Vent> {

        private static final long serialVersionUID = 2560652193221572890L;

        public AddVentAction() {
            super(Intl.intl("New Vent") + "...",
                  Intl.intl("New Vent"),
                  PyroGuiUtil.loadEltaBexIcon("newvent16.gif"),
                  mediator -> new Vent(mediator.getNames(Vent.class).generateName(),
                                       mediator.getDefaultSurface(),
                                       new AARectangle()));
        }
    }

    private static class AddHoleAction extends AddModelObjAction<Hole> {

        private static final long serialVersionUID = -4133691410946173213L;

        public AddHoleAction() {
            super(Intl.intl("New Hole") + "...",
                  Intl.intl("New Hole"), PyroGuiUtil.loadEltaBexIcon("newhole16.gif"),
                  mod -> {
                // The default hole is the same unit box at the origin as the default obstruction.
                AABoxGeom geom = new AABoxGeom(new Point3d(  0,   0, 0),
                                               new Point3d(1.0, 1.0, 1.0));
                return new Hole(Intl.intl("Hole"),
                                GeomNodeUtil.newNode(geom));
            });
        }
    }

    private static class AAddPartCloudAction extends AddModelObjAction<PartCloud> {

        private static final long serialVersionUID = 1125160956409643531L;

        public AAddPartCloudAction(String title,
                                   Icon icon,
                                   Supplier<IGeom> geomSupplier) {
            super(title + "...",
                  title,
                  icon,
                  mod -> {
                // The supplier runs on every invocation, so each new cloud gets its own geometry
                // instance.
                IGeom defGeom = geomSupplier.get();
                return new PartCloud(Intl.intl("Particle Cloud"),
                                     getDefaultParticle(mod),
                                     defGeom);
            });
        }

        // Prefers the water particle, otherwise the first particle defined
        private static Particle getDefaultParticle(PyroMod mod) {
            ParticleList parts = mod.getPartList();
            // The water particle is tried first. If it is missing, the first entry of the
            // flattened list is used.
            Particle defPart = parts.get(ParticleList.WATER);
            if (defPart == null && !parts.flatten().isEmpty()) {
                defPart = parts.flatten().iterator().next();                
            }
            // Returns null when the list has no water particle and no other particles, so the
            // particle cloud is then built with a null particle.
            return defPart;
        }
    }

    private static class AddPartCloudAction extends AAddPartCloudAction {

        private static final long serialVersionUID = 6485134319840189877L;

        public AddPartCloudAction() {
            super(Intl.intl("New Particle Cloud"),
                  PyroGuiUtil.loadEltaBexIcon("newpartCloud16.gif"),
                  () -> new AABoxGeom(new Point3d(0, 0, 0),
                                      new Point3d(1, 1, 1)));
        }
    }

    private static class AddPartLocationAction extends AAddPartCloudAction {

        private static final long serialVersionUID = -3300751757155564813L;

        public AddPartLocationAction() {
            super(Intl.intl("New Particle Location"),
                  PyroGuiUtil.createNewObjIcon("single_part16.gif"),
                  () -> new Point(new Point3d(0, 0, 0)));
        }
    }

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
}
