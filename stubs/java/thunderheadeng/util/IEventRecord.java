package thunderheadeng.util;

import java.util.Set;

/**
 * Replacement of the maker's event record, written from its callers: the objects of one type that
 * were added, removed or changed in a batch, and with which change events.
 */
public interface IEventRecord<T> {
	Set<T> getAddedObjs();

	Set<T> getRemovedObjs();

	/** The changed objects; with events given, only those changed with one of them. */
	Set<T> getChangedObjs(Object... evts);

	default boolean hasAddedObjs() {
		return !getAddedObjs().isEmpty();
	}

	default boolean hasRemovedObjs() {
		return !getRemovedObjs().isEmpty();
	}

	default boolean hasChangedObjs(Object... evts) {
		return !getChangedObjs(evts).isEmpty();
	}

	/** True when an object was added, removed or changed. */
	default boolean isModified() {
		return hasAddedObjs() || hasRemovedObjs() || hasChangedObjs();
	}

	/** True when an object was changed with the given event. */
	default boolean containsChange(Object evt) {
		return hasChangedObjs(evt);
	}

	/** True when every change event recorded is one of the given events. */
	boolean areChangesExclusiveTo(Object... evts);
}
