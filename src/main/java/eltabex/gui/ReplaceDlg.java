package eltabex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.miginfocom.swing.MigLayout;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.util.Util;

import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;

/**
 * Asks what the references to an object that is being deleted should point to instead: one of the
 * choices, or nothing (a null choice: the references are removed).
 */
public class ReplaceDlg<T> extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final guiComboBox<T> d_choices;
	private final guiCheckBox d_remember = new guiCheckBox(Intl.intl("Use this replacement for the other deleted objects"));

	/** @param typeDesc the kind of the object, as the user knows it ("Surfaces") */
	@SuppressWarnings("unchecked")
	public ReplaceDlg(String typeDesc, T replaced, Set<T> choices) {
		super(EltaBex.getApp().getActiveFrame(), String.format(Intl.intl("%s Replacement"), typeDesc), OK | CANCEL);
		// The choices are listed in the set's iteration order. A null member becomes the "remove
		// the references" entry.
		List<T> items = new ArrayList<>(choices);
		// The array is an Object array cast to T[]; it is only handed to the combo box.
		d_choices = new guiComboBox<>((T[]) items.toArray());
		d_choices.setRenderer(PyroGuiUtil.labelRenderer(
			(value, index) -> value == null ? Intl.intl("(remove the references)") : Util.getName(value)));
		getDialogPane().setLayout(new MigLayout("", "[][grow]"));
		getDialogPane().add(new guiLabel(String.format(Intl.intl("%s is in use. Replace the references to it with:"),
			Util.getName(replaced))), "span, wrap");
		getDialogPane().add(d_choices, "span, growx, wrap");
		getDialogPane().add(d_remember, "span");
	}

	/** @return the chosen replacement, null to remove the references */
	@SuppressWarnings("unchecked")
	public T getReplacer() {
		// Null means either the removal entry is chosen or nothing is selected.
		return (T) d_choices.getSelectedItem();
	}

	/** @return whether the choice is to be used for the other objects being deleted as well */
	public boolean getRemember() {
		return d_remember.isSelected();
	}
}
