package eltabex.mv;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.geom.IPyroDisplayProps;

import thunderheadeng.scene3d.nativebuffered.INativeDisplayProps;
import thunderheadeng.scene3d.nativebuffered.NativeMaterial;

/**
 * The display settings of the 3D view: whether FDS objects are drawn as the blocks FDS makes of
 * them (the FDS preview), and the materials surfaces are drawn with.
 */
public class PyroDrawProps implements IPyroDisplayProps, INativeDisplayProps {
	/** The largest distance, in model length units, of a drawn curve or surface from the true one */
	private static final double TOLERANCE = 0.01;

	/**
	 * False until the view applies its filters.
	 */
	private boolean d_fdsPreview;

	@Override
	public boolean isFDSPreview() {
		return d_fdsPreview;
	}

	public void setFDSPreview(boolean preview) {
		d_fdsPreview = preview;
	}

	/** The view draws every object solid. */
	@Override
	public boolean isWireframe(Object id) {
		return false;
	}

	@Override
	public double getCurveError() {
		return TOLERANCE;
	}

	/**
	 * The same tolerance bounds curves and faces alike.
	 */
	@Override
	public double getFaceError() {
		return TOLERANCE;
	}

	/** @return the material the surface is drawn with */
	public NativeMaterial getNativeMat(Surface surf) {
		// A new material on each call; nothing is cached here.
		return new NativeMaterial(surf);
	}
}
