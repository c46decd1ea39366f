package eltabex.domain.geom;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;

import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.FaceProps;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.rasterization.IFragGenerator;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.geom.IPyroDisplayProps;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.PropsBuilder;

/**
 * An obstruction (FDS OBST, or GEOM with option {@link #OPT_GEOM}): a solid whose faces have
 * surfaces and colours, one for all faces or one per face.
 */
public class Obstruction extends ASurfFDSObject implements IObstruction {
	private static final long serialVersionUID = 1L;

	/** Any surface but those that only vents can have. */
	private static final Predicate<Surface> s_surfFilter = surf -> !surf.isPredefined(PredefSurf.OPEN)
		&& !surf.isPredefined(PredefSurf.MIRROR) && !surf.isPredefined(PredefSurf.PERIODIC)
		&& !surf.isPredefined(PredefSurf.HVAC);

	private IGeomNode d_geom;
	private Surface[] d_surfs;
	private int d_options;

	/** @param surfs one surface for all faces, or one per face */
	public Obstruction(String name, IGeomNode geom, Surface[] surfs) {
		super(name);
		d_geom = geom;
		// The array is copied, so the caller's array cannot change the faces' surfaces.
		d_surfs = surfs.clone();
	}

	@Override
	public IGeomNode getGeom() {
		return d_geom;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		if (geom == d_geom)
			return;
		d_geom = geom;
		changedEvt();
	}

	@Override
	public Surface[] getSurfaces() {
		return d_surfs;
	}

	@Override
	public void setSurfaces(Surface[] surfs) {
		// The same surfaces, not equal ones: a paste may swap a copy for the model's equal surface.
		if (Arrays.equals(surfs, d_surfs, (a, b) -> a == b ? 0 : 1))
			return;
		// The array is copied, so the caller's array cannot change the faces' surfaces.
		d_surfs = surfs.clone();
		changedEvt();
	}

	@Override
	public Predicate<Surface> getSurfFilter() {
		return s_surfFilter;
	}

	@Override
	public int getNumFaces() {
		return d_geom.getNumPrims(1);
	}

	@Override
	public int getSetOptions() {
		return d_options;
	}

	@Override
	public void setOptions(int bits, boolean on) {
		// For example, options 0x81 with setOptions(0x80, false) gives 0x01.
		final int options = on ? d_options | bits : d_options & ~bits;
		if (options == d_options)
			return;
		d_options = options;
		changedEvt();
	}

	@Override
	public boolean getOptions(int bits) {
		// Every bit must be set: getOptions(0x81) is false when only 0x80 is set.
		return (d_options & bits) == bits;
	}

	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add(getOptions(OPT_GEOM) ? "GEOM" : "OBST");
	}

	@Override
	public boolean isControllable() {
		return true;
	}

	@Override
	public IFDSObjProps getFragGenerator() {
		return new FragGen();
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		// Only the program's own display settings can turn the preview on.
		final DisplayGeom preview = FDSUtil.getRastDisplay(
			drawProps instanceof IPyroDisplayProps pyroProps ? pyroProps : null, this, getTextureOrigin());
		if (preview != null)
			return preview;

		// Renderer option 2 applies to geometry that GeomUtil marks as cull geometry; otherwise
		// there is no option.
		final int options = GeomUtil.isCullGeom(d_geom) ? 2 : 0;
		final Color[] colors = getColors();
		// With one colour and one surface, a single props serves every face and no per-face list
		// is needed.
		if (colors.length == 1 && d_surfs.length == 1)
			return new DisplayGeom(d_geom, FDSUtil.newObstFaceProps(colors[0], d_surfs[0], options));
		final PropsBuilder props = new PropsBuilder();
		final int nfaces = getNumFaces();
		for (int m = 0; m < nfaces; m++)
			props.add(FDSUtil.newObstFaceProps(faceColor(m), faceSurf(m), options));
		return new DisplayGeom(d_geom, props.finalizeProps());
	}

	private Color faceColor(int face) {
		final Color[] colors = getColors();
		// A single entry serves every face. Otherwise face must be below the number of colours.
		return colors[colors.length == 1 ? 0 : face];
	}

	private Surface faceSurf(int face) {
		// A single surface serves every face. Otherwise face must be below the number of surfaces.
		return d_surfs[d_surfs.length == 1 ? 0 : face];
	}

	@Override
	public void imprint(IModelObj obj) {
		pauseUpdates();
		super.imprint(obj);
		if (obj instanceof Obstruction ref) {
			// The array is shared rather than copied, since surface arrays are only replaced,
			// never changed in place.
			d_surfs = ref.d_surfs;
			d_options = ref.d_options;
		}
		resumeUpdates();
	}

	/** A face of a block takes the face's surface as well as its colour. */
	private static class SurfFaceProps extends FaceProps {
		private final Surface d_surf;

		SurfFaceProps(Color color, Surface surf) {
			super(color);
			d_surf = surf;
		}

		@Override
		public boolean equals(Object obj) {
			// Surfaces are compared by identity, to match identityHashCode. The cast relies on
			// super.equals having rejected other classes.
			return super.equals(obj) && ((SurfFaceProps) obj).d_surf == d_surf;
		}

		@Override
		public int hashCode() {
			return 31 * super.hashCode() + System.identityHashCode(d_surf);
		}
	}

	/**
	 * The blocks of an obstruction are obstructions written as OBST, with the surfaces and colours
	 * of the faces they come from; a part thinner than a cell becomes a flat block, as in FDS.
	 */
	private class FragGen implements IFDSObjProps {
		@Override
		public FaceProps getFace(int ix) {
			// Each face props carries its surface, so the blocks can take back the surfaces of
			// their faces.
			return new SurfFaceProps(faceColor(ix), faceSurf(ix));
		}

		@Override
		public IFragGenerator getFragGenerator(RasterizationOptions rastOptions) {
			return (name, blocks, faces) -> {
				// Cloning the obstruction lets the blocks keep its other settings, including its
				// colours' source and its control input.
				final Obstruction frag = (Obstruction) Obstruction.this.clone();
				frag.setName(name);
				frag.setGeom(IFragGenerator.toGeom(blocks));
				// Blocks are always written as OBST, never as GEOM.
				frag.setOptions(OPT_GEOM, false);
				frag.setSurfaces(GeomUtil.optimize(
					faces.stream().map(face -> ((SurfFaceProps) face).d_surf).toArray(Surface[]::new)));
				frag.setColors(GeomUtil.optimize(faces.stream().map(FaceProps::getColor).toArray(Color[]::new)));
				return frag;
			};
		}

		@Override
		public boolean thickenEnabled() {
			// No thickening: a part thinner than a cell becomes a flat block.
			return false;
		}
	}
}
