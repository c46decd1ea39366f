package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Replacement of the maker's warning report, written from its callers: the warnings of one kind
 * collected by a task, in the order they were added, with what a warning dialog needs to list
 * them: the public fields of the warning type to show (the info types), their headings, and the
 * column the list is sorted by.
 */
public class WarningReport<T> {
	private final Class<T> d_type;
	private final String[] d_infoTypes;
	private final String[] d_infoDescriptions;
	private final int d_sortColumn;
	private final List<T> d_warnings = new ArrayList<>();

	public WarningReport(Class<T> type, String[] infoTypes, String[] infoDescriptions, int sortColumn) {
		d_type = type;
		d_infoTypes = infoTypes.clone();
		d_infoDescriptions = infoDescriptions.clone();
		d_sortColumn = sortColumn;
	}

	public void addWarning(T warning) {
		d_warnings.add(warning);
	}

	/** @return the warnings, in the order they were added (read-only) */
	public Collection<T> getWarnings() {
		return Collections.unmodifiableList(d_warnings);
	}

	public boolean isEmpty() {
		return d_warnings.isEmpty();
	}

	/** @return the names of the public fields of a warning that are shown */
	public String[] getInfoTypes() {
		return d_infoTypes.clone();
	}

	/** @return the headings of those fields, in the same order */
	public String[] getInfoDescriptions() {
		return d_infoDescriptions.clone();
	}

	/** @return the index, among the info types, of the one the warnings are sorted by */
	public int getSortColumn() {
		return d_sortColumn;
	}
}
