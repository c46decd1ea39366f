package eltabex.domain.rasterization;

import java.util.List;

import eltabex.domain.geom.FDSObject;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** Makes the objects, of the kind of the object they come from, that hold blocks. */
public interface IFragGenerator {
	/**
	 * @param name the name of the new object
	 * @param blocks the blocks it holds
	 * @param faces the properties of the blocks' faces: six per block, in the order of the blocks
	 *        and of an {@link AABoxGeom}'s faces
	 * @return a new object, part of no model, holding the blocks
	 */
	FDSObject newFrag(String name, List<AABoxGeom> blocks, List<FaceProps> faces);

	/** @return the geometry made of the blocks, their faces in order */
	static IGeomNode toGeom(List<AABoxGeom> blocks) {
		// A single block is used as it is, and several are grouped; either way the faces run in
		// block order, six per block, matching the faces list.
		return GeomNodeUtil.newNode(blocks.size() == 1 ? blocks.get(0) : GeomUtil.group(blocks));
	}
}
