package thunderheadeng.gui;

/**
 * Replacement of the maker's domain interface, written from its callers: a domain whose change
 * events can be held back and delivered together.
 */
public interface IDomainObject {
	/** An open pause of a domain's events; closing it resumes them. */
	interface EventPause extends AutoCloseable {
		@Override
		void close();
	}

	/** Holds back change events until the returned pause is closed. */
	EventPause openPause();
}
