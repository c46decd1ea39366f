package eltabex.geom;

import thunderheadeng.scene3d.geom.IDisplayProps;

/**
 * The display settings of the program's 3D view, which can show the FDS preview: each FDS object
 * drawn as the grid-aligned blocks FDS will make of it.
 */
public interface IPyroDisplayProps extends IDisplayProps {
	/** @return whether FDS objects are drawn as their blocks */
	boolean isFDSPreview();
}
