package thunderheadeng.util;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the maker's event channel, written from its callers: the events of one batch for
 * the objects of one class.
 */
public class EventChannel<T> implements IEventRecord<T> {
	/** The event of a change that names no particular event. */
	public static final Object EVT_GENERAL = "EVT_GENERAL";

	private final Class<T> d_type;
	private final Set<T> d_added = new LinkedIdentityHashSet<>();
	private final Set<T> d_removed = new LinkedIdentityHashSet<>();
	private final Map<T, Set<Object>> d_changed = new LinkedIdentityHashMap<>();

	public EventChannel(Class<T> type) {
		d_type = type;
	}

	public Class<T> getType() {
		return d_type;
	}

	void added(T obj) {
		if (!d_removed.remove(obj))
			d_added.add(obj);
	}

	void removed(T obj) {
		if (!d_added.remove(obj))
			d_removed.add(obj);
		d_changed.remove(obj);
	}

	void changed(T obj, Object... evts) {
		Set<Object> objEvts = d_changed.computeIfAbsent(obj, o -> new LinkedIdentityHashSet<>());
		if (evts.length == 0)
			objEvts.add(EVT_GENERAL);
		else
			objEvts.addAll(Arrays.asList(evts));
	}

	/** The events the object was changed with, empty when it was not changed. */
	public Set<Object> getEvents(Object obj) {
		Set<Object> evts = d_changed.get(obj);
		return evts == null ? Set.of() : evts;
	}

	@Override
	public Set<T> getAddedObjs() {
		return d_added;
	}

	@Override
	public Set<T> getRemovedObjs() {
		return d_removed;
	}

	@Override
	public Set<T> getChangedObjs(Object... evts) {
		Set<T> objs = new LinkedIdentityHashSet<>();
		for (Map.Entry<T, Set<Object>> entry : d_changed.entrySet())
			if (evts.length == 0 || Arrays.stream(evts).anyMatch(entry.getValue()::contains))
				objs.add(entry.getKey());
		return objs;
	}

	@Override
	public boolean areChangesExclusiveTo(Object... evts) {
		Set<Object> allowed = Set.of(evts);
		return d_changed.values().stream().allMatch(allowed::containsAll);
	}

	boolean isEmpty() {
		return d_added.isEmpty() && d_removed.isEmpty() && d_changed.isEmpty();
	}
}
