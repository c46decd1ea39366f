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

/**
 * The model's appearances. They are also the appearance library the appearance editor works on:
 * the library lives in the model file, saved with the model, and a texture stays in the image file
 * it was read from. Nothing is stored anywhere else, so every appearance is local to the model and
 * none is permanent.
 */
public class MaterialDB extends Composite<Material> {
	private static final long serialVersionUID = 1L;

	public MaterialDB() {
		super(Intl.intl("Appearances"));
	}

	/** @return the appearances */
	public Collection<Material> flatten() {
		// Only members that are appearances are returned.
		return Hierarchy.flatten(getMembers(), Material.class);
	}

	/** @return the objects of the type that the filter accepts */
	public <T> Collection<T> flatten(Class<T> type, Predicate<? super T> filter) {
		return Hierarchy.flatten(getMembers(), type, filter);
	}

	/** @return whether the appearance is kept in this model only: always, as the model holds the library */
	public boolean isLocal(Material appearance) {
		return true;
	}

	/**
	 * @return whether removing the appearance deletes it from a library outside the model, which
	 *         cannot be undone: never, as there is none
	 */
	public boolean isPermanent(Material appearance) {
		return false;
	}

	/** Puts an appearance, just added to the model, into the library: nothing more, the model is the library. */
	public void importToDB(Material appearance) {
	}

	/** Saves an edited appearance to the library: nothing to write, it is saved with the model. */
	public void updateFile(Material appearance) throws IOException {
	}

	/** @return the filters of a file chooser that offers the image files textures can be read from */
	public FileChooser.ExtensionFilter[] getFileFilters() {
		// Each suffix of an installed ImageIO reader becomes a pattern, e.g. "png" gives "*.png".
		// A reader plugged into ImageIO therefore adds its files to the chooser.
		String[] patterns = Arrays.stream(ImageIO.getReaderFileSuffixes())
			.map(suffix -> "*." + suffix).toArray(String[]::new);
		return new FileChooser.ExtensionFilter[] {
			new FileChooser.ExtensionFilter(Intl.intl("Images"), patterns) };
	}

	/** @return the image of the file, null if it holds none that can be read */
	public static IImage loadImage(String path) {
		// A file that cannot be read gives null rather than an exception, so callers must check
		// for null. Unchecked exceptions still pass through.
		try {
			return ImageManager.getImage(path, 3, 0);
		} catch (IOException e) {
			return null;
		}
	}
}
