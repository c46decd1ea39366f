package thunderheadeng.scene3d.nativebuffered;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Stand-in of the renderer's saved camera (the renderer is not rebuilt): where the camera stands,
 * what it looks at and which way is up.
 */
public record CameraRecord(Point3d eye, Point3d target, Vector3d up) implements Serializable {
}
