package eltabex.gui.geom;

import java.util.Collection;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.gui.NewGroupDialog;

import thunderheadeng.gui.guiCheckBox;

/**
 * Asks which group of their category objects move to, optionally a new group made in it. The
 * objects themselves, and the groups inside them, cannot be chosen.
 */
public class GroupChooserDlg extends NewGroupDialog {
	private static final long serialVersionUID = 1L;

	private final guiCheckBox d_createNew;

	public GroupChooserDlg(JFrame owner, Composite<?> categoryRoot, Composite<?> commonParent,
		Collection<IPyroObject> objs) {
		// The check box is made before super() so the superclass and this class share the same
		// instance. A field initialiser could not run before super().
		this(owner, categoryRoot, commonParent, objs, new guiCheckBox(Intl.intl("In a new group:")));
	}

	private GroupChooserDlg(JFrame owner, Composite<?> categoryRoot, Composite<?> commonParent,
		Collection<IPyroObject> objs, guiCheckBox createNew) {
		super(owner, Intl.intl("Change Group"), categoryRoot, commonParent, objs, Intl.intl("Move to group:"), createNew);
		d_createNew = createNew;
		// The name of a new group is editable only while the box is ticked. It starts disabled and
		// follows the box afterwards.
		getNameField().setEnabled(false);
		d_createNew.addItemListener(e -> getNameField().setEnabled(d_createNew.isSelected()));
	}

	/** @return the group the objects move to, or that the new group is made in */
	public Composite<?> getGroup() {
		return getParentComposite();
	}

	/** @return whether the objects move to a new group made in {@link #getGroup()} */
	public boolean isCreateNew() {
		return d_createNew.isSelected();
	}

	/** @return the name of the new group */
	public String getNewText() {
		return getCompositeDescription();
	}
}
