package thunderheadeng.gui;

/**
 * Replacement of the maker's Swing helpers, written from their callers.
 */
public final class guiUtil {
	private guiUtil() {
	}

	/** How an image is shown: as it is, or greyed out as for a disabled control. */
	public enum ImageFilter {
		NORMAL, DISABLED
	}
}
