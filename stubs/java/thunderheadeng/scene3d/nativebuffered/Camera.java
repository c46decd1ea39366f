package thunderheadeng.scene3d.nativebuffered;

/**
 * Stand-in of the renderer's perspective camera (the 3D renderer is not rebuilt): the kind of
 * projection a scene is seen through. Nothing is drawn, so it keeps no position.
 */
public class Camera {
}
