package eltabex.domain;

import java.util.List;

/**
 * A geometry source whose geometry is made from other sources, so that moving it means moving
 * those.
 */
public interface IImplicitGeomSrc extends IPyroGeomSrc {
	/**
	 * Appends the sources this object's geometry is made from; none means it stands for itself.
	 */
	void getDefiningObjs(List<IPyroGeomSrc> out);
}
