package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Replacement of the maker's badged icon, written from its callers: an icon with a smaller one drawn
 * over one of its corners.
 */
public class DecoratedIcon implements Icon {
	/** The corners the badge may go in. */
	public static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_LEFT = 2, BOTTOM_RIGHT = 3;

	private final Icon d_base;
	private final Icon d_badge;
	private final int d_corner;

	/** @param corner where the badge goes: {@link #TOP_LEFT} … {@link #BOTTOM_RIGHT} */
	public DecoratedIcon(Icon base, Icon badge, int corner) {
		d_base = base;
		d_badge = badge;
		d_corner = corner;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		d_base.paintIcon(c, g, x, y);
		if (d_badge == null)
			return;
		int bx = (d_corner & 1) != 0 ? x + getIconWidth() - d_badge.getIconWidth() : x;
		int by = (d_corner & 2) != 0 ? y + getIconHeight() - d_badge.getIconHeight() : y;
		d_badge.paintIcon(c, g, bx, by);
	}

	@Override
	public int getIconWidth() {
		return d_base.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return d_base.getIconHeight();
	}
}
