package eltabex.domain.dependencies;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;

/** The references between objects at one moment: for each object referenced, who references it. */
public class DepSnapshot {
	/**
	 * Keys are compared by identity, so equal but distinct objects keep separate dependents. The
	 * linked map iterates in insertion order.
	 */
	private final Map<Object, Set<Dependency>> d_dependents = new LinkedIdentityHashMap<>();

	/** Adds the references held by the object and every object inside it. */
	public void takeSnapshot(IPyroObject root) {
		for (IDirectDependent dependent : Hierarchy.flatten(java.util.List.of(root), IDirectDependent.class)) {
			DepList deps = new DepList();
			dependent.takeDepSnapshot(deps);
			// This stores the link in reverse: the referenced object maps to the object that
			// references it, with the link's strength.
			for (Pair<DLink, Object> dep : deps.getDeps())
				d_dependents.computeIfAbsent(dep.v2, o -> new LinkedIdentityHashSet<>())
					.add(new Dependency(dependent, dep.v1));
		}
	}

	/** The references to the object. */
	public Set<Dependency> getDependents(Object obj) {
		Set<Dependency> deps = d_dependents.get(obj);
		// The result is a copy, so a caller can iterate it while moveDependency changes the
		// snapshot. The empty result is immutable.
		return deps == null ? Set.of() : new LinkedIdentityHashSet<>(deps);
	}

	/** Every object that something references. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Set<IPyroObject> getAllDependedOn() {
		// Only model objects are kept; other referenced values are left out.
		Set result = new LinkedIdentityHashSet<>();
		for (Object obj : d_dependents.keySet())
			if (obj instanceof IPyroObject)
				result.add(obj);
		return result;
	}

	/** The groups the given object is part of, nearest first, up to the model (left out), that are of the type. */
	public <T> Set<T> getAncestors(Class<T> type, Object obj) {
		Set<T> ancestors = new LinkedIdentityHashSet<>();
		// A non-model object has no ancestors, so the set stays empty.
		if (obj instanceof IPyroObject child)
			for (IPyroObject parent = child.getParent(); parent != null && parent != parent.getDomain();
				parent = parent.getParent())
				if (type.isInstance(parent))
					ancestors.add(type.cast(parent));
		return ancestors;
	}

	/** Forgets the references to the given objects. */
	public void removeMappings(Collection<?> objs) {
		for (Object obj : objs)
			d_dependents.remove(obj);
	}

	/** Records that src now references repl (nothing when null) where it referenced old. */
	void moveDependency(IDirectDependent src, Object old, Object repl) {
		Set<Dependency> deps = d_dependents.get(old);
		// Nothing references old, so there is nothing to move.
		if (deps == null)
			return;
		// This loop iterates a copy because matching entries are removed from deps inside it.
		for (Dependency dep : new java.util.ArrayList<>(deps))
			if (dep.source == src) {
				deps.remove(dep);
				// A null repl just drops the reference. A moved Dependency keeps its link
				// strength.
				if (repl != null)
					d_dependents.computeIfAbsent(repl, o -> new LinkedIdentityHashSet<>()).add(dep);
			}
	}

	/**
	 * Adds to out every object that references the target, directly or through other objects,
	 * and that the filter accepts.
	 */
	public void findAllDependents(Predicate<Object> filter, IPyroObject target, Set<IPyroObject> out) {
		// The visited set stops a cycle of references from recursing forever.
		Set<Object> visited = new LinkedIdentityHashSet<>();
		findAllDependents(filter, target, out, visited);
	}

	private void findAllDependents(Predicate<Object> filter, Object target, Set<IPyroObject> out,
		Set<Object> visited) {
		for (Dependency dep : getDependents(target)) {
			// A dependent that was already seen is skipped, so each one is reported and walked
			// once.
			if (!visited.add(dep.source))
				continue;
			// The filter decides only what is reported. Rejected dependents are still walked, so
			// their own dependents are found. An accepted dependent must be an IPyroObject, or the
			// cast throws.
			if (filter.test(dep.source))
				out.add((IPyroObject) dep.source);
			findAllDependents(filter, dep.source, out, visited);
		}
	}
}
