package eltabex.io;

import java.io.Serializable;
import java.util.Collection;

import eltabex.domain.IPyroObject;

/**
 * Model objects on the clipboard, with the file version of the build that copied them (the
 * clipboard may hand them, serialized, to another running copy of the program), and the FDS
 * records pasted text held that became no object.
 */
public class PyroDataContainer implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int d_version;
	private final Collection<? extends IPyroObject> d_objects;
	private final String d_unprocessedRecords;

	public PyroDataContainer(Collection<? extends IPyroObject> objects) {
		// No leftover records is an empty string, never null, as getUnprocessedRecords promises.
		this(objects, "");
	}

	public PyroDataContainer(Collection<? extends IPyroObject> objects, String unprocessedRecords) {
		// The version is stamped by the copying build. A container deserialized in another running
		// copy keeps that copy's number for isCurrentVersion to compare.
		d_version = EltaBexObjectInputStream.CURRENT_VERSION;
		d_objects = objects;
		d_unprocessedRecords = unprocessedRecords;
	}

	/** True when the objects were copied by a build that writes the same file version as this one. */
	public boolean isCurrentVersion() {
		return d_version == EltaBexObjectInputStream.CURRENT_VERSION;
	}

	public Collection<? extends IPyroObject> getObjects() {
		return d_objects;
	}

	/** The FDS records that became no object, empty when there are none. */
	public String getUnprocessedRecords() {
		return d_unprocessedRecords;
	}
}
