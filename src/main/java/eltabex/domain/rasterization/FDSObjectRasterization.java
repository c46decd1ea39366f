package eltabex.domain.rasterization;

import java.util.List;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.ModelComposite;

import thunderheadeng.geometry.objs.AABoxGeom;

/** The blocks that one object, or a set of identical objects converted together, gives. */
public class FDSObjectRasterization {
	/** The objects converted, the first of which gives the new objects their kind and name. */
	public final List<FDSObject> sources;

	private final IFragGenerator d_gen;
	private final List<AABoxGeom> d_blocks;
	/** Six per block. */
	private final List<FaceProps> d_faces;

	FDSObjectRasterization(List<FDSObject> sources, IFragGenerator gen, List<AABoxGeom> blocks,
		List<FaceProps> faces) {
		// The lists are held as given, not copied.
		this.sources = sources;
		d_gen = gen;
		d_blocks = blocks;
		d_faces = faces;
	}

	/**
	 * @param geomGroups whether the blocks stay together as one object
	 * @return null when there are no blocks; an object of the sources' kind holding the blocks
	 *         where they stay together or are one; else a group of such objects, one per block
	 */
	public IPyroObject getFrags(boolean geomGroups) {
		// No blocks, nothing to add.
		if (d_blocks.isEmpty()) return null;
		String name = sources.get(0).getName();
		// When the blocks stay together, or there is only one, the result is a single object with
		// the first source's name.
		if (geomGroups || d_blocks.size() == 1) return d_gen.newFrag(name, d_blocks, d_faces);
		ModelComposite group = new ModelComposite(name);
		for (int m = 0; m < d_blocks.size(); m++) {
			// One object per block, numbered from 1. Block m takes faces 6m to 6m+5; e.g. the
			// second block is "name-2" with faces 6 to 11. Both sublists are views.
			group.add(d_gen.newFrag(name + "-" + (m + 1), d_blocks.subList(m, m + 1),
				d_faces.subList(6 * m, 6 * m + 6)));
		}
		return group;
	}
}
