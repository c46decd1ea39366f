package eltabex.domain.variant;

import java.io.Serializable;
import java.util.Objects;

/**
 * A property value that takes one of several forms (say: the ambient value, a constant, a ramp):
 * the name of its form and that form's value, null for a form that carries none. Immutable.
 */
public final class Variant implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A property whose values are variants, with the value it has unless one is given. */
	public static final class Prop implements Serializable {
		private static final long serialVersionUID = 1L;

		private final Variant d_default;

		public Prop(Variant def) {
			// A property always has a default; null is refused here.
			d_default = Objects.requireNonNull(def);
		}

		public Variant getDefault() {
			return d_default;
		}
	}

	private final String d_form;
	private final Serializable d_value;

	public Variant(String form, Serializable value) {
		// The form is required. The value may be null for forms that carry none, and equals and
		// hashCode both accept a null value.
		d_form = Objects.requireNonNull(form);
		d_value = value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Variant other && d_form.equals(other.d_form) && Objects.equals(d_value, other.d_value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_form, d_value);
	}
}
