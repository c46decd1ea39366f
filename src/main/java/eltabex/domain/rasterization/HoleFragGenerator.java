package eltabex.domain.rasterization;

import java.awt.Color;
import java.util.List;

import eltabex.domain.GeomUtil;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;

import thunderheadeng.geometry.objs.AABoxGeom;

/** Makes holes that hold blocks, each a copy of the hole the blocks come from. */
public class HoleFragGenerator implements IFragGenerator {
	private final Hole d_hole;

	/**
	 * @param hole the hole the blocks come from
	 * @param rastOptions the options of the conversion; a hole's blocks take nothing from them
	 */
	public HoleFragGenerator(Hole hole, RasterizationOptions rastOptions) {
		d_hole = hole;
	}

	@Override
	public FDSObject newFrag(String name, List<AABoxGeom> blocks, List<FaceProps> faces) {
		// The copy keeps the hole's other settings; only the name, geometry and colours are
		// replaced.
		Hole frag = (Hole) d_hole.clone();
		frag.setName(name);
		frag.setGeom(IFragGenerator.toGeom(blocks));
		// Colours go one per face, six per block, in block order, so they match the faces of
		// toGeom's geometry.
		frag.setColors(GeomUtil.optimize(faces.stream().map(FaceProps::getColor).toArray(Color[]::new)));
		return frag;
	}
}
