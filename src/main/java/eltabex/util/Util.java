package eltabex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;

/** Small helpers over the model's collections. */
public class Util {
	/** Removes from the set, in place, every element that is neither null nor of the type. */
	public static <T> void keepIfNullOrMatchesType(Set<T> objs, Class<?> type) {
		// Null elements are always kept, whatever the type.
		objs.removeIf(o -> o != null && !type.isInstance(o));
	}

	/** Removes from the set, in place, every element that is neither null nor accepted by the filter. */
	public static <T> void keepIfNullOr(Set<T> objs, Predicate<? super T> keep) {
		objs.removeIf(o -> o != null && !keep.test(o));
	}

	/** True when the sets hold the same objects, compared by identity. */
	public static boolean identitySetsEqual(Set<?> s1, Set<?> s2) {
		// Quadratic in the set size. Equal sizes, plus every element of s1 found in s2, means
		// equality, because a set never holds the same object twice.
		return s1.size() == s2.size() && s1.stream().allMatch(o1 -> s2.stream().anyMatch(o2 -> o1 == o2));
	}

	/** A sorted copy of the objects, by name, ignoring case. */
	public static <T> List<T> sort(Collection<T> objs) {
		List<T> sorted = new ArrayList<>(objs);
		// Case is ignored, so "b" sorts before "C". Objects without a name sort by their text.
		sorted.sort(Comparator.comparing(Util::getName, String.CASE_INSENSITIVE_ORDER));
		return sorted;
	}

	/** True when every element is of the type (so also when there are none). */
	public static boolean isExclusive(Collection<?> objs, Class<?> type) {
		return objs.stream().allMatch(type::isInstance);
	}

	/** True when the user may delete the object from the model: not a category of it, nor a predefined surface. */
	public static boolean canDelete(PyroMod mod, Object obj) {
		// Deletable means belonging to this model and having a parent, where that parent is not
		// the model itself (so not a top-level category). Predefined surfaces are excluded.
		return obj instanceof IPyroObject o && o.getDomain() == mod && o.getParent() != null
			&& !(o.getParent() instanceof PyroMod) && !(obj instanceof Surface surf && surf.isPredefined());
	}

	/** The object's name, or its text when it has none. */
	public static String getName(Object obj) {
		return obj instanceof INamed named ? named.getName() : String.valueOf(obj);
	}
}
