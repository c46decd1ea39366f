package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Replacement of the renderer's material attributes, written from their callers: a diffuse colour,
 * an opacity and an optional diffuse texture. Immutable: each change returns new attributes. Equal
 * when all attributes are equal. Kept by surfaces and appearances, so it is saved in model files.
 */
public final class MatAttrs implements IMatAttrs, Serializable {
	private static final long serialVersionUID = 1L;

	/** An attribute that {@link #mergeWith(IMatAttrs, Set)} can take over from other attributes. */
	public enum Prop { DIFFUSE_COLOR, OPACITY, DIFFUSE_TEXTURE }

	private static final Set<Prop> s_settableProps = Collections.unmodifiableSet(EnumSet.allOf(Prop.class));

	/** Opaque colour (alpha is always 255). */
	private final Color d_diffuse;
	/** 0 (clear) to 1 (opaque). */
	private final float d_opacity;
	/** Null: none. */
	private final Texture d_diffuseTex;

	/** White, opaque, untextured attributes. */
	public MatAttrs() {
		this(Color.WHITE, 1f, null);
	}

	/** White, opaque attributes showing {@code diffuseTex} (null: none). */
	public MatAttrs(Texture diffuseTex) {
		this(Color.WHITE, 1f, diffuseTex);
	}

	private MatAttrs(Color diffuse, float opacity, Texture diffuseTex) {
		d_diffuse = diffuse;
		d_opacity = opacity;
		d_diffuseTex = diffuseTex;
	}

	/** @return the attributes an editor may set, for {@link #mergeWith(IMatAttrs, Set)} */
	public static Set<Prop> getSettableProps() {
		return s_settableProps;
	}

	/** @return the diffuse colour with the opacity as its alpha */
	public Color getDiffuseColorWithOpacity() {
		return new Color(d_diffuse.getRed(), d_diffuse.getGreen(), d_diffuse.getBlue(),
				Math.round(d_opacity * 255));
	}

	/** @return these attributes with the RGB of {@code color} as diffuse colour and its alpha as opacity */
	public MatAttrs applyColorToDiffuseAndOpacity(Color color) {
		return new MatAttrs(new Color(color.getRGB() & 0xFFFFFF), color.getAlpha() / 255f, d_diffuseTex);
	}

	/**
	 * @param other attributes to take values from; must be {@code MatAttrs}, the only kind there is
	 * @param props the attributes taken from {@code other}
	 * @return these attributes with the listed ones replaced by those of {@code other}
	 */
	public MatAttrs mergeWith(IMatAttrs other, Set<Prop> props) {
		final MatAttrs src = (MatAttrs) other;
		return new MatAttrs(
				props.contains(Prop.DIFFUSE_COLOR) ? src.d_diffuse : d_diffuse,
				props.contains(Prop.OPACITY) ? src.d_opacity : d_opacity,
				props.contains(Prop.DIFFUSE_TEXTURE) ? src.d_diffuseTex : d_diffuseTex);
	}

	@Override
	public Iterable<String> getUVSets() {
		return d_diffuseTex == null ? List.of() : List.of(d_diffuseTex.getUVSet());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MatAttrs other && d_diffuse.equals(other.d_diffuse)
				&& d_opacity == other.d_opacity && Objects.equals(d_diffuseTex, other.d_diffuseTex);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_diffuse, d_opacity, d_diffuseTex);
	}
}
