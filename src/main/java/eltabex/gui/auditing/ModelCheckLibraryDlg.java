/*
 * Copies model checks in either direction between the current model's checks and the checks read
 * from a library file. Each copy is a clone, renamed with a numbered suffix when its name already
 * exists at the target. Copying into the model adds the clones to the model check manager in one
 * undoable task, together with their tags, and selects them. Copying to the library only changes
 * the in-memory list and marks it unsaved until serialize writes the file. d_curModel and
 * d_libModel back the two JLists, and every copy or delete reloads the affected list from them.
 */
package eltabex.gui.auditing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.stage.FileChooser;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.Serialized;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagsUtil;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.actions.Actions;
import eltabex.gui.actions.IActionOp;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.EltaBexObjectOutputStream;
import eltabex.util.Util;

import thunderheadeng.gui.ALibraryDlg;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.util.FileFilters;

/**
 * Dialog for copying model checks between the current model (left list) and
 * a check library file (right list).
 */

public class ModelCheckLibraryDlg extends ALibraryDlg<ModelCheck> {

    /**
     * Replaced by each successful deserialize and by resetLibModel; saveToLibrary and
     * deleteLibObjs change it in place.
     */
    private List<ModelCheck> d_libModel;
    /**
     * A copy of the manager's flattened checks taken when the dialog is built, kept in step by
     * copies and deletes made here.
     */
    private final List<ModelCheck> d_curModel;
    private final PyroMod d_domain;
    private final String
            d_predefinedLibInstallPath,
            d_predefinedLibAppDataPath;

    private final static String libExt = "pslib";

    /**
     * Builds a new dialog to copy the model checks of the current model
     * to/from a library.
     *
     * @param owner     The owning frame
     * @param app       The app to get storage location information from
     */
    public ModelCheckLibraryDlg(JFrame owner, EltaBex app) {
        super(owner, app, Intl.intl("Model Check Libraries"), libExt);
        d_domain = app.getMediator();
        d_curModel = new ArrayList<>();

        d_predefinedLibInstallPath = new File(d_app.getInstallDir()).getPath();
        d_predefinedLibAppDataPath = new File(d_app.getAppDataDir()).getPath();

        d_curModel.addAll(d_domain.getModelCheckMgr().flatten());
        d_libModel = new ArrayList<>();

        // The model list is filled before the base class init runs.
        loadList(d_curModel, d_modelObjs, ModelCheck.class);
        init(PyroPrefs.PREF_LASTLIBRARY, PyroPrefs.LastFDSDatabaseDirProp, ModelCheck.class);
    }

    // Overridden functions

    protected void loadFromLibrary() {
        d_app.beginWaitCursor();
        // The clones join d_curModel and the list at once; the task below is what adds them to the
        // model check manager.
        List<ModelCheck> added = copyListSelection(d_libObjs, d_modelObjs, d_curModel);
        d_domain.getTaskManager().exec(() -> {
            try (UndoFramework.UndoSession undo = d_domain.undoStack().begin(Intl.intl("Add Checks"))){
                for (ModelCheck check : added) {
                    // Only the names of the check's tags are passed. The Tag set returned for
                    // d_domain.getTags() is then set on the check before it is added, so the check
                    // is added carrying that returned set.
                    Set<Tag> tags = TagsUtil.taskAddRequiredTags(undo, d_domain.getTags(),
                        check.getTags().stream().map(NamedPyroObject::getName).collect(Collectors.toSet()));
                    TagsUtil.taskEditTagsDirect(undo, List.of(check), tags);
                    AddTask.add(undo, d_domain.getModelCheckMgr(), new ModelCheck[]{check});
                }
                // All added checks are selected in the same session, so a single undo reverses the
                // whole load.
                SelectTask.select(undo, d_domain, added);
            }
        });
        d_app.endWaitCursor();
    }

    protected void saveToLibrary() {
        d_app.beginWaitCursor();
        // Nothing is written to disk here; the unsaved flag is set only when at least one check
        // was copied.
        if (!copyListSelection(d_modelObjs, d_libObjs, getLibModel()).isEmpty()) {
            setUnsaved(true);
        }
        d_app.endWaitCursor();
    }

