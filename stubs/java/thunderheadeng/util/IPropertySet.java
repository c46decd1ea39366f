package thunderheadeng.util;

import java.io.Serializable;

/**
 * Replacement of the maker's property set, written from its callers: a set of typed properties,
 * each named by a {@link Prop} key, that may be defined (possibly as null) or not.
 */
public interface IPropertySet {
	/** A typed property key; keys with the same name are equal (also after being read from a stream). */
	record Prop<T>(String name) implements Serializable {
	}

	/** @return the value of the property, or null if it is not defined */
	<T> T get(Prop<T> prop);

	/** Defines the property with the given value, which may be null. */
	<T> void set(Prop<T> prop, T value);

	/** Makes the property undefined. */
	void remove(Prop<?> prop);

	/** @return whether the property is defined */
	boolean isDefined(Prop<?> prop);
}
