package thunderheadeng.gui;

/**
 * Replacement of the maker's error report, written from its callers: a message that
 * {@link Application#error(guiSimpleError)} shows to the user.
 */
public class guiSimpleError {
	private final String d_message;

	public guiSimpleError(String message) {
		d_message = message;
	}

	/** @return the message shown to the user */
	public String getMessage() {
		return d_message;
	}
}
