package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * Replacement of the renderer's per-primitive display properties, written from their callers: how
 * one face, edge or vertex primitive is drawn. Immutable: each change returns new properties. Equal
 * properties must hold the same material object, since callers find and replace materials by
 * identity. Kept by imported geometry, so they are saved in model files.
 */
public interface IPrimProps extends Serializable {
	/** The default dash pattern of stippled edges (16 bits, one per pixel step: 1 drawn, 0 not). */
	int DEF_STIPPLE = 0x0F0F;

	/** @return the colour, alpha included; may be null for a face coloured by its material */
	Color getColor();

	/** @return the material, or null for none (edges and vertices have none) */
	IMaterial getMaterial();

	/** @return the renderer's option flags (for faces, 2 culls back faces) */
	int getOptions();

	/** @return these properties with colour {@code color} */
	IPrimProps setColor(Color color);

	/** @return these properties with material {@code material} (unchanged for edges and vertices) */
	IPrimProps setMaterial(IMaterial material);

	/** Properties of a face primitive: colour, material and options. */
	final class Face implements IPrimProps {
		private static final long serialVersionUID = 1L;

		private final Color d_color;
		private final IMaterial d_material;
		private final int d_options;

		public Face(Color color, IMaterial material, int options) {
			d_color = color;
			d_material = material;
			d_options = options;
		}

		@Override public Color getColor() { return d_color; }
		@Override public IMaterial getMaterial() { return d_material; }
		@Override public int getOptions() { return d_options; }
		@Override public IPrimProps setColor(Color color) { return new Face(color, d_material, d_options); }
		@Override
		public IPrimProps setMaterial(IMaterial material) {
			return new Face(d_color, material, d_options);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Face other && Objects.equals(d_color, other.d_color)
					&& d_material == other.d_material && d_options == other.d_options;
		}

		@Override
		public int hashCode() {
			return Objects.hash(d_color, System.identityHashCode(d_material), d_options);
		}
	}

	/** Properties of an edge primitive: colour, width in pixels, stipple pattern and options. */
	final class Edge implements IPrimProps {
		private static final long serialVersionUID = 1L;

		private final Color d_color;
		private final int d_width;
		private final int d_stipple;
		private final int d_options;

		public Edge(Color color, int width, int stipple, int options) {
			d_color = color;
			d_width = width;
			d_stipple = stipple;
			d_options = options;
		}

		@Override public Color getColor() { return d_color; }
		@Override public IMaterial getMaterial() { return null; }
		@Override public int getOptions() { return d_options; }
		@Override public IPrimProps setColor(Color color) { return new Edge(color, d_width, d_stipple, d_options); }
		@Override public IPrimProps setMaterial(IMaterial material) { return this; }

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Edge other && Objects.equals(d_color, other.d_color) && d_width == other.d_width
					&& d_stipple == other.d_stipple && d_options == other.d_options;
		}

		@Override
		public int hashCode() {
			return Objects.hash(d_color, d_width, d_stipple, d_options);
		}
	}

	/** Properties of a vertex primitive: colour and point size in pixels. */
	final class Vertex implements IPrimProps {
		private static final long serialVersionUID = 1L;

		private final Color d_color;
		private final double d_size;

		public Vertex(Color color, double size) {
			d_color = color;
			d_size = size;
		}

		@Override public Color getColor() { return d_color; }
		@Override public IMaterial getMaterial() { return null; }
		@Override public int getOptions() { return 0; }
		@Override public IPrimProps setColor(Color color) { return new Vertex(color, d_size); }
		@Override public IPrimProps setMaterial(IMaterial material) { return this; }

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Vertex other && Objects.equals(d_color, other.d_color) && d_size == other.d_size;
		}

		@Override
		public int hashCode() {
			return Objects.hash(d_color, d_size);
		}
	}
}
