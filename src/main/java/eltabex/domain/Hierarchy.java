package eltabex.domain;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.PyroMod;

import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Predicates;

/** Contains methods for accessing the object hierarchy */
public class Hierarchy {
	
	/** Iterates over the hierarchy of parents (in order from nearest) of type parentType */
	public static <T extends IPyroObject> Iterator<T> iterateParents(Class<T> parentType,
		IPyroObject child) {
		return new ParentIterator<>(parentType, child);
	}
	
	/** Gets the given objects as an ordered identity set */
	public static Set<IPyroObject> getParents(Collection<? extends IPyroObject> objs) {
		// Identity-based and insertion-ordered, so equal but distinct objects are both kept, in
		// the order given.
		Set<IPyroObject> parents = new LinkedIdentityHashSet<>();
		for (IPyroObject o : objs)
			parents.add(o);
		return parents;
	}
	
	/** Returns true if the given parent is a parent node of the given child object */
	public static boolean isDescendent(IPyroObject parent, IPyroObject child) {
		// An object counts as its own descendant, and the walk goes up to the root.
		while (child != null) {
			if (child == parent) return true;
			child = child.getParent();
		}
		return false;
	}
	
	/**
	 * Gets the common parent of the given objects in the object tree (where each object is
	 * required to have a parent of the root domain object specified)
	 */
	public static IPyroObject getCommonParent(Collection<? extends IPyroObject> objs) {
		if (objs.isEmpty()) return null;
		Iterator<? extends IPyroObject> it = objs.iterator();
		IPyroObject[] path = getPath(it.next());
		// length - 2 skips the first object itself, so the result is a strict ancestor. For
		// example, with path [domain, A, x], best starts at A.
		int best = path.length - 2;
		while (it.hasNext() && best >= 0) {
			IPyroObject node = it.next();
			// Walks toward the root until the candidate also contains this object; if it drops
			// below 0, there is no common parent.
			while (best >= 0 && !isDescendent(path[best], node))
				--best;
		}
		return best >= 0 ? path[best] : null;
	}
	
	/** Gets the path for the given object */
	public static IPyroObject[] getPath(IPyroObject child) {
		return getPath(child, null, false);
	}
	
	/** Gets the path for the child object recursively */
	public static IPyroObject[] getPath(IPyroObject child, IPyroObject stopParent,
		boolean includeStopParent) {
		List<IPyroObject> path = new ArrayList<>();
		getPath(path, child, stopParent, includeStopParent);
		return path.toArray(new IPyroObject[path.size()]);
	}
	
	/** Gets the path for the child object recursively (implementation) */
	private static void getPath(List<IPyroObject> path, IPyroObject child, IPyroObject stopParent,
		boolean includeStopParent) {
		// The stop parent and every ancestor above it are left out, and it is added at the front
		// only if includeStopParent is set.
		if (child != stopParent) {
			IPyroObject parent = child.getParent();
			// Recursing before adding puts the path in root-first order.
			if (parent != null) getPath(path, parent, stopParent, includeStopParent);
			path.add(child);
		}
		if (child == stopParent && includeStopParent) path.add(child);
	}
	
	/**
	 * Determines the "root" of the category under which the object falls, i.e. the ancestor
	 * (or the object itself) whose parent is the domain
	 */
	public static <T extends IPyroObject> IPyroObject getCategoryRoot(T o) {
		IPyroObject obj = o;
		IPyroObject parent = obj.getParent();
		while (parent != null) {
			if (parent instanceof PyroMod) return obj;
			obj = parent;
			parent = obj.getParent();
		}
		// Returns null when the domain is not an ancestor, including for the domain itself.
		return null;
	}
	
	/** Iterates over all of the objects in the hierarchy that are assignable to IPyroObject */
	public static Collection<IPyroObject> flattenComposites(Collection<?> objs) {
		// flatten to all members but not including composites
		return flatten(objs, IPyroObject.class, CompositeFilter.INSTANCE);
	}
	
