package thunderheadeng.scene3d.picking;

/**
 * Stand-in of the renderer's collector of the items inside a picked region, written from its
 * callers. The 3D renderer is not rebuilt and picking hits nothing, so nothing is ever collected.
 */
public interface IBoxCollector {
}
