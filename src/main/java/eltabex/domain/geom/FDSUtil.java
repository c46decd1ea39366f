package eltabex.domain.geom;

import java.awt.Color;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.geom.IPyroDisplayProps;

import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;

/** How FDS objects are drawn. */
final class FDSUtil {
	private FDSUtil() {
	}

	/**
	 * Converts the object to blocks under the model's options, when the view shows the FDS
	 * preview. The blocks keep the object's texture origin, so that their textures line up with
	 * the object's.
	 *
	 * @param props the 3D view's display settings; null where the view is not the program's own
	 * @return the blocks to draw in place of the object's geometry (nothing when it gives none), or
	 *         null to draw its geometry: the preview is off, the object is part of no model, or it
	 *         is not converted to blocks
	 */
	static DisplayGeom getRastDisplay(IPyroDisplayProps props, FDSObject obj, TexOrigin texOrigin) {
		// mod is bound only when the object's domain is a PyroMod.
		if (props == null || !props.isFDSPreview() || !(obj.getDomain() instanceof PyroMod mod))
			return null;
		final FDSObjectRasterization rast = mod.getRasterizations().rasterize(obj);
		// The object is not converted to blocks, so its own geometry is drawn.
		if (rast == null)
			return null;
		final IPyroObject frag = rast.getFrags(true);
		// The object is converted but gives no blocks, so nothing is drawn in its place.
		if (frag == null)
			return DisplayGeom.EMPTY;
		// Blocks that have surfaces take the object's texture origin.
		if (frag instanceof ISurfObj surfObj)
			surfObj.setTextureOrigin(texOrigin);
		// The blocks are drawn through their own getDisplayGeom and are taken to be FDS objects.
		return ((FDSObject) frag).getDisplayGeom(IPyroGeomSrc.NO_DISP_PROPS);
	}

	/**
	 * @param color the face's own colour; null to show the surface's
	 * @param options the renderer's options of the face
	 * @return the display properties of an object's face that has the surface
	 */
	static IPrimProps newObstFaceProps(Color color, Surface surf, int options) {
		return new IPrimProps.Face(color, surf, options);
	}
}
