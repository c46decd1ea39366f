package thunderheadeng.scene3d.nativebuffered;

import thunderheadeng.scene3d.geom.IDisplayProps;

/**
 * Stand-in of the renderer's display settings (the 3D renderer is not rebuilt): the settings a
 * display node reads its geometry with.
 */
public interface INativeDisplayProps extends IDisplayProps {
}
