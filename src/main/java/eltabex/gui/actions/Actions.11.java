package eltabex.gui.actions;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Composite;
import eltabex.domain.GeomUtil;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.hvac.IHvacGeomComp;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetObstGeomTask;
import eltabex.domain.tasks.Tasks;
import eltabex.gui.PyroGuiUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.util.IFilteredCollection;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.NameGenerator;
import thunderheadeng.util.theUtil;

public class Actions {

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
            // Reverse links: a node maps to the ducts that end at it, and a vent maps to the VENT
            // nodes attached to it. Together with the forward links below, this makes the search
            // treat the network as undirected.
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
            Deque<IPyroObject> open = new ArrayDeque<>(sel);
            Set<IPyroObject> closed = new IdentityHashSet(sel);
            // Breadth-first search from the selection. The result keeps the order of discovery and
            // includes the starting objects.
            while (!open.isEmpty()) {
                IPyroObject comp = open.removeFirst();
                result.add(comp);
                // Vents and nodes find their ducts and nodes only through this reverse index,
                // because neither holds a link back to the objects that reference it.
                for (IPyroObject obj : implicitLinks.getOrDefault(comp, Collections.emptyList())) {
                    // The closed set is identity-based and already holds the starting selection,
                    // so each object is queued once and shared nodes cannot cause cycles.
                    if (closed.add(obj)) {
                        open.addLast(obj);
                    }
                }
                // Forward links are followed here: a VENT node leads to its vent, and a duct leads
                // to both of its end nodes; a null end is skipped.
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
            // The selection replaces the old one as a single undoable step.
            mod.getTaskManager().exec(() -> {
                try (UndoFramework.UndoSession undo = mod.undoStack().begin(Intl.intl("Select HVAC Network"))) {
                    SelectTask.select(undo, mod, result);
                }
            });
            // The wait cursor is ended before the message box, which blocks until dismissed; the
            // count shown includes the objects that were selected at the start.
            app.endWaitCursor();
            String msg = result.isEmpty() ? Intl.intl("No objects selected")
                    : String.format(Intl.intl("%d objects selected"), result.size());
            JOptionPane.showMessageDialog(app.getActiveFrame(), msg);
        }

        public void updateState(PyroMod mod) {
            boolean enabled = !getSelection(mod).isEmpty();
            setEnabled(enabled);
        }

