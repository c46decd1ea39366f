package thunderheadeng.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Replacement of the maker's colour swatch, written from its callers: an icon filled with one
 * colour, optionally outlined and drawn over a checkerboard that shows its transparency.
 */
public class ColorIcon implements Icon {
	/** Option: draw a dark outline. */
	public static final int BORDER = 1;
	/** Option: draw the colour over a checkerboard, so that its transparency shows. */
	public static final int CHECKERBOARD = 2;

	private static final int CHECK_SIZE = 4;

	private final Color d_color;
	private final int d_width;
	private final int d_height;
	private final int d_opts;

	/**
	 * @param opts the options that apply, {@link #BORDER} and {@link #CHECKERBOARD} or'ed together
	 */
	public ColorIcon(Color color, int width, int height, int opts) {
		d_color = color;
		d_width = width;
		d_height = height;
		d_opts = opts;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if ((d_opts & CHECKERBOARD) != 0) {
			for (int row = 0; row * CHECK_SIZE < d_height; row++) {
				for (int col = 0; col * CHECK_SIZE < d_width; col++) {
					g.setColor((row + col) % 2 == 0 ? Color.WHITE : Color.LIGHT_GRAY);
					g.fillRect(x + col * CHECK_SIZE, y + row * CHECK_SIZE,
						Math.min(CHECK_SIZE, d_width - col * CHECK_SIZE),
						Math.min(CHECK_SIZE, d_height - row * CHECK_SIZE));
				}
			}
		}
		g.setColor(d_color);
		g.fillRect(x, y, d_width, d_height);
		if ((d_opts & BORDER) != 0) {
			g.setColor(Color.DARK_GRAY);
			g.drawRect(x, y, d_width - 1, d_height - 1);
		}
	}

	@Override
	public int getIconWidth() {
		return d_width;
	}

	@Override
	public int getIconHeight() {
		return d_height;
	}
}
