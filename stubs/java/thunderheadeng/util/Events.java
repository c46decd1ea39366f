package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Replacement of the maker's event batch, written from its callers: what was added, removed and
 * changed while events were held back, kept per class of object.
 */
public class Events {
	/** The event of a change that names no particular event. */
	public static final Object EVT_GENERAL = EventChannel.EVT_GENERAL;

	private final Map<Class<?>, EventChannel<?>> d_channels = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	private <T> EventChannel<T> channel(T obj) {
		return (EventChannel<T>) d_channels.computeIfAbsent(obj.getClass(), EventChannel::new);
	}

	public <T> void added(T obj) {
		channel(obj).added(obj);
	}

	public <T> void removed(T obj) {
		channel(obj).removed(obj);
	}

	public <T> void changed(T obj, Object... evts) {
		channel(obj).changed(obj, evts);
	}

	public boolean isEmpty() {
		return d_channels.values().stream().allMatch(EventChannel::isEmpty);
	}

	/** The channels of the given type and its subtypes that hold events. */
	@SuppressWarnings("unchecked")
	public <T> Collection<EventChannel<? extends T>> getAffectedChannels(Class<T> type) {
		List<EventChannel<? extends T>> channels = new ArrayList<>();
		for (EventChannel<?> channel : d_channels.values())
			if (type.isAssignableFrom(channel.getType()) && !channel.isEmpty())
				channels.add((EventChannel<? extends T>) channel);
		return channels;
	}

	public boolean isAffected(Class<?> type) {
		return !getAffectedChannels(type).isEmpty();
	}

	/** The events of all objects of the given type and its subtypes, but of the excluded types. */
	public <T> IEventRecord<T> getEvents(Class<T> type, Class<?>... excluded) {
		Collection<EventChannel<? extends T>> channels = getAffectedChannels(type);
		channels.removeIf(c -> Arrays.stream(excluded).anyMatch(x -> x.isAssignableFrom(c.getType())));
		return new IEventRecord<T>() {
			@Override
			public Set<T> getAddedObjs() {
				Set<T> objs = new LinkedIdentityHashSet<>();
				channels.forEach(c -> objs.addAll(c.getAddedObjs()));
				return objs;
			}

			@Override
			public Set<T> getRemovedObjs() {
				Set<T> objs = new LinkedIdentityHashSet<>();
				channels.forEach(c -> objs.addAll(c.getRemovedObjs()));
				return objs;
			}

			@Override
			public Set<T> getChangedObjs(Object... evts) {
				Set<T> objs = new LinkedIdentityHashSet<>();
				channels.forEach(c -> objs.addAll(c.getChangedObjs(evts)));
				return objs;
			}

			@Override
			public boolean areChangesExclusiveTo(Object... evts) {
				return channels.stream().allMatch(c -> c.areChangesExclusiveTo(evts));
			}
		};
	}

	/** True when the object was changed with an event that the filter accepts. */
	public boolean isChanged(Object obj, Predicate<Object> evtFilter) {
		if (obj == null)
			return false;
		EventChannel<?> channel = d_channels.get(obj.getClass());
		return channel != null && channel.getEvents(obj).stream().anyMatch(evtFilter);
	}
}
