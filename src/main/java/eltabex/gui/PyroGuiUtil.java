package eltabex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

import eltabex.domain.appearance.Material;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.ColorIcon;
import thunderheadeng.gui.DecoratedIcon;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.geom.MatAttrs;

/** Swing helpers of EltaBex. */
public class PyroGuiUtil {
	/** The badge of a new object: a small green square. */
	private static final Icon NEW_BADGE = new ColorIcon(new Color(0, 150, 0), 3, 3, 0);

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
		// Appearances whose attributes are not MatAttrs get a grey swatch.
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
		guiUtil.showError(parent, title, msg, e);
	}

	/** Shows an error message over the application's window, with the exception's own message under it. */
	public static void showError(Application app, String title, String msg, Exception e) {
		guiUtil.showError(app, title, msg, e);
	}

	/** The icon of EltaBex's own with the file name, from the resources under eltabex/icons. */
	public static ImageIcon loadEltaBexIcon(String file) {
		// The path is relative to the class path root, with no leading slash, as
		// ClassLoader.getResource expects.
		return new ImageIcon(PyroGuiUtil.class.getClassLoader().getResource("eltabex/icons/" + file));
	}

	/** The icon of EltaBex's own with the file name, scaled to a square of the size (a badge). */
	public static Icon loadEltaBexIcon(String file, int size) {
		// Width and height are both set to size, so a source image that is not square is stretched
		// to a square.
		return new ImageIcon(loadEltaBexIcon(file).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	/** The icon of an action that makes a new object: the object's icon with a new-object badge. */
	public static Icon createNewObjIcon(String file) {
		return new DecoratedIcon(loadEltaBexIcon(file), NEW_BADGE, DecoratedIcon.TOP_LEFT);
	}

	/**
	 * A renderer of list and combo box entries that shows each as {@code label} gives it from the
	 * value and its index (-1 in a combo box's own field).
	 */
	public static DefaultListCellRenderer labelRenderer(BiFunction<Object, Integer, String> label) {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
				boolean focus) {
				// The label text replaces the value before the default renderer sees it, so only
				// the text is drawn.
				return super.getListCellRendererComponent(list, label.apply(value, index), index, selected, focus);
			}
		};
	}

	/** @return the icon greyed out, as drawn on a disabled control */
	private static Icon disabled(Icon icon) {
		// The icon is painted into an ARGB image so its transparency survives the greying.
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		// The graphics is released before the image is filtered.
		g.dispose();
		return new ImageIcon(GrayFilter.createDisabledImage(img));
	}
}
