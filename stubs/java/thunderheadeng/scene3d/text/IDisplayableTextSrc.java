package thunderheadeng.scene3d.text;

import java.util.List;

import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.Object3D;

/**
 * Stand-in of the renderer's text source (the 3D renderer is not rebuilt): something that shows
 * strings in the 3D view, such as an object's label.
 */
public interface IDisplayableTextSrc {
	/**
	 * @param drawProps the view's display settings
	 * @param geomRender the display node of the geometry the strings label (they may be placed
	 *        from its bounding box)
	 * @return the strings to show
	 */
	List<RenderString> getStrings(IDisplayProps drawProps, Object3D geomRender);
}
