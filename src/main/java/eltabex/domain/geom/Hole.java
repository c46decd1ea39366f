/*
 * Represents a hole model object whose geometry node is drawn as a translucent face and rasterized
 * through a hole fragment generator. getDisplayGeom prefers a rasterized display and otherwise
 * builds face props from the object's colors, forcing a fixed alpha onto each one. readObject
 * converts older serialized geometry to a pruned node.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

import eltabex.domain.GeomUtil;
import eltabex.domain.rasterization.FaceProps;
import eltabex.domain.rasterization.HoleFragGenerator;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.rasterization.IFragGenerator;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.geom.IPyroDisplayProps;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.FlattenedProps;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.UniformProps;
import thunderheadeng.scene3d.picking.IPickable;

public class Hole extends AFDSObject implements IHole
{
	static final long serialVersionUID = 1L;
	public static final double ALPHA = 0.4;
	/**
	 * The alpha is (int)(256*0.4), which is 102, so the default is gray at 102 out of 255 opacity.
	 */
	public static final Color DEF_COLOR = new Color(
			Color.GRAY.getRed(), Color.GRAY.getGreen(), Color.GRAY.getBlue(), (int) (256*ALPHA));
	
	private Object d_geom;
	
	public Hole(String name, IGeomNode geom) {
		super(name);
		d_geom = geom;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		boolean prior87 = EltaBexObjectInputStream.getVersion(in) < 87;
		// Streams below version 87 may hold a bare IGeom; it is wrapped as a node without elements
		// and pruned.
		if (prior87) {
			if (d_geom instanceof IGeom) {
				d_geom = GeomNodeUtil.newNode((IGeom) d_geom, Elements.NONE);
			} else assert d_geom instanceof IGeomNode;
			d_geom = ((IGeomNode) d_geom).prune();
		}
	}
	
	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add("HOLE");
	}

	@Override
	public IFDSObjProps getFragGenerator() {
		return new FragGen();
	}
	
	@Override
	public IModelObj getRestoreObject() {
		return (Hole) clone();
	}

	@Override
	public void imprint(IModelObj obj) {
		if (!(obj instanceof Hole)) {
			assert false;
			return;
		}
		
		// The superclass imprint runs between pauseUpdates and resumeUpdates, after a type check
		// that ignores non-hole objects.
		pauseUpdates();
		super.imprint(obj);
		resumeUpdates();
	}
	
	private class FragGen implements IFDSObjProps
	{
		/**
		 * Built once from the first color when the generator is created, and returned for every
		 * face index.
		 */
		private FaceProps d_faceProps = new FaceProps(getColors()[0]);
		
		@Override
		public FaceProps getFace(int ix) {
			return d_faceProps;
		}
		
		@Override
		public IFragGenerator getFragGenerator(RasterizationOptions rastOptions) {
			return new HoleFragGenerator(Hole.this, rastOptions);
		}

		@Override
		public boolean thickenEnabled() {
			return true;
		}
	}

	/**@return <code>true</code> always*/
	@Override
	public boolean isControllable() {
		return true;
	}
	
	@Override
	public DisplayGeom getPickGeom(IDisplayProps dprops, Runnable validateProgress) {
		final IGeomNode pickable = getGeom().getPickable(validateProgress, dprops.isWireframe(this));
		return new DisplayGeom(pickable, IPickable.DEF_PROPS);
	}
	
	@Override
	public IGeomNode getGeom() {
		return (IGeomNode) d_geom;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		if (geom == d_geom) return;
		d_geom = geom;
		changedEvt();
	}
	
	private static IPrimProps toProps(Color c, boolean cull) {
		// A null color becomes DEF_COLOR; any other color keeps its RGB and gets alpha 102,
		// discarding its own alpha. The cull flag passes option 2 when set, else 0.
		if (c == null) {
			c = DEF_COLOR;
		} else {
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) (256*ALPHA));
		}
		
		return new IPrimProps.Face(c, null, cull ? 2 : 0);
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		//Try to get a rasterized geom first
		final IPyroDisplayProps pyroProps = drawProps instanceof IPyroDisplayProps ? 
				(IPyroDisplayProps) drawProps : null;
		// Display props that are not IPyroDisplayProps are passed as null; a non-null result is
		// the rasterized display and is used as is.
		final DisplayGeom disp = FDSUtil.getRastDisplay(pyroProps, this, TexOrigin.DEF_WORLD);
		if (disp != null) return disp;
		
		//Get a non-rasterized geom
		final Color[] c = getColors();
		final boolean cullGeom = GeomUtil.isCullGeom(getGeom());
		final IPropsSrc props;
		// One color yields uniform props for all primitives; several colors yield one face prop
		// per color, in order.
		if (c.length == 1) {
			props = new UniformProps(toProps(c[0], cullGeom));
		} else {
			final IPrimProps[] fprops = new IPrimProps[c.length];
			for (int m=0; m < c.length; m++) {
				fprops[m] = toProps(c[m], cullGeom);
			}
			props = new FlattenedProps(fprops);
		}
		return new DisplayGeom(getGeom(), props);
	}
}
