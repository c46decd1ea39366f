package thunderheadeng.scene3d.geom;

/**
 * Replacement of the renderer's material helpers, written from their callers.
 */
public final class MatUtil {
	private MatUtil() {
	}

	/**
	 * @return attributes equal to {@code attrs} whose images compare by value, so that they can be
	 *         compared with and hashed as other attributes. Here {@link Texture} already compares its
	 *         image by file, so {@code attrs} itself is returned.
	 */
	public static MatAttrs makeImagesHashable(MatAttrs attrs) {
		return attrs;
	}
}
