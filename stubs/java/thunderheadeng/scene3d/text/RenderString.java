package thunderheadeng.scene3d.text;

import javax.vecmath.Point3d;

/**
 * Stand-in of the renderer's string (the 3D renderer is not rebuilt): a text shown at a point of
 * the model.
 */
public record RenderString(String text, Point3d position) {
}