	/** Iterates over all of the objects in the hierarchy that are assignable to the given class */
	public static <T> Collection<T> flattenComposites(Collection<?> objs, Class<T> clazz) {
		// flatten to all members but not including composites
		return flatten(objs, clazz, CompositeFilter.INSTANCE);
	}
	
	/** Iterates over the given objects in the hierarchy */
	public static <T> Collection<T> flatten(Collection<?> objs, Class<T> type) {
		return new DeepCollection<>(objs, type, Predicates.alwaysTrue());
	}
	
	/** Iterates over the given objects in the hierarchy */
	public static <T> Collection<T> flatten(Collection<?> objs, Class<T> type,
		Predicate<? super T> filter) {
		return new DeepCollection<>(objs, type, filter);
	}
	
	/** Filter that's false for Composite types */
	public static class CompositeFilter<T> implements Predicate<T> {
		/** The object instance */
		public static final CompositeFilter INSTANCE = new CompositeFilter<>();

        /** Tests if the given value is true */
        @Override
        public boolean test(T o) {
            return !(o instanceof Composite);
        }
	}
	
	/** Implements a deep collection */
	public static class DeepCollection<T> extends AbstractCollection<T> {
		
		/** The collection's size; -1 if not known or not established yet */
		private int d_size;
		
		/** The accepted type */
		private final Class<T> d_typeFilter;
		
		/** The filter */
		private final Predicate<? super T> d_filter;
		
		/** The collection of objects to traverse */
		private final Collection<?> d_objs;
		
		/** Creates a deep collection of the given root object */
		public DeepCollection(Object root, Class<T> typeFilter, Predicate<? super T> filter) {
			this(Arrays.asList(root), typeFilter, filter);
		}
		
		/** Creates a deep collection of all members of the given provided objects */
		public DeepCollection(Collection<?> objs, Class<T> typeFilter, Predicate<? super T> filter) {
			d_size = -1;
			d_typeFilter = typeFilter;
			d_filter = filter;
			d_objs = objs;
		}

        /** Gets an iterator over the collection */
        @Override
        public Iterator<T> iterator() {
            return new DeepIterator<>(d_objs, d_typeFilter, d_filter);
        }

        /** Gets the number of elements in this collection */
        @Override
        public int size() {
            // The size is counted once and cached, so changes made later to the underlying
            // hierarchy are not reflected in size.
            if (d_size == -1) {
                d_size = 0;
                Iterator<T> it = iterator();
                while (it.hasNext()) {
                    ++d_size;
                    @SuppressWarnings("unused")
                    T dummy = it.next();
                }
            }
            return d_size;
        }

        /** Gets whether the collection is empty */
        @Override
        public boolean isEmpty() {
            // Evaluated on each call without using the cached size; the iterator only prefetches
            // the first match.
            return !iterator().hasNext();
        }

        /** Gets whether the collection contains the given object */
        @Override
        public boolean contains(Object o) {
            // Objects rejected by the type or the filter are never reported as contained, even
            // when they are present.
            if (!d_typeFilter.isInstance(o) || !d_filter.test((T) o)) return false;
            if (d_objs instanceof Set) {
                // In a Set, a direct hit is checked by hash; otherwise each member is searched
                // deeply.
                if (d_objs.contains(o)) return true;
                for (Object obj : d_objs)
                    if (containsDeep(obj, o)) return true;
                return false;
            }
            for (Object obj : d_objs)
                if (obj == o || containsDeep(obj, o)) return true;
            return false;
        }

        /** Gets whether the parent contains the given child object anywhere deep inside the object hierarchy */
        private static boolean containsDeep(Object parent, Object child) {
            if (!(child instanceof IPyroObject)) return false;
            // Composite has its own deep search; other objects recurse through getMembers.
            if (parent instanceof Composite)
                return ((Composite) parent).containsDeep((IPyroObject) child);
            if (parent instanceof IPyroObject)
                for (IPyroObject pchild : ((IPyroObject) parent).getMembers())
                    if (pchild == child || containsDeep(pchild, child)) return true;
            return false;
        }

