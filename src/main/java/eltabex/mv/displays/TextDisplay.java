/*
 * Draws a text label as a geometry display with an empty geometry source. It appears only in the
 * NORMAL render target and reports the display's bounding box as its bounds. The picking methods
 * do nothing, so a label never yields a ray hit, a box hit or a listed object.
 */
package eltabex.mv.displays;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.GenericGeomSrc;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.objs.node.GeomNodeLeaf;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.nativebuffered.GeomDisplay;
import thunderheadeng.scene3d.nativebuffered.IDisplayable;
import thunderheadeng.scene3d.nativebuffered.INativeDisplayProps;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.text.IDisplayableTextSrc;

public class TextDisplay extends GeomDisplay implements IPyroDisplay {
	
	private static final long serialVersionUID = 1L;

	public TextDisplay(final IDisplayableTextSrc textSrc, final INativeDisplayProps dispProps, final Object3D parent) {
		// The geometry is an empty node with an empty name, so all the visible content comes from
		// the text source.
		super(dispProps, new GenericGeomSrc("", GeomNodeLeaf.EMPTY_NODE, null), textSrc, parent);
	}

	@Override
	public void getDisplayObjs(RenderTarget target, Collection<? super IDisplayable> displays) {
		// Every other render target gets no objects, so labels appear only in the normal view.
		switch (target) {
		case NORMAL:
			Collections.addAll(displays, this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public AABox getBounds() {
		return getBoundingBox();
	}
	
	public void pickPoints(final IIsectCollector isects, final IIsectFilter filter, final Point3d rayBegin,
			final Vector3d rayDirN, final double maxDist, final ITest<AABox> tester) {
		// text labels are not pickable
	}

	public void pickBox(final IBoxCollector result, final IIsectFilter filter, final ConvexHull region) {
		// text labels are not pickable
	}

	public void getAll(final Consumer<Object> result, final IIsectFilter filter) {
		// text labels are not pickable
	}

}
