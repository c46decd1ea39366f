/*
 * Sets up the species manager with a single editable property, the chemical formula, plus the
 * standard actions; each new species is created as a formula species under a generated name.
 */
package eltabex.gui;

import java.util.Objects;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

/** The manager of the species (FDS SPEC): the chemical formula each is given by. */
public class ExSpecManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public ExSpecManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Species"), true);
	}

	public void init(ExSpecList species, ExSpec init) {
		PropsEditor<ExSpec> editor = new PropsEditor<>();
		// A null formula shows as an empty field, and an empty field is saved back as null.
		editor.text(Intl.intl("Formula"), spec -> Objects.toString(spec.getChemFormula(), ""),
			(spec, formula) -> spec.setChemFormula(formula.isEmpty() ? null : formula));
		init(species, editor.done(), standardActions(ExSpec.class, name -> new ExSpec(name, ExSpec.TYPE_FORMULA)), init);
	}
}
