package eltabex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * The model's event hub: objects that are added, removed or changed are recorded while updates are
 * paused, and when the last pause ends the batch goes to the observers.
 */
public class DomainEvents {
	/**
	 * One per addObserverInDomain call, so the same observer may hold several.
	 */
	private record DomainObserver(IEventObserver observer, Class<?> type, boolean onAdd,
		boolean onRemove, List<Object> evts) {
		boolean wants(Events events) {
			for (EventChannel<?> channel : events.getAffectedChannels(type)) {
				if (onAdd && channel.hasAddedObjs() || onRemove && channel.hasRemovedObjs())
					return true;
				// With EVT_GENERAL listed, any change of the type counts. Otherwise only changes
				// carrying one of the listed events count.
				if (evts.contains(EventChannel.EVT_GENERAL) ? channel.hasChangedObjs()
					: channel.hasChangedObjs(evts.toArray()))
					return true;
			}
			return false;
		}
	}

	/**
	 * Copy-on-write lets an observer add or remove observers while a batch is delivered. The loops
	 * keep the list they started with.
	 */
	private final List<IEventObserver> d_observers = new CopyOnWriteArrayList<>();
	private final List<DomainObserver> d_domainObservers = new CopyOnWriteArrayList<>();
	/** One entry per open pause: whether events are recorded during it. */
	private final Deque<Boolean> d_pauses = new ArrayDeque<>();
	private Events d_pending = new Events();

	/** The observer is told of every batch. */
	public void addObserver(IEventObserver observer) {
		d_observers.add(observer);
	}

	public void removeObserver(IEventObserver observer) {
		d_observers.remove(observer);
	}

	/**
	 * The observer is told of batches in which objects of the type were added (onAdd), removed
	 * (onRemove) or changed with one of the events (EVT_GENERAL: with any event).
	 */
	public void addObserverInDomain(IEventObserver observer, Class<?> type, boolean onAdd,
		boolean onRemove, Object... evts) {
		d_domainObservers.add(new DomainObserver(observer, type, onAdd, onRemove, List.of(evts)));
	}

	/** Removes every registration of the observer made with addObserverInDomain. */
	public void removeObserverInDomain(IEventObserver observer) {
		d_domainObservers.removeIf(o -> o.observer() == observer);
	}

	public void added(Object obj) {
		// While not recording, the object is dropped, not held for later.
		if (isRecording())
			d_pending.added(obj);
		fireIfNotPaused();
	}

	public void removed(Object obj) {
		if (isRecording())
			d_pending.removed(obj);
		fireIfNotPaused();
	}

	/** Records a change of the object; no events means a general change. */
	public void changed(Object obj, Object... evts) {
		if (isRecording())
			d_pending.changed(obj, evts);
		fireIfNotPaused();
	}

	/** Holds events back; with record false, events during the pause are dropped. */
	void pause(boolean record) {
		// Pauses nest: nothing fires until every one is resumed.
		d_pauses.push(record);
	}

	void resume() {
		// Each resume must match an earlier pause; popping an empty deque throws
		// NoSuchElementException.
		d_pauses.pop();
		fireIfNotPaused();
	}

	private boolean isRecording() {
		// One non-recording pause anywhere drops events, even under inner pauses that record.
		return !d_pauses.contains(Boolean.FALSE);
	}

	private void fireIfNotPaused() {
		while (d_pauses.isEmpty() && !d_pending.isEmpty()) {
			// The batch is swapped out first, so events the observers raise go to a fresh one,
			// which the loop then delivers. An observer that raises an event on every batch keeps
			// the loop running.
			Events batch = d_pending;
			d_pending = new Events();
			for (IEventObserver observer : d_observers)
				observer.update(batch);
			for (DomainObserver observer : d_domainObservers)
				if (observer.wants(batch))
					observer.observer().update(batch);
		}
	}
}
