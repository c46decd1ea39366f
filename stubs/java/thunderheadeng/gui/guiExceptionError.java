package thunderheadeng.gui;

/**
 * Replacement of the maker's exception report, written from its callers: an error whose message is
 * the exception's own (its class name when it has none).
 */
public class guiExceptionError extends guiSimpleError {
	public guiExceptionError(Exception e) {
		super(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getSimpleName());
	}
}
