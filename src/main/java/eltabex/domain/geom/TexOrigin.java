package eltabex.domain.geom;

import java.io.Serializable;

import eltabex.geom.Geometry;

import thunderheadeng.units.UnitPoint3D;

/**
 * The point textures on an object's faces are laid from (FDS TEXTURE_ORIGIN).
 *
 * @param origin the point, in world coordinates
 */
public record TexOrigin(UnitPoint3D origin) implements Serializable {
	/** The origin of the world. */
	public static final TexOrigin DEF_WORLD = new TexOrigin(new UnitPoint3D(0, 0, 0, Geometry.LU));
}
