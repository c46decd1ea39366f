package thunderheadeng.scene3d.picking;

/**
 * Stand-in of the renderer's collector of ray intersections, written from its callers. The 3D
 * renderer is not rebuilt and picking hits nothing, so no intersection is ever collected.
 */
public interface IIsectCollector {
	/** Reports progress while the geometry to pick against is built, keeping the pick up to date. */
	void validate();
}
