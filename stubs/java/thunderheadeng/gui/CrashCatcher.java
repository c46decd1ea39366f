package thunderheadeng.gui;

import java.util.logging.Logger;

/**
 * Replacement of the maker's crash reporter, written from its callers: it notes each user action
 * in the log, so a crash can be traced back to what was done before it.
 */
public class CrashCatcher {
	private static final Logger s_log = Logger.getLogger(CrashCatcher.class.getName());

	public static void logAction(String action) {
		s_log.fine(action);
	}
}
