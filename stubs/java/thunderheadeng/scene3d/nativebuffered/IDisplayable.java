package thunderheadeng.scene3d.nativebuffered;

/**
 * Stand-in of the renderer's display object (the 3D renderer is not rebuilt): a drawable that
 * shows the geometry or text of one model object.
 */
public interface IDisplayable extends IRenderable {
}
