package thunderheadeng.util;

/**
 * Replacement of the maker's plain warning, written from its callers: a message and its detail,
 * listed in a {@link WarningReport}.
 */
public class Warning {
	public final String msg;
	public final String detail;

	public Warning(String msg, String detail) {
		this.msg = msg;
		this.detail = detail;
	}

	/** @return the names of the public fields a warning report shows for each warning */
	public static String[] getWarningInfoTypes() {
		return new String[] {"msg", "detail"};
	}

	/** @return the headings of those fields, in the same order */
	public static String[] getWarningInfoDescriptions() {
		return new String[] {"Warning", "Details"};
	}
}
