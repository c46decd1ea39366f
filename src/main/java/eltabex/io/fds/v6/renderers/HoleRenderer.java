package eltabex.io.fds.v6.renderers;

import java.awt.Color;

import eltabex.domain.geom.Hole;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;

/** Writes a hole as HOLE boxes, with its colour where it has one; read back, HOLE records are holes. */
public class HoleRenderer extends ABlockRenderer<Hole> {
	public HoleRenderer() {
		super(Hole.class, "HOLE");
	}

	@Override
	protected void renderFaces(IFDSRecordRenderer props, FDSRenderRecord rec, Block block) {
		// Only the first face's colour is written.
		renderColor(rec, block.faces().getColors()[0]);
	}

	@Override
	protected Hole newObject(FDSParser.Context ctx, String name, AABoxGeom box, FDSRenderRecord rec) {
		Hole hole = new Hole(name, GeomNodeUtil.newNode(box));
		Color color = readColor(rec);
		// A hole whose HOLE has no colour keeps its default colours.
		if (color != null)
			hole.setColors(new Color[] { color });
		return hole;
	}
}
