package eltabex.gui.actions;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serializable;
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
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

import eltabex.Accelerators;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.scenario.Scenario;
import eltabex.domain.scenario.ScenarioList;
import eltabex.domain.tasks.FilterGeomTask;
import eltabex.domain.tasks.InsertAdditionalRecordsTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.ShowSomeGeomTask;
import eltabex.io.PyroDataContainer;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseResult;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderer;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.MultiSelectTableWithSearch;
import thunderheadeng.gui.WarningDlg;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiExceptionError;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;
import thunderheadeng.util.theUtil;

/**
 * All user actions are statically defined in this class.
 */
public class Actions {
    public static DataFlavor PYRO_DATA_FLAVOR = new DataFlavor(PyroDataContainer.class, "Mixed EltaBex Data");
    public static DataFlavor FDS_DATA_FLAVOR = DataFlavor.stringFlavor;

    public enum PasteOverwrite {REPLACE_EXISTING, KEEP_EXISTING}

    public interface IPasteCallback {
        PasteOverwrite getReplaceModelObject(IPyroObject existingObj, IPyroObject newObj) throws CancellationException;
        Object getPasteLocation(PyroMod pasteDomain, Object pyroChild);
        List<Reaction> getActiveReactions(Collection<Reaction> potentialActives, Map<Reaction, PasteCommand> pasteCommands, List<Reaction> currentActives) throws CancellationException;
    }

    private static class ChangeEnabledNodeAction extends ComponentSensitiveAction {
        private boolean d_enabled;
        private boolean d_perScenario;
        private static final String IN_USE_DLG_TITLE = Intl.intl("Error: In Use");

