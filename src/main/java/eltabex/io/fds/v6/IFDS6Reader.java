package eltabex.io.fds.v6;

import java.util.Set;

import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;

/** Reads FDS 6 records of some names back into a model. */
public interface IFDS6Reader {
	/** Adds the names of the records it reads. */
	void getRecordNames(Set<String> names);

	/**
	 * Reads the record into the model being read.
	 *
	 * @return false when the record cannot be placed in the model; it is then kept as it stands
	 */
	boolean read(FDSParser.Context ctx, FDSRenderRecord rec);
}
