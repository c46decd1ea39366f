package thunderheadeng.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.AbstractSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Replacement of the maker's general helpers, written from their callers: live filtered views of
 * collections, mapping, arrays, null-safe comparison, deep copies by serialization, lookup by class
 * hierarchy and reflective assignment of a final field.
 */
public class theUtil {
	private theUtil() {
	}

	/** A live, read-only view of the elements of a source that pass a test. */
	private static final class Filtered<T> extends AbstractSet<T> implements IFilteredCollection<T> {
		private final Collection<?> d_src;
		private final Predicate<Object> d_test;

		Filtered(Collection<?> src, Predicate<Object> test) {
			d_src = src;
			d_test = test;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Iterator<T> iterator() {
			return (Iterator<T>) d_src.stream().filter(d_test).iterator();
		}

		@Override
		public int size() {
			return (int) d_src.stream().filter(d_test).count();
		}

		@Override
		public boolean isEmpty() {
			return d_src.stream().noneMatch(d_test);
		}

		@Override
		public boolean contains(Object obj) {
			// The source is asked first, so the test only sees objects of the source's type.
			return d_src.contains(obj) && d_test.test(obj);
		}

		@Override
		public boolean isExclusive() {
			return d_src.stream().allMatch(d_test);
		}
	}

	/** @return a live view of the elements of {@code src} that pass {@code filter} */
	@SuppressWarnings("unchecked")
	public static <T> IFilteredCollection<T> filter(Collection<? extends T> src, Predicate<? super T> filter) {
		return new Filtered<>(src, obj -> filter.test((T) obj));
	}

	/** @return a live view of the elements of {@code src} that are instances of {@code type} */
	public static <T> IFilteredCollection<T> filter(Collection<?> src, Class<T> type) {
		return new Filtered<>(src, type::isInstance);
	}

	/**
	 * @return a live view of the elements of {@code src} that are instances of {@code type} and pass
	 *         {@code filter}
	 */
	public static <T> IFilteredCollection<T> filter(Collection<?> src, Class<T> type, Predicate<? super T> filter) {
		return new Filtered<>(src, obj -> type.isInstance(obj) && filter.test(type.cast(obj)));
	}

	/** @return a new list of {@code func} applied to each element of {@code src}, in order */
	public static <S, R> List<R> map(Collection<? extends S> src, Function<? super S, ? extends R> func) {
		final List<R> result = new ArrayList<>(src.size());
		for (S obj : src)
			result.add(func.apply(obj));
		return result;
	}

	/** @return the elements of {@code list} in a new array of component type {@code type} */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(List<? extends T> list, Class<T> type) {
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}

	/** @return a new EnumSet of the given values */
	public static <E extends Enum<E>> EnumSet<E> toEnumSet(Class<E> type, E[] values) {
		final EnumSet<E> result = EnumSet.noneOf(type);
		Collections.addAll(result, values);
		return result;
	}

	/** @return whether {@code values} holds {@code value} itself (compared by identity) */
	public static boolean contains(Object value, Object[] values) {
		for (Object obj : values)
			if (obj == value)
				return true;
		return false;
	}

	/** @return whether both are null or {@code a.equals(b)} */
	public static boolean equal(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** @return the hash code of {@code obj}, 0 for null */
	public static int hashCode(Object obj) {
		return Objects.hashCode(obj);
	}

	/** @return whether {@code a} and {@code b} differ by no more than {@code tolerance} */
	public static boolean eq(double a, double b, double tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	/** @return a deep copy of {@code obj}, made by writing it to a Java serialization stream and reading it back */
	public static Object serialCopy(Object obj) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		}
		catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the value that {@code map} holds for {@code type} or, failing that, for its nearest
	 *         supertype (superclasses and interfaces, breadth first, Object last); null if none has
	 *         one
	 */
	public static Object findObjectForClass(Map<?, ?> map, Class<?> type) {
		final Deque<Class<?>> open = new ArrayDeque<>();
		final Set<Class<?>> seen = new HashSet<>();
		open.add(type);
		while (!open.isEmpty()) {
			final Class<?> cls = open.removeFirst();
			if (!seen.add(cls))
				continue;
			if (map.containsKey(cls))
				return map.get(cls);
			// Object, a supertype of everything, is tried last.
			if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class)
				open.addLast(cls.getSuperclass());
			Collections.addAll(open, cls.getInterfaces());
		}
		return map.get(Object.class);
	}

	/** Sets the (final) field {@code fieldName}, declared by {@code cls}, of {@code obj} to {@code value}. */
	public static void assignFinalField(Object obj, Class<?> cls, String fieldName, Object value)
		throws ReflectiveOperationException {
		final Field field = cls.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(obj, value);
	}
}
