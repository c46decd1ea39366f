package thunderheadeng.scene3d.nativebuffered;

/**
 * Stand-in of the renderer's drawable (the 3D renderer is not rebuilt): something a
 * {@link ModelScene} holds and would draw. The stand-in draws nothing.
 */
public interface IRenderable {
}
