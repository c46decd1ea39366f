package eltabex.gui.reaction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.PyroGuiUtil;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;

/**
 * Asks which simple-chemistry reaction is active after reactions were pasted: FDS runs one. It
 * offers the active reactions and the pasted ones; the active one is chosen at first.
 */
public class SetNewActiveSimpleReacDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final JList<Reaction> d_reactions;

	/** @param label how a reaction is named in the list */
	public SetNewActiveSimpleReacDlg(List<Reaction> pasted, Function<Reaction, String> label, List<Reaction> oldActives) {
		super(EltaBex.getApp().getActiveFrame(), Intl.intl("Set Active Reaction"), OK | CANCEL);
		// Old actives come first, so index 0 selects the active one, or the first pasted reaction
		// when none is active.
		List<Reaction> choices = new ArrayList<>(oldActives);
		choices.addAll(pasted);
		d_reactions = new JList<>(choices.toArray(new Reaction[0]));
		// Single selection means at most one reaction is returned.
		d_reactions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		d_reactions.setSelectedIndex(0);
		d_reactions.setCellRenderer(PyroGuiUtil.labelRenderer((value, index) -> label.apply((Reaction) value)));
		getDialogPane().setLayout(new MigLayout("fill", "[grow]", "[][grow]"));
		getDialogPane().add(new guiLabel(Intl.intl("Only one simple chemistry reaction can be active. Choose it:")),
			"wrap");
		getDialogPane().add(new JScrollPane(d_reactions), "grow, width 300, height 120");
	}

	/** @return the reactions to be active: the one chosen */
	public List<Reaction> getSelectedReacs() {
		return d_reactions.getSelectedValuesList();
	}

	@Override
	protected boolean buttonPressed(int id) {
		// OK is refused while nothing is selected, which is always the case for an empty list.
		// Cancel always closes.
		return id != OK || !d_reactions.isSelectionEmpty();
	}
}
