package eltabex.domain.appearance;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;

import javafx.stage.FileChooser;
import thunderheadeng.image.IImage;
import thunderheadeng.image.ImageManager;

/** The model's appearances. */
public class MaterialDB extends Composite<Material> {
	private static final long serialVersionUID = 1L;

	public MaterialDB() {
		super(Intl.intl("Appearances"));
	}

	/** @return the appearances */
	public Collection<Material> flatten() {
		return Hierarchy.flatten(getMembers(), Material.class);
	}

	/** @return the objects of the type that the filter accepts */
	public <T> Collection<T> flatten(Class<T> type, Predicate<? super T> filter) {
		return Hierarchy.flatten(getMembers(), type, filter);
	}

	/** @return the filters of a file chooser that offers the image files textures can be read from */
	public FileChooser.ExtensionFilter[] getFileFilters() {
		String[] patterns = Arrays.stream(ImageIO.getReaderFileSuffixes())
			.map(suffix -> "*." + suffix).toArray(String[]::new);
		return new FileChooser.ExtensionFilter[] {
			new FileChooser.ExtensionFilter(Intl.intl("Images"), patterns) };
	}

	/** @return the image of the file, null if it holds none that can be read */
	public static IImage loadImage(String path) {
		try {
			return ImageManager.getImage(path, 3, 0);
		} catch (IOException e) {
			return null;
		}
	}
}
