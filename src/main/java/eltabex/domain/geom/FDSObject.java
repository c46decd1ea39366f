package eltabex.domain.geom;

import java.awt.Color;

import eltabex.domain.rasterization.IFDSObjProps;

/**
 * A model object that FDS makes into solid geometry on its meshes (an obstruction, a hole, a
 * vent), and that can be converted to the blocks FDS will make of it.
 */
public interface FDSObject extends IModelObj {
	/**
	 * @return the colours of the faces: one for all faces, or one per face; a null colour is taken
	 *         from the face's surface, or from the kind of object
	 */
	Color[] getColors();

	/** @return what the conversion to blocks takes from the object; null when it is not converted */
	IFDSObjProps getFragGenerator();

	/** @return whether a device or control can switch the object during the simulation */
	boolean isControllable();
}
