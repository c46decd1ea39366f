package thunderheadeng.util;

/** Replacement of the maker's event observer, written from its callers: told of each batch of events. */
public interface IEventObserver {
	void update(Events events);
}
