package eltabex.domain;

import eltabex.Intl;

import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

/**
 * A problem of the model found before FDS runs, with how grave it is. A warning report shows its
 * public fields: the level, the message and its detail.
 */
public class SimError extends Warning {
	/** How grave a problem is: a critical one must be fixed before FDS may run. */
	public enum Level {
		/**
		 * Each label is translated once, when the enum is first used, so it follows the language
		 * set at that moment.
		 */
		CRITICAL(Intl.intl("Error")), MODERATE(Intl.intl("Warning"));

		private final String d_text;

		Level(String text) {
			d_text = text;
		}

		@Override
		public String toString() {
			return d_text;
		}
	}

	public final Level level;

	public SimError(Level level, String msg, String detail) {
		super(msg, detail);
		this.level = level;
	}

	/** An empty report of problems, sorted by their level. */
	public static WarningReport<SimError> makeWarningReport() {
		// The field names pair up by position with the headings and must match the public fields
		// of SimError and its base class, or the report cannot read them.
		return new WarningReport<>(SimError.class, new String[] {"level", "msg", "detail"},
			new String[] {Intl.intl("Level"), Intl.intl("Problem"), Intl.intl("Details")}, 0);
	}
}
