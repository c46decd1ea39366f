package eltabex.domain.appearance;

import java.util.Objects;

import org.jscience.physics.units.SI;

import eltabex.domain.NamedPyroObject;

import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.units.UnitDouble;

/**
 * An appearance: the colour, opacity and texture that surfaces and imported geometry are drawn
 * with, and the size over which its texture repeats.
 */
public class Material extends NamedPyroObject implements IMaterial {
	private static final long serialVersionUID = 1L;

	private IMatAttrs d_attrs;
	private UnitDouble d_width;
	private UnitDouble d_height;

	/** An appearance whose texture repeats every metre each way. */
	public Material(String name, IMatAttrs attrs) {
		super(name);
		d_attrs = attrs;
		d_width = new UnitDouble(1, SI.METER);
		// Height starts as the same object as the width: one metre.
		d_height = d_width;
	}

	@Override
	public IMatAttrs getAttributes() {
		return d_attrs;
	}

	public void setAttributes(MatAttrs attrs) {
		d_attrs = attrs;
		changedEvt();
	}

	/** @return the width over which the texture repeats */
	public UnitDouble getWidth() {
		return d_width;
	}

	/** @return the height over which the texture repeats */
	public UnitDouble getHeight() {
		return d_height;
	}

	/** Sets the width and height over which the texture repeats. */
	public void setSize(UnitDouble width, UnitDouble height) {
		d_width = width;
		d_height = height;
		changedEvt();
	}

	/**
	 * @return true if the other appearance has the same name, attributes and texture size, whatever
	 *         its state in the model
	 */
	public boolean pseudoEquals(Material other) {
		// Name and attributes are compared null-safely. The texture size is compared with equals,
		// so the fields must not be null.
		return other != null && Objects.equals(getName(), other.getName()) && Objects.equals(d_attrs, other.d_attrs)
			&& d_width.equals(other.d_width) && d_height.equals(other.d_height);
	}

	@Override
	public boolean equals(Object obj) {
		// The cast is reached only after the base class has found the two equal.
		return super.equals(obj) && pseudoEquals((Material) obj);
	}

	@Override
	public int hashCode() {
		// Using the base hash only stays consistent with equals, since equal appearances are
		// always equal in the base class.
		return super.hashCode();
	}
}
