package thunderheadeng.scene3d.nativebuffered;

import java.util.List;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.IMutableGeomSrc;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.text.IDisplayableTextSrc;
import thunderheadeng.scene3d.text.RenderString;

/**
 * Stand-in of the renderer's geometry node (the 3D renderer is not rebuilt): the display geometry
 * of a geometry source and the strings of a text source, as read when built or updated. The
 * renderer would fill its draw buffers from them; the stand-in only keeps them.
 */
public class GeomDisplay extends Object3D {
	private final INativeDisplayProps d_props;
	private final IMutableGeomSrc d_geomSrc;
	private final IDisplayableTextSrc d_textSrc;
	private DisplayGeom d_geom;
	private List<RenderString> d_strings;

	/**
	 * @param textSrc the strings to show with the geometry; null for none
	 * @param parent the node this one hangs under; null for none
	 */
	public GeomDisplay(INativeDisplayProps props, IMutableGeomSrc geomSrc, IDisplayableTextSrc textSrc,
			Object3D parent) {
		super(parent);
		d_props = props;
		d_geomSrc = geomSrc;
		d_textSrc = textSrc;
		update();
	}

	/**
	 * Reads the geometry and the strings again. The strings are placed at the geometry they label:
	 * the parent's where there is one (a label), else this node's.
	 */
	public void update() {
		d_geom = d_geomSrc.getDisplayGeom(d_props);
		d_strings = d_textSrc == null ? List.of()
				: List.copyOf(d_textSrc.getStrings(d_props, getParent() != null ? getParent() : this));
	}

	/** @return the source of the geometry (the object a pick of this node hits) */
	public IMutableGeomSrc getGeomSource() {
		return d_geomSrc;
	}

	/** @return the source of the strings, null for none */
	public IDisplayableTextSrc getTextSource() {
		return d_textSrc;
	}

	/** @return the geometry shown, as last read */
	public DisplayGeom getDisplayGeom() {
		return d_geom;
	}

	/** @return the strings shown, as last read */
	public List<RenderString> getStrings() {
		return d_strings;
	}

	/** @return the box around the geometry and the positions of the strings */
	@Override
	public AABox getBoundingBox() {
		final AABox box = d_geom.getGeom().getBoundingBox(new AABox());
		for (RenderString s : d_strings)
			box.extend(s.position());
		return box;
	}
}
