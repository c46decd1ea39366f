package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Replacement of the maker's split button, written from its callers: a button that runs the first
 * of its actions, beside an arrow that lists all of them to choose from.
 */
public class DropDownButton extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JButton d_main = new JButton();
	private final BasicArrowButton d_arrow = new BasicArrowButton(SwingConstants.SOUTH);
	private List<Action> d_actions = List.of();

	/** @param arrowSide the side of the button the arrow is on, a {@link SwingConstants} compass direction */
	public DropDownButton(Collection<? extends Action> actions, int arrowSide) {
		super(new BorderLayout());
		add(d_main, BorderLayout.CENTER);
		add(d_arrow, switch (arrowSide) {
			case SwingConstants.NORTH -> BorderLayout.NORTH;
			case SwingConstants.SOUTH -> BorderLayout.SOUTH;
			case SwingConstants.WEST -> BorderLayout.WEST;
			default -> BorderLayout.EAST;
		});
		d_arrow.addActionListener(e -> showList());
		setAvailableActions(new ArrayList<>(actions));
	}

	/** Sets the actions: the button runs the first, the arrow lists all of them. */
	public void setAvailableActions(List<Action> actions) {
		d_actions = actions;
		d_main.setAction(actions.isEmpty() ? null : actions.get(0));
		d_main.setHideActionText(true);
		d_arrow.setEnabled(!actions.isEmpty());
	}

	private void showList() {
		JPopupMenu menu = new JPopupMenu();
		for (Action action : d_actions)
			menu.add(action);
		menu.show(this, 0, getHeight());
	}
}
