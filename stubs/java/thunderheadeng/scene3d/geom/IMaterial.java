package thunderheadeng.scene3d.geom;

/**
 * Replacement of the renderer's material, written from its callers: something primitives are
 * drawn with (the model's appearances and surfaces), described by its attributes.
 */
public interface IMaterial {
	/** @return the colour, opacity and texture attributes of this material */
	IMatAttrs getAttributes();
}