        /** Tests whether the collection contains all elements in the given collection */
        @Override
        public boolean containsAll(Collection<?> c) {
            return super.containsAll(c);

        }
	}
	
	/** Iterates over a collection of objects and all of their children in the object hierarchy */
	private static class DeepIterator<T> implements Iterator<T> {
		
		/** The accepted object type */
		private final Class<T> d_typeFilter;
		
		/** The object filter */
		private final Predicate<? super T> d_filter;
		
		/** Stack of iterators at each level of the hierarchy */
		private final Deque<Iterator<?>> d_iteratorStack;
		
		/** The next object from the iterator */
		private T d_nextObj;
		
		/** Creates a deep iterator of the given root object */
		public DeepIterator(Collection<?> objs, Class<T> typeFilter, Predicate<? super T> filter) {
			d_typeFilter = typeFilter;
			d_filter = filter;
			d_iteratorStack = new ArrayDeque<>();
			d_iteratorStack.push(objs.iterator());
			prefetchNext();
		}
		
		/** Prefetches the next object */
		private void prefetchNext() {
			while (!d_iteratorStack.isEmpty()) {
				Iterator<?> curIt = d_iteratorStack.peek();
				while (curIt.hasNext()) {
					boolean found = false;
					Object next = curIt.next();
					// The children of every object are still walked, even those that fail the type
					// or filter test.
					if (d_typeFilter.isInstance(next) && d_filter.test((T) next)) {
						d_nextObj = (T) next;
						found = true;
					}
					Collection<? extends IPyroObject> children = next instanceof IPyroObject
						? ((IPyroObject) next).getMembers()
						: Collections.EMPTY_LIST;
					if (!children.isEmpty()) {
						// Depth-first, pre-order: a matching parent is returned before its
						// children are visited.
						curIt = children.iterator();
						d_iteratorStack.push(curIt);
					}
					if (found) return;
				}
				d_iteratorStack.pop();
			}
		}

        /** Gets whether there are more objects */
        @Override
        public boolean hasNext() {
            // True once prefetchNext has stopped on a match, and false only after every level has
            // been popped.
            return !d_iteratorStack.isEmpty();
        }

        /** Gets the next matching object */
        @Override
        public T next() {
            // The next match is fetched before returning, so hasNext is always correct.
            T next = d_nextObj;
            prefetchNext();
            return next;
        }

        /** Not allowed */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
	}
	
	/** Iterates over parents of a certain class */
	public static class ParentIterator<T extends IPyroObject> implements Iterator<T> {
		
		/** The parent type */
		private Class<T> d_parentType;
		
		/** The next direct parent, or null if none */
		private T d_nextParent;
		
		/** Creates a parent iterator */
		public ParentIterator(Class<T> parentType, IPyroObject o) {
			d_nextParent = null;
			d_parentType = parentType;
			prefetchNext(o);
		}
		
		/** Prefetches the next parent */
		private void prefetchNext(IPyroObject o) {
			// The starting object itself is never returned; only ancestors that match the type
			// are.
			IPyroObject next = o.getParent();
			while (next != null && !d_parentType.isInstance(next))
				next = next.getParent();
			if (next == null) d_nextParent = null;
			else d_nextParent = (T) next;
		}
		
		/** Gets whether there are more parents */
		@Override public boolean hasNext() {
			return d_nextParent != null;
		}
		
		/** Gets the next parent */
		@Override public T next() {
			T next = d_nextParent;
			// The search continues from the parent just returned; calling next after exhaustion
			// fails because next is null.
			prefetchNext(next);
			return next;
		}
		
		/** Not allowed */
		@Override public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
