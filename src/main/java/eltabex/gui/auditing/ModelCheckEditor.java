/*
 * Edits one model check in a Swing panel that holds fields for ID, description and tags, a combo
 * box choosing between surface and record checks, and two renderers that share this panel, with
 * only the one matching the chosen type visible. init loads a check, or clears the text fields and
 * tags when given null. preview validates the fields and writes them straight into the given
 * check. commit writes them into a clone, then applies the clone and the tag changes to the
 * original inside one undoable task. Edits to description or tags raise the modified flag, which
 * init and commit reset.
 */
package eltabex.gui.auditing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.miginfocom.swing.MigLayout;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.RecordCheckDesc;
import eltabex.domain.auditing.SurfaceCheckDesc;
import eltabex.gui.TagEditor;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;

public class ModelCheckEditor extends guiPanel implements IEditor<ModelCheck> {

    private static final long serialVersionUID = 1274617741602977042L;
    private final guiTextField d_checkID, d_desc;
    private final TagEditor d_tags;
    private final guiComboBox<String> d_checkType;
    private final Consumer<String> d_updateCheckType;
    private final RecordCheckRenderer d_recordCheckPanel;
    private final SurfaceCheckRenderer d_surfaceCheckPanel;

    public static final String
            SURFACE_CHECK = Intl.intl("Surface"),
            RECORD_CHECK = Intl.intl("Record");

    public ModelCheckEditor() {
        super();
        // With hidemode 3, MigLayout gives hidden components no space, so the hidden renderer
        // leaves no gap; the label column is held at its minimum width and the field column takes
        // the rest.
        setLayout(new MigLayout("hidemode 3, fillx, insets 0, gap 6", "[min!][]"));

        guiLabel checkIDLabel = new guiLabel(Intl.intl("Check ID:"));
        checkIDLabel.setToolTipText(Intl.intl("ID"));
        d_checkID = new guiTextField();
        // The ID is shown read-only, and saveCheck never writes it back to the check.
        d_checkID.setEditable(false);

        // description
        guiLabel descriptionLabel = new guiLabel(Intl.intl("Description:"));
        descriptionLabel.setToolTipText(Intl.intl("Description"));
        d_desc = new guiTextField();

        guiLabel tagsLbl = new guiLabel(Intl.intl("Tags:"));
        d_tags = new TagEditor();

        guiLabel checkTypeLabel = new guiLabel(Intl.intl("Check Type:"));
        checkTypeLabel.setToolTipText(Intl.intl("Type of Model Check"));
        d_checkType = new guiComboBox<>(new String[]{SURFACE_CHECK, RECORD_CHECK});

        add(checkIDLabel);
        add(d_checkID, "growx, wrap");
        add(descriptionLabel);
        add(d_desc, "growx, wrap");
        add(tagsLbl);
        add(d_tags.getEditor(), "growx, wrap");
        add(checkTypeLabel);
        add(d_checkType, "wrap, width 100");

        d_surfaceCheckPanel = new SurfaceCheckRenderer();
        // Both renderers get this panel as their container; from here on only their visibility is
        // switched, by d_updateCheckType.
        d_surfaceCheckPanel.render(this);
        d_recordCheckPanel = new RecordCheckRenderer();
        d_recordCheckPanel.render(this);

        // The record panel is the default: any value other than SURFACE_CHECK, including
        // RECORD_CHECK, shows it and hides the surface panel.
        d_updateCheckType = check -> {
            d_surfaceCheckPanel.setVisible(false);
            d_recordCheckPanel.setVisible(true);
            if (check.equals(SURFACE_CHECK)) {
                d_surfaceCheckPanel.setVisible(true);
                d_recordCheckPanel.setVisible(false);
            }
        };

        // A JComboBox sends a deselect event for the old item and a select event for the new one,
        // so this runs twice per change and ends on the new item's visibility. The record rows are
        // cleared each time. Choosing the item that is already selected sends no event and leaves
        // the rows alone.
        d_checkType.addItemListener(e -> {
            d_updateCheckType.accept((String) e.getItem());
            d_recordCheckPanel.clearRows();
        });
        // No item event fires while the panel is built, so visibility is set once here from the
        // initial selection.
        d_updateCheckType.accept((String) d_checkType.getSelectedItem());
        d_desc.getDocument().addUndoableEditListener(e -> setModified(true));
        d_tags.getEditor().getDocument().addUndoableEditListener(e -> setModified(true));

        // The panel stays disabled until init receives a non-null check.
        setEnabled(false);
        setModified(false);
    }

    @Override
    public void init(final ModelCheck mc) {
        setEnabled(mc != null);
        if (mc != null) {
            // the type is chosen first: choosing it clears the record rows
            if (mc.getCheckDesc() instanceof SurfaceCheckDesc surfaceCheckDesc) {
                d_checkType.setSelectedItem(SURFACE_CHECK);
            } else {
                d_checkType.setSelectedItem(RECORD_CHECK);
            }
            // Both renderers get the check, whatever its type, after the combo box has been set.
            d_surfaceCheckPanel.init(mc);
            d_recordCheckPanel.init(mc);

            d_checkID.setText(mc.getName());
            d_desc.setText(mc.getDescription());
            d_desc.setEnabled(true);

            d_tags.initTags(mc);
        } else {
            // clear out contents
            d_checkID.setText("");
            d_desc.setText("");
            d_tags.clear();
        }
        // The setText calls above fire undoable edits that set the modified flag, so it is cleared
        // again here.
        setModified(false);
    }

    @Override
    public ModelCheck preview(final ModelCheck check) {
        // perform input validation
        if (!validateData(false, false))
            return null;

        // Unlike commit, preview writes into the caller's object directly and adds no undo step.
        saveCheck(check);
        return check;
    }

    @Override
    public ModelCheck commit(ModelCheck dest) {
        assert dest != null;
        assert isModified();
        assert EltaBex.getApp() != null;

        final PyroMod domain = EltaBex.getApp().getMediator();
        // The fields go into a clone, so the original changes only inside the undo session,
        // through taskImprint.
        final ModelCheck tmp = dest.clone();
        saveCheck(tmp);

        domain.getTaskManager().exec(() -> {
            try (UndoFramework.UndoSession undo = domain.undoStack().begin(Intl.intl("Edit Check"))) {
                dest.taskImprint(undo, tmp);
                d_tags.taskUpdateTags(domain, undo, List.of(dest));
            }
        });
        setModified(false);
        return dest;
    }

    protected void saveCheck(ModelCheck modelCheck) {
        modelCheck.setDescription(d_desc.getText());

        // Only the renderer for the selected type writes to the check. If the type has changed, a
        // fresh description replaces the old one first. For example, a check holding a
        // RecordCheckDesc, saved with Surface selected, gets a new SurfaceCheckDesc before the
        // surface panel fills it. A description of any other class is kept.
        String checkType = (String) d_checkType.getSelectedItem();
        if (checkType != null) {
            if (checkType.equals(SURFACE_CHECK)) {
                if (modelCheck.getCheckDesc() instanceof RecordCheckDesc) {
                    modelCheck.setCheckDesc(new SurfaceCheckDesc());
                }
                d_surfaceCheckPanel.updateCheck(modelCheck);
            }
            if (checkType.equals(RECORD_CHECK)) {
                if (modelCheck.getCheckDesc() instanceof SurfaceCheckDesc) {
                    modelCheck.setCheckDesc(new RecordCheckDesc(new ArrayList<>()));
                }
                d_recordCheckPanel.updateCheck(modelCheck);
            }
        }
    }

    @Override
    public guiPanel getEditorPanel() {
        return this;
    }

}
