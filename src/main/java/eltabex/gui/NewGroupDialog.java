package eltabex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

import net.miginfocom.swing.MigLayout;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.util.Util;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;

/** Asks the name of a new group and the group of the category it goes in. */
public class NewGroupDialog extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final guiComboBox<Composite<?>> d_parent;
	private final guiTextField d_name = new guiTextField(Intl.intl("Group"));

	/** @param parent the group chosen at first, the root or one inside it */
	public NewGroupDialog(JFrame owner, Composite<?> root, Composite<?> parent) {
		this(owner, Intl.intl("New Group"), root, parent, List.of(), Intl.intl("Parent group:"),
			new guiLabel(Intl.intl("Name:")));
	}

	/**
	 * @param excluded objects (groups among them) that cannot be chosen, with the groups inside them
	 * @param groupLabel the label of the group chosen
	 * @param nameLabel what stands before the name field
	 */
	protected NewGroupDialog(JFrame owner, String title, Composite<?> root, Composite<?> parent,
		Collection<? extends IPyroObject> excluded, String groupLabel, JComponent nameLabel) {
		super(owner, title, OK | CANCEL);
		List<Composite<?>> groups = new ArrayList<>();
		// The combo box lists only what addGroups finds, so an excluded group and every group
		// inside it can never be chosen.
		addGroups(root, excluded, groups);
		d_parent = new guiComboBox<>(groups.toArray(new Composite<?>[0]));
		d_parent.setSelectedItem(parent);
		// Entries in the open list are indented by four spaces for each entry of the group's path
		// from the root. The combo box's own field (index -1) shows the name with no indent.
		d_parent.setRenderer(PyroGuiUtil.labelRenderer((group, index) -> (index < 0 ? ""
			: "    ".repeat(Hierarchy.getPath((IPyroObject) group, root, false).length)) + Util.getName(group)));
		getDialogPane().setLayout(new MigLayout("wrap 2", "[][grow]"));
		getDialogPane().add(new guiLabel(groupLabel));
		getDialogPane().add(d_parent, "growx, width 250");
		getDialogPane().add(nameLabel);
		getDialogPane().add(d_name, "growx");
	}

	/** Lists the group and the groups inside it, in tree order, leaving out the excluded ones. */
	private static void addGroups(Composite<?> group, Collection<? extends IPyroObject> excluded,
		List<Composite<?>> groups) {
		// Excluded objects are matched by identity, not equals. Returning before the loop also
		// leaves out every group nested inside an excluded one.
		if (excluded.stream().anyMatch(obj -> obj == group))
			return;
		groups.add(group);
		for (IPyroObject member : group.getMembers())
			if (member instanceof Composite<?> child)
				addGroups(child, excluded, groups);
	}

	/** @return the group the new group goes in */
	public Composite<?> getParentComposite() {
		return (Composite<?>) d_parent.getSelectedItem();
	}

	/** @return the name of the new group */
	public String getCompositeDescription() {
		// The name is trimmed, so a name of only spaces counts as empty.
		return d_name.getText().trim();
	}

	@Override
	protected boolean buttonPressed(int id) {
		// OK is refused while the trimmed name is empty. When the name field is disabled no name
		// is asked for, so an empty one passes. Any other button always closes.
		return id != OK || !getCompositeDescription().isEmpty() || !d_name.isEnabled();
	}

	/** The field of the name of the new group. */
	protected guiTextField getNameField() {
		return d_name;
	}
}
