package eltabex.mv.displays;

import java.util.function.Predicate;

import thunderheadeng.util.Events;

/** Keeps the displays of some objects of the model in step with it. */
public interface IPyroDisplayMgr {
	/** Which objects a manager shows: those of the type that the filter accepts. */
	record ObjFilter<T>(Class<T> type, Predicate<T> filter) {
		/** @return the test of any object: of the type and accepted */
		@SuppressWarnings("unchecked")
		public Predicate<Object> toArbitraryPredicate() {
			// isInstance comes first, so the unchecked cast never fails and the filter never sees
			// null, which fails isInstance.
			return obj -> type.isInstance(obj) && filter.test((T) obj);
		}
	}

	/** Makes the displays of the objects of the model it shows. */
	void addAll();

	/** Brings every display up to date. */
	void updateAll();

	/** Adds, removes and updates displays after a batch of model events. */
	void processEvents(Events events, EventResult result);
}
