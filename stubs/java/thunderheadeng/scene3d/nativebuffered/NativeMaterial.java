package thunderheadeng.scene3d.nativebuffered;

import thunderheadeng.scene3d.geom.IMaterial;

/**
 * Stand-in of the renderer's loaded material (the 3D renderer is not rebuilt): the renderer would
 * load the material's colours and textures for drawing; the stand-in keeps the material.
 */
public class NativeMaterial {
	private final IMaterial d_material;

	public NativeMaterial(IMaterial material) {
		d_material = material;
	}

	public IMaterial getMaterial() {
		return d_material;
	}
}
