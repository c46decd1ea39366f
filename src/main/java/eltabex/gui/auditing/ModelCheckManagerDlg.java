/*
 * Shows a model check manager's checks with one shared ModelCheckEditor and four actions: new,
 * library, rename and delete. init passes the manager, editor and actions to the base ManagerDlg,
 * and updateActions re-enables the actions after init and after each change of list selection. The
 * new action builds a check of the type picked in NewModelCheckDlg and adds it in an undoable
 * task. The library action opens ModelCheckLibraryDlg, then refreshes the list and restores a
 * selection near the old index.
 */
package eltabex.gui.auditing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.ModelCheckManager;
import eltabex.domain.auditing.RecordCheckDesc;
import eltabex.domain.auditing.ResultsEmptyCondition;
import eltabex.domain.auditing.SurfaceCheckDesc;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.guiAction;

public class ModelCheckManagerDlg extends ManagerDlg {

    private static final long serialVersionUID = -3129562941548645763L;
    /**
     * The order matters: updateActions and init reach actions by index (0 new, 2 rename, 3
     * delete), and the library action at index 1 is never disabled here.
     */
    private final Action[] d_actions;
    private final IEditor d_editor;
    private ModelCheckManager d_modelCheckMgr;
    private JFrame d_owner;

    public ModelCheckManagerDlg(JFrame owner) {
        super(owner, Intl.intl("Edit Rules"), false);

        d_owner = owner;
        d_actions = new Action[] {
                new NewAction(),
                new ModelCheckLibraryAction(ModelCheck.class),
                new RenameAction<>(this),
                new DeleteAction()
        };

        // A single editor instance is reused for whichever check is selected.
        d_editor = new ModelCheckEditor();

        setPreferredSize(new Dimension(800, 700));
    }

    private void updateActions() {
        // The index is -1 when nothing is selected, which disables rename and delete.
        int selIx = getList().getSelectedIx();

        d_actions[0].setEnabled(d_modelCheckMgr != null);
        d_actions[2].setEnabled(d_modelCheckMgr != null && selIx > -1);
        d_actions[3].setEnabled(d_modelCheckMgr != null && selIx > -1);
    }

    public void valueChanged(ListSelectionEvent evt) {
        super.valueChanged(evt);
        updateActions();
    }

    public void init(ModelCheckManager modelCheckMgr, ModelCheck modelCheck) {
        d_modelCheckMgr = modelCheckMgr;
        ((RenameAction) d_actions[2]).init(modelCheckMgr);

        // The rename action gets the manager before the base dialog is set up with it.
        super.init(d_modelCheckMgr, d_editor, d_actions, modelCheck);
        updateActions();
    }

    private class NewAction extends guiAction {

        private static final long serialVersionUID = -4464281587526765803L;

        public NewAction() {
            super(Intl.intl("New") + "...");
        }

        public void actionPerformed(ActionEvent evt) {
            // Nothing happens when preSave returns false.
            if (!preSave()) {
                return;
            }

            NewModelCheckDlg dlg = new NewModelCheckDlg(ModelCheckManagerDlg.this, d_modelCheckMgr);
            PyroMod domain = (PyroMod) d_modelCheckMgr.getDomain();
            if (dlg.doModal() == OK) {
                String checkType = dlg.getCheckType();
                ModelCheck newCheck = null;
                // Both kinds start with an empty description and a ResultsEmptyCondition. A type
                // matching neither constant leaves newCheck null, so nothing is added.
                if (checkType.equals(ModelCheckEditor.SURFACE_CHECK)) {
                    newCheck = new ModelCheck(dlg.getName(), "", new ResultsEmptyCondition(), new SurfaceCheckDesc());
                } else if (checkType.equals(ModelCheckEditor.RECORD_CHECK)) {
                    newCheck = new ModelCheck(dlg.getName(), "", new ResultsEmptyCondition(), new RecordCheckDesc(new ArrayList<>()));
                }
                if (newCheck == null) {
                    return;
                }
                ModelCheck finalNewCheck = newCheck;
                domain.getTaskManager().exec(() -> {
                    try (UndoFramework.UndoSession undo = domain.undoStack().begin(Intl.intl("New Model Check"))) {
                        AddTask.add(undo, d_modelCheckMgr, new ModelCheck[]{finalNewCheck});
                        SelectTask.select(undo, domain, finalNewCheck);
                    }
                });
                // After the task, the list is refreshed and the new check selected, and the
                // editor's modified flag is cleared once it has loaded that check.
                getList().updateModelView(d_modelCheckMgr);
                getList().select(newCheck);
                d_editor.getEditorPanel().setModified(false);
                updateActions();
            }
        }
    }

    protected class ModelCheckLibraryAction extends LibraryAction
    {
        public ModelCheckLibraryAction(Class type) {
            super(type);
        }

        public void actionPerformed(ActionEvent e){
            if (!preSave()) {
                return;
            }

            // The index is taken before the library dialog can add or delete checks.
            int ix = getList().getSelectedIx();

            EltaBex eltaBex = EltaBex.getApp();
            assert eltaBex != null;
            ModelCheckLibraryDlg dlg = new ModelCheckLibraryDlg(d_owner, eltaBex);
            dlg.doModal();

            getList().updateModelView(d_modelCheckMgr);
            int newIx;
            // The old index is clamped to the new list size. For example, ix 5 with three checks
            // left gives min(5, 2) = 2, and ix 0 with a non-empty list gives 0.
            if (ix - 1 < 0 && !d_modelCheckMgr.flatten().isEmpty()) {
                newIx = 0;
            } else {
                newIx = Math.min(ix, d_modelCheckMgr.flatten().size() - 1);
            }
            // When nothing was selected before the dialog, no selection is restored. When the
            // index is unchanged, the item is loaded directly, since the check now at that index
            // may differ.
            if (ix >= 0) { //additional check to make sure there were things to select
                getList().select(newIx);
                if (newIx == ix) //if the selected index was the same, force load
                {
                    initItem(getList().getItem(newIx));
                }
            }
        }
    }

}