        /**
         * Only HVAC components and vents whose surface is the predefined HVAC surface count as
         * network members; any other selected object is ignored.
         */
        private Collection<IPyroObject> getSelection(PyroMod mod) {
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
            // The action may fire while its enabled state is out of date, so an empty selection is
            // checked again here.
            if (vents.isEmpty()) {
                return;
            }
            final List<Consumer<? super UndoFramework.UndoSession>> subTasks = new ArrayList<>();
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
                    // Cancel unwinds through the caller's catch, which aborts the whole action; No
                    // means only vents that are already HVAC get nodes.
                    throw new CancellationException();
                });
                if (convertOp != null) {
                    subTasks.add(convertOp);
                } else {
                    // When conversion is declined, non-HVAC vents are dropped, and the list may
                    // end up empty, in which case an empty set of nodes is added.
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
            // Names are generated in one batch so that the new nodes get distinct names before any
            // of them is added to the model.
            List<String> nodeNames = domain.getNames(HvacNode.class).generateNames(vents.size());
            int m = 0;
            for (Vent vent : vents) {
                String name = nodeNames.get(m++);
                HvacNode newNode = new HvacNode(name);
                newNode.setVent(vent);
                newNodes.add(newNode);
            }
            // New objects go under the vents' common parent when that is a composite, and
            // otherwise under the top-level obstructions.
            IPyroObject parentObj = Hierarchy.getCommonParent(vents);
            Composite parent = parentObj instanceof Composite ? (Composite) parentObj : domain.getObstructions();
            subTasks.add((UndoFramework.UndoSession undo) -> AddTask.addAutoRename(undo, parent, newNodes));
            // The conversion, when there is one, runs before the nodes are added, and all of it
            // shares one undo session, so a single undo reverts everything.
            Task task = () -> {
                try (UndoFramework.UndoSession undo = domain.undoStack().begin(Intl.intl("Add HVAC Vent Nodes"))) {
                    subTasks.forEach((Consumer<? super UndoFramework.UndoSession> tsk) -> tsk.accept(undo));
                }
            };
            domain.getTaskManager().exec(task);
        }
    }

    /**
     * Returns an operation that converts the non-HVAC vents to the HVAC surface, or null when no
     * conversion is needed or the user declined. The supplier is asked only when at least one vent
     * is not HVAC, and it may throw CancellationException to abort.
     */
    private static IActionOp uiConvertToHvac(EltaBex app, PyroMod domain, Collection<? extends Vent> vents,
            final Supplier<Boolean> convertAnswer) {
        boolean containsNonHVAC = vents.stream().anyMatch((v) -> !v.getSurface().isPredefined(PredefSurf.HVAC));
        if (containsNonHVAC) {
            boolean convert = convertAnswer.get();
            Surface hvacSurf = domain.getSurfaceMgr().get(PredefSurf.HVAC);
            if (convert) {
                // HVAC vents have null open properties, and each vent's current surface and open
                // properties are recorded so that taskReplaceRef can restore them on undo.
                VentSurfSnapshot hvacSnapshot = new VentSurfSnapshot(hvacSurf, null);
                return (undo) -> {
                    for (Vent vent : vents) {
                        if (vent.getSurface().isPredefined(PredefSurf.HVAC)) {
                            continue;
                        }
                        // Vents are checked again when the operation runs rather than filtered up
                        // front, so a vent that became HVAC in the meantime is left alone.
                        Tasks.taskReplaceRef(undo, new VentSurfSnapshot(vent), hvacSnapshot, (val) -> val.apply(vent));
                    }
                };
            }
        }
        return null;
    }

    /**
     * An immutable pair of a surface and open properties, applied together so that a vent never
     * ends up with one changed without the other.
     */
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

    private static class ConnectWithHvac extends guiAction {
        private static final long serialVersionUID = -3466016507346646669L;

        public ConnectWithHvac() {
            super(Intl.intl("Connect with HVAC..."));
            putValue(SHORT_DESCRIPTION, Intl.intl("Adds HVAC nodes and connects with an HVAC duct"));
        }

        public Collection<Vent> getObjs(PyroMod mod) {
            return mod.getSelectionModel().getSelected(Vent.class);
        }

        public void updateEnabled(PyroMod mod) {
            IFilteredCollection<Vent> vents = mod.getSelectionModel().getSelected(Vent.class);
            // Exactly two vents, and nothing else selected, are needed to build a single duct
            // between them.
            boolean enabled = vents.isExclusive() && vents.size() == 2;
            setEnabled(enabled);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PyroMod mod = EltaBex.getApp().getMediator();
            List<Vent> vents = new ArrayList<>(getObjs(mod));
            // This relies on the enabled check; with more than two vents, only the first two are
            // used.
            assert vents.size() == 2;
            List<Consumer<? super UndoFramework.UndoSession>> subTasks = new ArrayList<>();
            try {
                IActionOp convertOp = uiConvertToHvac(EltaBex.getApp(), mod, vents, () -> {
                    String msg = Intl.intl("The vents in the selection will be converted to compatible HVAC vents.");
                    int option = JOptionPane.showConfirmDialog(EltaBex.getApp().getActiveFrame(), msg,
                            Intl.intl("Convert to HVAC Vents"), JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (option == JOptionPane.OK_OPTION) {
                        return true;
                    }
                    // Here only OK proceeds; there is no option to skip conversion, because both
                    // ends must be HVAC vents.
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
            // node1 and node2 follow the selection order, which sets the duct's direction from the
            // first vent to the second.
            HvacNode node1 = newNode(newNodeNames.get(0), vents.get(0));
            HvacNode node2 = newNode(newNodeNames.get(1), vents.get(1));
            HvacDuct duct = new HvacDuct(mod.getNames(HvacDuct.class).generateName());
            duct.setNodes(node1, node2);
            IPyroObject parentObj = Hierarchy.getCommonParent(vents);
            Composite parent = parentObj instanceof Composite ? (Composite) parentObj : mod.getObstructions();
            // The nodes are added before the duct that refers to them, and the duct is selected
            // afterwards so that the node editor opened next works on it.
            subTasks.add((UndoFramework.UndoSession undo) ->  AddTask.addAutoRename(undo, parent, List.of(node1, node2, duct)));
            subTasks.add((undo) -> SelectTask.select(undo, mod, duct));
            Task task = () -> {
                try (UndoFramework.UndoSession undo = mod.undoStack().begin(Intl.intl("Connect with HVAC"))) {
                    subTasks.forEach((tsk) -> tsk.accept(undo));
                }
            };
            mod.getTaskManager().exec(task);
            // This runs after the task is submitted; it assumes the selection is already updated,
            // so it depends on exec running the task synchronously.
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
         * Performs the change and records each obstruction's prior option bits so that undo() can
         * restore them exactly; an empty collection records nothing and changes nothing.
         */
        private void run() {
            if (obsts.isEmpty()) {
                return;
            }
            PyroMod domain = (PyroMod) obsts.iterator().next().getDomain();
            if (domain != null) {
                // Updates are paused so that changing many obstructions fires one refresh on
                // resume rather than one per object; the domain is taken from the first
                // obstruction only, so all of them are assumed to share it.
                domain.pauseUpdates();
            }
            // One saved value per obstruction, filled in iteration order; undo() walks the same
            // collection in the same order, so the collection must not change between the two
            // calls.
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
                // clear the option bits, then restore the saved ones
                obst.setOptions(253, false);
                obst.setOptions(d_prevOptions[ix++], true);
            }
            d_prevOptions = null;
            if (domain != null) {
                domain.resumeUpdates();
            }
        }

        public static void setObstOptions(UndoFramework.UndoSession undo, Collection<? extends IObstruction> obsts,
                int options, boolean state) {
            SetObstOptionsTask task = new SetObstOptionsTask(obsts, options, state);
            Tasks.taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
        }
    }

    private static class SetObstOptionAction extends guiAction {
        private static final long serialVersionUID = 1L;

        public SetObstOptionAction(String name, int options, boolean state) {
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
            setEnabledUpdator(() -> {
                PyroMod mod = EltaBex.getApp().getMediator();
                Collection<? extends IObstruction> obsts = mod.getSelectionModel().flattenSel(IObstruction.class);
                // Enabled only when at least one selected obstruction does not already have the
                // target state, so the action always changes something.
                return obsts.stream().anyMatch((o) -> o.getOptions(options) != state);
            });
        }
    }

    public static void taskSetObstructionOption(UndoFramework.UndoSession undo, PyroMod mod,
            Collection<? extends IObstruction> obsts, int options, boolean state) {
        // option bit 0x80 turns objects into GEOM, which needs their geometry validated first
        if (state && (options & 0x80) != 0) {
            // Only obstructions that are not already GEOM go through validation; ones that already
            // are GEOM are dropped from the set being changed, since they are absent from the
            // validated result.
            Collection<IObstruction> modifiedGEOMObsts = theUtil.filter(obsts, (obst) -> !obst.getOptions(128));
            Collection<GEOMValidation<IObstruction>> validated = validateGEOM(Application.getApp().getActiveFrame(),
                    modifiedGEOMObsts);
            // A null or empty result, such as when the dialog is cancelled or nothing passes
            // validation, leaves every option unchanged.
            if (validated != null && !validated.isEmpty()) {
                SetObstOptionsTask.setObstOptions(undo, theUtil.map(validated, (entry) -> entry.obst), options, state);
                for (GEOMValidation<IObstruction> gval : validated) {
                    // Identity comparison: validation hands back the same geometry object when it
                    // left the shape alone, and only replaced geometry is written, together with
                    // its surfaces and colors.
                    if (gval.newGeom != gval.obst.getGeom()) {
                        SetObstGeomTask.setObstGeom(undo, gval.obst, gval.newGeom, gval.newSurfaces, gval.newColors);
                    }
                }
            }
        } else {
            SetObstOptionsTask.setObstOptions(undo, obsts, options, state);
        }
    }

    public static class GEOMValidation<T extends IObstruction> {

        public final T obst;
        public final IGeomNode newGeom;
        public final Surface[] newSurfaces;
        public final Color[] newColors;

        public GEOMValidation(T obst, IGeomNode newGeom, Surface[] newSurfaces, Color[] newColors) {
            this.obst = obst;
            this.newGeom = newGeom;
            this.newSurfaces = newSurfaces;
            this.newColors = newColors;
        }
    }

    private static class ValidateGEOMDlg extends guiDialog {
        private static final long serialVersionUID = 1L;

        private final guiComboBox<Integer> d_mode;
        private final guiCheckBox d_removeInternalFaces;
        private final guiCheckBox d_removeVestigialFaces;
        private final guiCheckBox d_keepIsectResult;

        public ValidateGEOMDlg(Window parent) {
            super(parent, Intl.intl("Convert to GEOM"), 9);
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
            if (EltaBex.FDS7_DEBUG) {
                gb.addRow(d_keepIsectResult, 0);
            }
            gb.finalizeRows();
            d_mode.addItemListener(e -> {
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                // the clean-up options only apply to modes with bit 2 set
                boolean isect = (((Integer) d_mode.getSelectedItem()).intValue() & 2) != 0;
                d_removeInternalFaces.setEnabled(isect);
                d_removeVestigialFaces.setEnabled(isect);
                d_keepIsectResult.setEnabled(isect);
            });
        }

        public void load(GeomUtil.GEOMValidateParams params) {
            final int modeOpts = 3;
            // The mode takes the low two bits, which must be 1, 2 or 3 to match a combo entry;
            // flags 4, 16 and 32 map to the check boxes, and save() rebuilds the same layout.
            d_mode.setSelectedItem(params.options & modeOpts);
            d_removeInternalFaces.setSelected(params.test(4));
            d_removeVestigialFaces.setSelected(params.test(32));
            d_keepIsectResult.setSelected(params.test(16));
        }

        public GeomUtil.GEOMValidateParams save() {
            int options = 0;
            options |= ((Integer) d_mode.getSelectedItem()).intValue();
            if (d_removeInternalFaces.isSelected()) {
                options |= 4;
            }
            if (d_keepIsectResult.isSelected()) {
                options |= 0x10;
            }
            if (d_removeVestigialFaces.isSelected()) {
                options |= 0x20;
            }
            return new GeomUtil.GEOMValidateParams(options);
        }
    }

    /**
     * 47 is 32 | 8 | 4 | 2 | 1: mode 3, internal and vestigial face removal, and bit 8, which this
     * dialog neither shows nor keeps on save.
     */
    private static GeomUtil.GEOMValidateParams s_geomValidateOptions = new GeomUtil.GEOMValidateParams(47);
}