    protected File serialize(List<ModelCheck> checks, boolean prompt) {
        File f = new File(d_currentLib);
        // The save dialog appears when the library file does not exist yet or a prompt is asked
        // for. The suggested name is the current library's base name plus the library extension. A
        // name typed without it gets it appended, e.g. "walls" becomes "walls.pslib".
        if (!f.exists() || prompt) {
            guiJFXFileChooser chooser = new guiJFXFileChooser(
                    String.format("%s.%s", FilenameManager.splitFilename(d_currentLib)[0], libExt),
                    (String) PyroPrefs.get(PyroPrefs.LastFDSDatabaseDirProp),
                    null,
                    false,
                    false,
                    false,
                    new FileChooser.ExtensionFilter[]{FileFilters.EXT_FILTER_PSLIB}
            );
            f = chooser.showSaveDialog();
            if (f != null && !f.getName().endsWith("." + libExt))
                f = new File(f.getPath() + "." + libExt);
        }
        // A cancelled save dialog returns null and writes nothing.
        if (f == null)
            return null;
        try (ObjectOutputStream oos = new EltaBexObjectOutputStream(new FileOutputStream(f))) {
            oos.writeObject(checks);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getParent(), e.getLocalizedMessage(), Intl.intl("Error"), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
        return f;
    }

    protected List<ModelCheck> deserialize(String filename, boolean showWarnings) {
        List<ModelCheck> newLibModel;
        try (FileInputStream fis = new FileInputStream(filename);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            // A .psm file is read as a whole model and only its model check manager's checks are
            // kept. Any other file must hold a serialized list of checks.
            if (filename.endsWith(".psm")) {
                EltaBexObjectInputStream ois = new EltaBexObjectInputStream(bis, false, Optional.of(new File(filename)));
                newLibModel = new ArrayList<>(((Serialized) ois.readObject()).modelCheckManager.flatten(ModelCheck.class));
            }
            else {
                EltaBexObjectInputStream ois = new EltaBexObjectInputStream(bis, false);
                newLibModel = (List<ModelCheck>) ois.readObject();
            }
        } catch (ClassNotFoundException | IOException cnfe) {
            if (showWarnings)
                JOptionPane.showMessageDialog(getParent(), cnfe.getLocalizedMessage(), Intl.intl("Error"), JOptionPane.WARNING_MESSAGE);
            cnfe.printStackTrace();
            return null;
        }
        d_libModel = newLibModel;
        return newLibModel;
    }

    protected void decorateCells(ALibraryDlg.ManagerRenderer r, JList list, Object value, int index,
                                 boolean isSelected, boolean cellHasFocus) {
        var obj = (IPyroObject) value;
        r.setText(Util.getName(obj));
    }

    protected void deleteModObjs() {
        List<ModelCheck> deleted = d_modelObjs.getSelectedValuesList();
        if (!deleted.isEmpty()) {
            IActionOp delOp = Actions.prepareDeleteTask(d_domain, deleted);
            // A null op means the delete will not go ahead, so both the list and the model stay as
            // they were.
            if (delOp == null) {
                return;
            }
            // the checks leave the dialog's list only once the delete is sure to happen
            deleteObjs(d_modelObjs, d_curModel);
            // The checks leave the model check manager only inside this undo session, run through
            // the task manager.
            Task t = () -> {
                try (UndoFramework.UndoSession undo = d_domain.undoStack().begin(Intl.intl("Delete Objects"))) {
                    delOp.accept(undo);
                }
            };
            d_domain.getTaskManager().exec(t);
        }
    }

    protected void deleteLibObjs() {
        if (!deleteObjs(d_libObjs, d_libModel).isEmpty()) {
            setUnsaved(true);
        }
    }

    // New functions

    private String getNewName(ModelCheck namedObj, Collection<? extends ModelCheck> containerCopiedTo) {
        String
                baseName = namedObj.getName(),
                newName = baseName;
        int i = 1;
        boolean alreadyExists;

        do {
            alreadyExists = false;

            for (INamed o : containerCopiedTo) {
                if (o.getName().equals(newName)) {
                    alreadyExists = true;
                    break;
                }
            }

            if (alreadyExists)
                newName = baseName + " (" + (i++) + ")";
        } while (alreadyExists);

        return newName;
    }

    /**
     * @param containerCopiedTo - the collection that will be written to
     *                          (i.e. where the objects are going)
     * @return the copies that were added (if nothing was selected,
     * returns an empty list)
     */
    public List<ModelCheck> copyListSelection(
            JList<ModelCheck> jlistBeingCopied,
            JList<ModelCheck> jlistCopiedTo,
            List<ModelCheck> containerCopiedTo) {

        List<ModelCheck> objsToCopy = jlistBeingCopied.getSelectedValuesList();
        if (objsToCopy.isEmpty()) {
            // if nothing is selected for copying, return a blank list
            return Collections.emptyList();
        }

        // A LinkedHashMap keeps the pairs in selection order.
        Map<ModelCheck, ModelCheck> replacements = new LinkedHashMap<>();

        for (ModelCheck namedObj : objsToCopy) {
            String newName = getNewName(namedObj, containerCopiedTo);

            ModelCheck newObj = namedObj.clone();
            if (!newName.equals(namedObj.getName()))
                newObj.setName(newName);

            replacements.put(namedObj, newObj);
        }

        // Each selected original is swapped for its clone at the same index, so the caller gets
        // the clones in selection order, never the originals.
        for (ModelCheck namedObj : replacements.keySet()) {
            int replIndex = objsToCopy.indexOf(namedObj);
            objsToCopy.remove(replIndex);
            objsToCopy.add(replIndex, replacements.get(namedObj));
        }

        containerCopiedTo.addAll(objsToCopy);

        // The target JList is rebuilt from its whole backing list, not only from the new items.
        loadList(containerCopiedTo, jlistCopiedTo, ModelCheck.class);
        return objsToCopy;
    }

    protected List<ModelCheck> deleteObjs(JList<ModelCheck> jlist, List<ModelCheck> model) {
        // The selected items are removed from the backing list, which is then reloaded into the
        // JList; the removed items are returned so callers can tell whether anything changed.
        List<ModelCheck> objs = jlist.getSelectedValuesList();
        if (objs.isEmpty()) {
            return new ArrayList<>();
        }
        for (ModelCheck obj : objs) {
            model.remove(obj);
        }
        loadList(model, jlist, ModelCheck.class);
        return objs;
    }

    protected List<ModelCheck> getLibModel() { return d_libModel; }

    protected void resetLibModel() { d_libModel = new ArrayList<>(); }

    @Override
    protected PyroMod getDomain() { return d_domain; }

    /**
     * Both library files and model files are offered when opening, which deserialize reads through
     * its two branches.
     */
    protected FileChooser.ExtensionFilter[] getFileFilter() {
        return new FileChooser.ExtensionFilter[]{
                FileFilters.EXT_FILTER_PSLIB,
                FileFilters.EXT_FILTER_ELTABEX};
    }

    protected String getPredefinedPath() {
        return d_predefinedLibInstallPath;
    }

    protected String getAppDataPath() {
        return d_predefinedLibAppDataPath;
    }
}