        private void doToggleObjectsPerScenario(EltaBex app, PyroMod pyroMod, Collection<IPyroObject> selObjs, ScenarioList scenarioList) {
            // Let the user choose the scenarios to enable or disable the
            // objects for.
            String fileName = app.getFilename();
            guiDialog scenarioChooser = new guiDialog(app.getMainFrame(), Intl.intl("Enable/Disable Object(s) per Scenario"), 9);
            Collection<Scenario> availableScenarios = scenarioList.flatten();
            // Preselect the scenarios in which the objects are already enabled.
            MultiSelectTableWithSearch<Scenario> dataTable = new MultiSelectTableWithSearch<>(Intl.intl("Scenario (CHID)"),
                    obj -> {
                        String chid = FDSRenderer.getChidUsAscii(fileName, obj.getName());
                        return String.format("%s (%s)", obj.getName(), chid);
                    }
            );
            // Scenarios where the objects are mixed (neither all enabled nor all disabled) are
            // passed as the third set, presumably an indeterminate state.
            dataTable.setObjs(availableScenarios,
                    theUtil.filter(availableScenarios, s->s.objsAreEnabled(selObjs)),
                    theUtil.filter(availableScenarios, s->!s.objsAreEnabled(selObjs) && !s.objsAreDisabled(selObjs)));
            Container dlgComp = scenarioChooser.getDialogPane();
            dlgComp.setLayout(new MigLayout("fill, insets 0", "", "[]6[grow]"));
            dlgComp.add(new guiLabel(Intl.intl("Select/Deselect Scenarios to Enable/Disable the Object(s) for:")), "wrap");
            dlgComp.add(dataTable.getEditor(), "grow");
            scenarioChooser.setResizable(true);
            // Anything other than 1 from doModal is treated as cancel and changes nothing.
            if (scenarioChooser.doModal() != 1) {
                return;
            }
            // Scenarios the user left untouched are in neither list and keep their current state.
            Collection<Scenario> scenariosToEnable = theUtil.filter(availableScenarios, s->dataTable.isSelected(s));
            Collection<Scenario> scenariosToDisable = theUtil.filter(availableScenarios, s->dataTable.isDeselected(s));
            Scenario initScenario = scenarioList.getActive();
            // Disable before enable.
            WarningReport warningReport = new WarningReport(Warning.class, Warning.getWarningInfoTypes(), Warning.getWarningInfoDescriptions(), 0);
            for (Scenario s : scenariosToDisable) {
                scenarioList.setActive(s);
                String warningString = doDisable(pyroMod, selObjs);
                // An empty string from doDisable means success. Anything else becomes a warning
                // for that scenario, and the objects stay enabled there.
                if (!warningString.isEmpty()) {
                    warningReport.addWarning(new Warning(String.format("%s: %s", s.getName(), Intl.intl(warningString)), Intl.intl("Objects were not disabled.")));
                }
                s.recordStatus(selObjs);
            }
            scenarioList.setActive(initScenario);
            for (Scenario s : scenariosToEnable) {
                scenarioList.setActive(s);
                doEnable(pyroMod, selObjs);
                s.recordStatus(selObjs);
            }
            if (!warningReport.isEmpty()) {
                WarningDlg warnDlg = new WarningDlg(EltaBex.getApp().getActiveFrame(), IN_USE_DLG_TITLE,
                        Intl.intl("Could not disable objects in selection for some scenarios."), warningReport);
                warnDlg.doModal();
            }
            scenarioList.setActive(initScenario);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod mediator = app.getMediator();
            // Updates are paused around the whole toggle. An exception here would leave them
            // paused, because resumeUpdates is not in a finally block.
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

    private static class HideNodeAction extends guiAction {
        private static final long serialVersionUID = -121363112383909202L;
        public HideNodeAction() {
            super(Intl.intl("Hide"));
            putValue(ACCELERATOR_KEY, Accelerators.HIDE);
        }

        public void actionPerformed(ActionEvent e) {
            PyroMod mediator = ((EltaBex) Application.getApp()).getMediator();
            Task task = () -> {
                // Each hide is one undo step, named after the action.
                try (UndoFramework.UndoSession undo = mediator.undoStack().begin(getName())) {
                    ShowSomeGeomTask.taskSetVisibility(undo, mediator, mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class), false);
                }
            };
            mediator.getTaskManager().exec(task);
        }
    }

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
                    // Every geometry source outside the flattened selection is hidden in one undo
                    // step.
                    FilterGeomTask.taskHideUnselected(undo, mediator, mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class));
                }
            };
            mediator.getTaskManager().exec(task);
        }
    }

    public static PyroDataContainer getClipboardObjects(Transferable contents, PyroMod destMod) {
        PyroDataContainer data = null;
        try {
            // A PyroDataContainer from an older or different build is rejected. A failed version
            // check counts as a mismatch too.
            data = (PyroDataContainer) contents.getTransferData(PYRO_DATA_FLAVOR);
            try {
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
            Application.getApp().error(new guiExceptionError(ioe));
        } catch (UnsupportedFlavorException udfe) {
            // Possibly we are dealing with FDS data. That means we should probably
            // check the clipboard for a valid FDS file.
            try {
                String clipboardText = (String)contents.getTransferData(FDS_DATA_FLAVOR);
                PyroMod emptyTempMod = new PyroMod();
                FDSParser file = FDS.newParser(6);
                FDSParseResult result = file.parseBuffer(clipboardText, emptyTempMod, destMod);
                // The clipboard is accepted if there were warnings worth showing or any object was
                // extracted. Otherwise it beeps and returns null.
                if (result.warningReport.showWarnings(/*showMissingRefWarnings=*/false) || !result.extractedObjs.isEmpty()) {
                    String unprocessed = emptyTempMod.getUnprocessedRecords();
                    data = new PyroDataContainer(result.extractedObjs, unprocessed);
                    return data; // Done.
                } else {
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
                Application.getApp().error(new guiExceptionError(rfe));
            }
        }
        return data;
    }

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
                // Cancelling from a callback dialog ends the paste quietly, and the wait cursor is
                // always restored.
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
            IPasteCallback callback = new UIPasteCallback(dstDomain);

            // The copy is made by serialization, so the collection must be serializable.
            if (!(objs instanceof Serializable)) {
                // serialCopy needs a Serializable collection, so any other collection is copied
                // into an ArrayList first.
                objs = new ArrayList<>(objs);
            }

            // The deep copy keeps the source objects unaffected by the insert into the
            // destination.
            Collection<? extends IPyroObject> copiedObjs = (Collection<? extends IPyroObject>) theUtil.serialCopy(objs);
            doPasteObjects(dstDomain, copiedObjs, "", callback);
        } catch (CancellationException e) {
        }
    }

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

    public static void doPasteObjects(PyroMod destContainer, Collection<? extends IPyroObject> pasteObjs, String unprocessedRecords, IPasteCallback pasteCallback) {
        // Option 1 selects the pasted objects.
        IActionOp pasteOp = preparePasteObjects(destContainer, pasteObjs, unprocessedRecords, /*options=*/1, pasteCallback).task;
        Task paste = () -> {
            try (UndoFramework.UndoSession undo = destContainer.undoStack().begin(Intl.intl("Paste"))) {
                pasteOp.accept(undo);
            }
        };
        // Reset the camera when pasting into a model without geometry.
        boolean resetCamera = destContainer.getAllGeom().isEmpty();
        // Option 2 here is a task-manager option, separate from the paste option bits.
        int options = resetCamera ? 2 : 0;
        destContainer.getTaskManager().exec(paste, options);
    }

    public static PasteInfo preparePasteObjects(PyroMod destContainer, Collection<? extends IPyroObject> pasteObjs, String unprocessedRecords, int options, IPasteCallback pasteCallback) {
        PasteInfo insertTask = prepareInsertObjects(destContainer, pasteObjs, pasteCallback, options);
        List<IActionOp> paste = new ArrayList<>();
        paste.add(insertTask.task);
        paste.add(undo -> InsertAdditionalRecordsTask.insert(undo, destContainer, unprocessedRecords));
        // Inserts run before the unprocessed FDS records, so those records can refer to the
        // inserted objects.
        return new PasteInfo(undo -> paste.forEach(op->op.accept(undo)), insertTask.commands);
    }

    public record PasteInfo(IActionOp task, Map<IPyroObject, PasteCommand> commands) {}

    /**
     * All bits of option must be set; for example, options 3 tests true for 1 and 2 but false for
     * 4.
     */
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
        // An empty paste yields a no-op operation and no commands, and it skips the dependency
        // snapshot and the reaction callback.
        if (pasteObjs.isEmpty()) return new PasteInfo(undo->{}, Collections.emptyMap());

        // Make note of what objects can be depended on......
        DepSnapshot ds = new DepSnapshot();
        for (IPyroObject obj : pasteObjs) ds.takeSnapshot(obj);
        // Objects that the pasted objects depend on are inserted implicitly, with their own
        // keep-existing rule.
        Set<IPyroObject> implicitInserts = ds.getAllDependedOn();

        // Option bits: 1 selects the pasted objects, 2 keeps equivalent existing
        // explicit objects, 4 replaces existing implicit objects.
        Map<IPyroObject, PasteCommand> pasteCommands = new LinkedIdentityHashMap<>();
        // With options 0, explicit conflicts are never kept as equivalent, while implicit ones are
        // kept unless bit 4 is set.
        boolean explicitKeepExisting = test(options, 2);
        boolean implicitKeepExisting = !test(options, 4);
        Map<Object, Object> pasteLocations = new IdentityHashMap<>(pasteObjs.size());
        // Explicit objects go first so their commands win over the implicit pass. getPasteLocs
        // skips anything already in pasteLocations, which stops an object from being queued twice.
        queueInsertTasks(mod, pasteObjs, pasteLocations, explicitKeepExisting, pasteCallback, pasteCommands);
        queueInsertTasks(mod, implicitInserts, pasteLocations, implicitKeepExisting, pasteCallback, pasteCommands);
        PasteReactionCommand pasteCommandReac = queueSetReactionTask(mod, pasteCommands, pasteCallback);
        IActionOp op = convertInsertCommandsToActionOp(ds, mod, pasteCommands);
        IActionOp reacOp = convertReactionSelectionToActionOp(pasteCommandReac, mod);
        List<IActionOp> opQueue = new ArrayList<>();
        opQueue.add(op);
        opQueue.add(reacOp);
        if (test(options, 1)) {
            Deque<IPyroObject> objsNoSubs = new ArrayDeque<>();
            for (Map.Entry<IPyroObject, PasteCommand> entry : pasteCommands.entrySet()) {
                // Substituted objects are not inserted, so only objects that actually land in the
                // model get selected.
                if (entry.getValue().command != PasteCommand.SUBSTITUTE) objsNoSubs.add(entry.getKey());
            }
            opQueue.add(undo -> SelectTask.select(undo, mod, objsNoSubs));
        }
        IActionOp finalOp = undo -> opQueue.forEach(runOp -> runOp.accept(undo));
        return new PasteInfo(finalOp, pasteCommands);
    }

    private static IActionOp convertInsertCommandsToActionOp(DepSnapshot ds, PyroMod mod, Map<IPyroObject, PasteCommand> pasteCommands) {
        List<IActionOp> insertQueue = new ArrayList<>();

        // Replace references.
        for (IPyroObject dependedOn : ds.getAllDependedOn()) {
            PasteCommand dependedOnPasteCommand = pasteCommands.get(dependedOn);
            if (dependedOnPasteCommand != null) {
                if (dependedOnPasteCommand.command == PasteCommand.SUBSTITUTE) {
                    // Replace all references in the dependents.
                    for (Dependency dep : ds.getDependents(dependedOn)) {
                        // Every dependent's reference to the pasted object is pointed at the
                        // existing equivalent object (param), so the substituted copy is never
                        // inserted yet nothing dangles.
                        insertQueue.add(undo -> DependencyTasks.replaceRef(undo, ds, dep.source, dependedOn, (IPyroObject) dependedOnPasteCommand.param));
                    }
                }
            }
        }

        // Paste the objects
        DepSnapshot insertDeps = mod.getDependencies();
        // Rename operations happen after dependency-based replacements.
        List<IActionOp> renameTasks = new ArrayList<>();
        for (Map.Entry<IPyroObject, PasteCommand> entry : pasteCommands.entrySet()) {
            IPyroObject obj = entry.getKey();
            PasteCommand pc = entry.getValue();

            switch (pc.command) {
            case PasteCommand.OVERWRITE: {
                TVEntryPoint<Object> ep = TVEntryPoints.ep(pc.pasteLoc);
                IPyroObject repl = (IPyroObject) pc.param;
                insertQueue.add(undo -> ep.taskPaste(undo, mod, pc.pasteLoc, obj, repl, TVEntryPoint.ConflictResolution.OVERWRITE_EXISTING, insertDeps));
                break;
            }
            case PasteCommand.RENAME: {
                TVEntryPoint<Object> ep = TVEntryPoints.ep(pc.pasteLoc);
                IPyroObject repl = (IPyroObject) pc.param;
                renameTasks.add(undo -> ep.taskPaste(undo, mod, pc.pasteLoc, obj, repl, TVEntryPoint.ConflictResolution.RENAME_NEW, insertDeps));
                break;
            }
            }
        }
        // The order is fixed: reference replacements and overwrites first, renames last.
        return undo -> {
            insertQueue.forEach(op -> op.accept(undo));
            renameTasks.forEach(op -> op.accept(undo));
        };
    }

    private static IActionOp convertReactionSelectionToActionOp(PasteReactionCommand cmd, PyroMod mod) {
        return undo -> mod.getReactions().taskSetActiveReactions(undo, cmd.newActives);
    }

    private static void getPasteLocs(PyroMod pasteMod, Object parent, Collection<?> children, IPasteCallback pasteCallback, Map<Object, Object> pasteLocations, List<Object> pasteObjs) {
        for (Object child : children) {
            // Children that already have a location are skipped, which also guards against a
            // composite whose members have been seen before.
            if (child == null || pasteLocations.containsKey(child)) continue;
            Object pasteLoc = parent;
            // Only top-level objects ask the callback for a location; members of a composite are
            // pasted into their parent's clone. Objects with no location are reported and left
            // out.
            if (pasteLoc == null) {
                pasteLoc = pasteCallback.getPasteLocation(pasteMod, child);
                if (pasteLoc == null) {
                    System.err.println("Nowhere to paste " + child.getClass());
                    continue;
                }
            }
            if (child instanceof Composite group) {
                Collection<?> newChildren = group.getMembers();
                // The composite is replaced by a shallow clone (clone(false)) and its original
                // members are pasted into that clone. The location is recorded under the clone,
                // because that is the object that gets queued.
                child = group.clone(false);
                pasteObjs.add(child);
                getPasteLocs(pasteMod, (Composite) child, newChildren, pasteCallback, pasteLocations, pasteObjs);
            } else {
                pasteObjs.add(child);
            }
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
        // The list is filled parent-before-members, so each composite is queued before its
        // children.
        getPasteLocs(insertDomain, null, objects, pasteCallback, pasteLocations, pasteObjs);
        for (Object o : pasteObjs) {
            queueInsertTasks(insertDomain, pasteLocations.get(o), o, keepExistingIfEqual, pasteCallback, pasteCommands);
        }
    }

    public static class PasteReactionCommand {
        public final List<Reaction> prevActives;
        public final List<Reaction> newActives;
        public PasteReactionCommand(List<Reaction> prevActives, List<Reaction> newActives) {
            this.prevActives = prevActives;
            this.newActives = newActives;
        }
    }

    /**
     * OVERWRITE inserts the object, replacing param if it is non-null. SUBSTITUTE keeps the
     * existing object in param and redirects references to it. RENAME inserts the object under a
     * new name next to param.
     */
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
        // Every entry reaching this point comes from getPasteLocs, and children that are not
        // IPyroObject fail the cast here.
        assert(object instanceof IPyroObject);
        IPyroObject o = (IPyroObject)object;
        TVEntryPoint<IPyroObject> ep = TVEntryPoints.ep(o);
        Object root = ep.getCategoryRoot(insertDomain, o);
        if (root == null) System.err.println("No category root for " + o.getClass());
        TVEntryPoint<Object> rootEP = TVEntryPoints.ep(root);
        // With no entry point for the root, which includes a null root, the object is treated as
        // non-conflicting.
        IPyroObject existing = rootEP != null ? (IPyroObject) rootEP.getConflict(insertDomain, root, o) : null;
        // No conflicting object at the root: the object is inserted as is, and OVERWRITE with a
        // null param means nothing is replaced.
        if (existing == null) { // No conflict.
            pasteCommands.put(o, new PasteCommand(PasteCommand.OVERWRITE, pasteLoc, null));
        } else if (keepExistingIfEqual && rootEP.isEquivalent(insertDomain, root, existing, o)) { // Conflict, but equivalent.
            // A SUBSTITUTE is only added if no command exists yet, so an object queued twice
            // (explicitly and as a dependency) keeps its first decision.
            if (!pasteCommands.containsKey(o)) pasteCommands.put(o, new PasteCommand(PasteCommand.SUBSTITUTE, pasteLoc, existing));
        } else { // Conflict.
            // When existing objects are not kept, a dependent singleton that conflicts is dropped
            // entirely: it gets no command and so is neither inserted nor substituted.
            if (!keepExistingIfEqual && ep.isDependentSingleton(insertDomain, o)) return;
            
            // This code determines whether to rename the new object.
            if (ep.canRename(insertDomain, o)) {
                // Detect whether a reaction can be pasted.
                if (ep.isDependentSingleton(insertDomain, o)) {
                    ExSpec spec = (ExSpec) o;
                    Reaction r = spec.getReactionForFuel();
                    // Failing to paste the reaction means it isn't able to be renamed.
                    if (!pasteCommands.containsKey(r)) return;
                }
                pasteCommands.put(o, new PasteCommand(PasteCommand.RENAME, pasteLoc, existing));
            } else {
                if (ep.canMerge(insertDomain, o)) {
                    // A non-null merge result takes the place of the pasted object in
                    // pasteCommands, keyed by the merged object rather than by o, and it
                    // overwrites the existing one.
                    IPyroObject mergedObj = ep.mergeToRoot(insertDomain, o);
                    if (mergedObj != null) {
                        pasteCommands.put(mergedObj, new PasteCommand(PasteCommand.OVERWRITE, pasteLoc, existing));
                        return;
                    }
                }
                // Asking the callback may throw CancellationException, which aborts the whole
                // paste preparation before any operation runs.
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
}
