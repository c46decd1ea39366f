package thunderheadeng.io;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Replacement of the maker's logging helpers, written from their callers. */
public final class TeciLogging {
	private TeciLogging() {
	}

	/** Logs the failure as a severe error. */
	public static void log(Logger logger, Throwable t) {
		log(logger, Level.SEVERE, t);
	}

	/** Logs the failure at the level, with its stack trace. */
	public static void log(Logger logger, Level level, Throwable t) {
		logger.log(level, t.toString(), t);
	}

	/** Logs a {@link String#format(String, Object...)} message at the level. */
	public static void log(Logger logger, Level level, String format, Object... args) {
		if (logger.isLoggable(level))
			logger.log(level, String.format(format, args));
	}
}
