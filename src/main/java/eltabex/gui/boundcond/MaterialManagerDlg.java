/*
 * Builds the material manager's editor and hands it to the managing dialog with the standard
 * actions, which make new materials through the given factory. The editor has one optional field
 * for each material property, read and written through the material's get and set, and a check box
 * for the force-write flag.
 */
package eltabex.gui.boundcond;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

/** The manager of the solid materials (FDS MATL), which surfaces are made of, with their thermal properties. */
public class MaterialManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public MaterialManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Materials"), true);
	}

	public void init(MaterialManager materials, Material init) {
		PropsEditor<Material> editor = new PropsEditor<>();
		// There is one row for each value of Material.Prop, in the enum's order, so a property
		// added to the enum gets its row here with no other change.
		for (Material.Prop prop : Material.Prop.values())
			editor.optional(prop.label, m -> m.get(prop), (m, value) -> m.set(prop, value));
		editor.check(Intl.intl("Write even when unused"), Material::isForceWrite, Material::setForceWrite);
		init(materials, editor.done(), standardActions(Material.class, Material::new), init);
	}
}
