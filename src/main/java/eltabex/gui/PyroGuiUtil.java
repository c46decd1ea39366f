package eltabex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import eltabex.domain.appearance.Material;

import thunderheadeng.gui.ColorIcon;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.geom.MatAttrs;

/** Swing helpers of EltaBex. */
public class PyroGuiUtil {
	private PyroGuiUtil() {
	}

	/**
	 * Makes small icons of an appearance, one per filter. Icons that have to be loaded in the
	 * background are handed to whenDone once they are ready; the swatches of the appearance's
	 * colour made here are ready at once, so whenDone is not called for them.
	 *
	 * @param colorOptions the {@link ColorIcon} options of the swatches
	 * @return the icons, in the order of the filters
	 */
	public static Icon[] getIconsAsync(Consumer<Icon[]> whenDone, Material appearance, int width, int height,
		int colorOptions, guiUtil.ImageFilter[] filters) {
		Color color = appearance.getAttributes() instanceof MatAttrs attrs ? attrs.getDiffuseColorWithOpacity()
			: Color.GRAY;
		Icon icon = new ColorIcon(color, width, height, colorOptions);
		Icon[] icons = new Icon[filters.length];
		for (int f = 0; f < filters.length; f++)
			icons[f] = filters[f] == guiUtil.ImageFilter.DISABLED ? disabled(icon) : icon;
		return icons;
	}

	/** Shows an error message, with the exception's own message under it. */
	public static void showError(Component parent, String title, String msg, Exception e) {
		JOptionPane.showMessageDialog(parent, msg + "\n" + e.getLocalizedMessage(), title, JOptionPane.ERROR_MESSAGE);
	}

	/** @return the icon greyed out, as drawn on a disabled control */
	private static Icon disabled(Icon icon) {
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return new ImageIcon(GrayFilter.createDisabledImage(img));
	}
}
