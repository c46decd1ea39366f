package thunderheadeng.scene3d.geom;

/**
 * Replacement of the renderer's read-only material attributes, written from their callers.
 * {@link MatAttrs} is the implementation.
 */
public interface IMatAttrs {
	/** @return the names of the UV sets (texture coordinates of the geometry) the textures read */
	Iterable<String> getUVSets();
}
