package thunderheadeng.scene3d.text;

import java.util.List;

import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.Object3D;

/**
 * Stand-in of the renderer's fixed text source (the 3D renderer is not rebuilt): strings given
 * once, such as the labels a tool shows while it works.
 */
public class ListTextSrc implements IDisplayableTextSrc {
	private final List<RenderString> d_strings;

	public ListTextSrc(List<RenderString> strings) {
		d_strings = List.copyOf(strings);
	}

	@Override
	public List<RenderString> getStrings(IDisplayProps drawProps, Object3D geomRender) {
		return d_strings;
	}
}
