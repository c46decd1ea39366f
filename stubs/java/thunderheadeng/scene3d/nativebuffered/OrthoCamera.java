package thunderheadeng.scene3d.nativebuffered;

/**
 * Stand-in of the renderer's orthographic camera (the 3D renderer is not rebuilt): a projection
 * without perspective, as in the top, front and side views.
 */
public class OrthoCamera extends Camera {
}
