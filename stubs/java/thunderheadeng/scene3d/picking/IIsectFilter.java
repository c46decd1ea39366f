package thunderheadeng.scene3d.picking;

/**
 * Stand-in of the renderer's pick filter, written from its callers: decides which items a pick may
 * hit. The 3D renderer is not rebuilt and picking hits nothing, so no filter is ever asked.
 */
public interface IIsectFilter {
}
