package eltabex.domain.quantity;

import java.util.Arrays;
import java.util.stream.Collectors;

import eltabex.domain.IPyroObject;
import eltabex.util.Util;

/**
 * A {@link Quantity} measured for model objects: the species of a volume fraction, the material of
 * a solid density, the duct or nodes of an HVAC quantity, the control of a control value. Made by
 * {@link Quantity#create(IPyroObject...)}; immutable. Equal to another of the same quantity for the
 * very same objects (the references, not equal copies).
 */
public final class ObjectQuantity<T extends IPyroObject> implements IQuantity {
	private static final long serialVersionUID = 1L;

	private final Quantity d_quantity;
	/** The objects, in the order the quantity takes them; not to be changed. */
	public final T[] objects;

	/**
	 * Stores the array as given; Quantity.create passes its own clone, so no caller holds it.
	 */
	ObjectQuantity(Quantity quantity, T[] objects) {
		d_quantity = quantity;
		this.objects = objects;
	}

	@Override
	public Quantity get() {
		return d_quantity;
	}

	/** @return whether {@code obj} is one of the objects */
	public boolean refersTo(Object obj) {
		// By reference: an equal copy of an object does not count.
		return Arrays.stream(objects).anyMatch(o -> o == obj);
	}

	@Override
	public boolean equals(Object obj) {
		// Same constant and the same objects by reference, in the same order. A pressure
		// difference from node A to B is not equal to one from B to A.
		if (!(obj instanceof ObjectQuantity<?> that) || d_quantity != that.d_quantity
			|| objects.length != that.objects.length)
			return false;
		for (int i = 0; i < objects.length; i++)
			if (objects[i] != that.objects[i]) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int hash = d_quantity.hashCode();
		for (T obj : objects)
			hash = 31 * hash + System.identityHashCode(obj);
		return hash;
	}

	/** @return the quantity and its objects' names, as "Volume Fraction (CO2)" */
	@Override
	public String toString() {
		return d_quantity + Arrays.stream(objects).map(Util::getName).collect(Collectors.joining(", ", " (", ")"));
	}
}
