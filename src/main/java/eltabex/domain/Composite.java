package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import eltabex.PyroMod;

/** A named group of model objects, kept in order. */
public class Composite<V extends IPyroObject> extends NamedPyroObject {
	private static final long serialVersionUID = 1L;

	/** A property that can be read and set on every object of a group at once. */
	public interface IObjectProp {
	}

	/** A property of the objects of the given type. */
	public abstract static class AObjectProp<T, V> implements IObjectProp {
		private final Class<T> d_type;

		public AObjectProp(Class<T> type) {
			d_type = type;
		}

		public Class<T> getType() {
			return d_type;
		}

		public abstract void set(T obj, V value);

		public abstract Object get(T obj);

		/** True when two values count as the same. */
		public boolean equal(V v1, V v2) {
			return Objects.equals(v1, v2);
		}
	}

	private final Class<?> d_memberType;
	/**
	 * Not final, because reorder and clone put a new list here.
	 */
	private List<V> d_members = new ArrayList<>();

	public Composite(String name) {
		super(name);
		d_memberType = IPyroObject.class;
	}

	/** A group whose members are of the given type. */
	public Composite(String name, Class<? extends V> memberType) {
		super(name);
		d_memberType = memberType;
	}

	/** A new empty group of the same member type, to go inside this one. */
	@SuppressWarnings("unchecked")
	public Composite<V> newGroup(String name) {
		return new Composite<>(name, (Class<? extends V>) d_memberType);
	}

	/** True when the object may be a member of this group. */
	public boolean canAdd(Object obj) {
		return d_memberType.isInstance(obj);
	}

	@Override
	public Collection<V> getMembers() {
		return Collections.unmodifiableList(d_members);
	}

	public boolean add(V obj) {
		d_members.add(obj);
		// Every member must be an APyroObject, or the cast throws after it is already in the list.
		// In a domain it joins the domain with this group as parent; otherwise only its parent is
		// set.
		PyroMod domain = (PyroMod) getDomain();
		if (domain != null)
			((APyroObject) obj).addToDomain(domain, this);
		else
			((APyroObject) obj).setParent(this);
		changedEvt(PyroMod.EVT_CHILDREN_CHANGED);
		return true;
	}

	public boolean addAll(Collection<? extends V> objs) {
		// The adds run inside one pause, which is closed even when an add throws.
		try (var pause = openPause()) {
			for (V obj : objs)
				add(obj);
		}
		// add always returns true, so this is false only for an empty collection.
		return !objs.isEmpty();
	}

	public boolean remove(IPyroObject obj) {
		// Found by identity, so an equal but distinct object is not removed.
		int ix = indexOf(obj);
		if (ix < 0)
			return false;
		d_members.remove(ix);
		PyroMod domain = (PyroMod) getDomain();
		if (domain != null)
			((APyroObject) obj).removeFromDomain(domain);
		((APyroObject) obj).setParent(null);
		changedEvt(PyroMod.EVT_CHILDREN_CHANGED);
		return true;
	}

	/** Puts the members in the given order, which holds the same objects. */
	@SuppressWarnings("unchecked")
	public void reorder(Collection<? extends IPyroObject> newOrder) {
		// The new order is copied, and nothing checks it. Parents and domain membership are left
		// as they are.
		d_members = new ArrayList<>((Collection<V>) newOrder);
		changedEvt(PyroMod.EVT_CHILDREN_CHANGED);
	}

	/** True when the object is a member of this group or of a group inside it. */
	public boolean containsDeep(IPyroObject obj) {
		// The walk starts at the object's parent, so the group itself does not count as inside
		// itself.
		for (IPyroObject parent = obj.getParent(); parent != null; parent = parent.getParent())
			if (parent == this)
				return true;
		return false;
	}

	private int indexOf(IPyroObject obj) {
		for (int m = 0; m < d_members.size(); m++)
			if (d_members.get(m) == obj)
				return m;
		return -1;
	}

	/** A copy holding copies of the members. */
	@Override
	@SuppressWarnings("unchecked")
	public Composite<V> clone() {
		Composite<V> clone = (Composite<V>) super.clone();
		// The copy gets its own list, and the member copies get the copy as their parent.
		clone.d_members = new ArrayList<>();
		for (V member : d_members) {
			V memberClone = (V) ((APyroObject) member).clone();
			clone.d_members.add(memberClone);
			((APyroObject) memberClone).setParent(clone);
		}
		return clone;
	}

	/** A copy holding copies of the members (deep), or no members at all. */
	@SuppressWarnings("unchecked")
	public Composite<V> clone(boolean deep) {
		if (deep)
			return clone();
		Composite<V> clone = (Composite<V>) super.clone();
		clone.d_members = new ArrayList<>();
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		// Members are compared in order and by their own equals. hashCode leaves them out, so
		// equal groups still hash alike.
		return super.equals(obj) && d_members.equals(((Composite<?>) obj).d_members);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Member parents are linked back to this group after reading.
		for (V member : d_members)
			((APyroObject) member).setParent(this);
	}
}
