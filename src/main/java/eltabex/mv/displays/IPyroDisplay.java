package eltabex.mv.displays;

import java.util.Collection;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.nativebuffered.IDisplayable;

/** The display of one object of the model in the 3D view. */
public interface IPyroDisplay {
	/** Collects the scene objects that draw this display in the render pass. */
	void getDisplayObjs(RenderTarget target, Collection<? super IDisplayable> displays);

	/** @return the box around what the display shows */
	AABox getBounds();
}
