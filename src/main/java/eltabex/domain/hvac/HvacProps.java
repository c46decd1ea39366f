package eltabex.domain.hvac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * The parameters of an HVAC object by FDS keyword. A value that names model objects holds them,
 * alone or in a list (that may have empty places); they are the object's references: weak, so an
 * object that goes leaves an empty place, or its replacement.
 */
final class HvacProps implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, Object> d_props = new LinkedHashMap<>();

	Object get(String key) {
		return d_props.get(key);
	}

	/** @return whether the value changed */
	boolean set(String key, Object value) {
		// A value equal to the current one, such as a new but equal list, is no change.
		if (Objects.equals(value, d_props.get(key)))
			return false;
		// A null value removes the key, so unset keywords are absent rather than mapped to null.
		if (value == null)
			d_props.remove(key);
		else
			d_props.put(key, value instanceof List<?> list ? Collections.unmodifiableList(new ArrayList<>(list)) : value);
		return true;
	}

	void takeDepSnapshot(DepList deps) {
		for (Object value : d_props.values())
			if (value instanceof List<?> list)
				deps.add(DLink.WEAK, list);
			else if (value instanceof IPyroObject)
				deps.add(DLink.WEAK, value);
	}

	/** Where {@code old} is named, only objects of its class (or none) may take its place. */
	<T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		for (Object value : d_props.values())
			if (refersTo(value, old)) {
				// The first value naming old is enough; the restriction is to old's own class.
				Util.keepIfNullOrMatchesType(objs, old.getClass());
				return;
			}
	}

	/** Names {@code replacement} (null: nothing) in place of {@code old} in the owner's values, undoably. */
	void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement, IHvacObject owner) {
		// The loop runs over a copy because setProp can change the map while it runs.
		for (Map.Entry<String, Object> prop : List.copyOf(d_props.entrySet())) {
			if (!refersTo(prop.getValue(), old))
				continue;
			// In a single value the replacement takes old's place; null unsets the keyword.
			Object newValue = replacement;
			if (prop.getValue() instanceof List<?> list) {
				List<Object> newList = new ArrayList<>(list);
				// Only that very object is replaced, found by identity. A null replacement leaves
				// an empty place in the list.
				newList.replaceAll(o -> o == old ? replacement : o);
				newValue = newList;
			}
			Tasks.taskReplaceRef(undo, prop.getValue(), newValue, v -> owner.setProp(prop.getKey(), v));
		}
	}

	private static boolean refersTo(Object value, Object obj) {
		// Identity, not equals: an equal but different object is not a reference.
		return value == obj || value instanceof List<?> list && list.stream().anyMatch(o -> o == obj);
	}

	@Override
	protected HvacProps clone() {
		try {
			HvacProps clone = (HvacProps) super.clone();
			// This is a shallow copy: the values are shared, and lists among them are
			// unmodifiable.
			clone.d_props = new LinkedHashMap<>(d_props);
			return clone;
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because this class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
