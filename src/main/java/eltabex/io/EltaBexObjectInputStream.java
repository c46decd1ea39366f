package eltabex.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads model objects, knowing the file version they were written with. */
public class EltaBexObjectInputStream extends ObjectInputStream {
	/** The file version this build writes. */
	public static final int CURRENT_VERSION = 183;

	private final int d_version;

	public EltaBexObjectInputStream(InputStream in, int version) throws IOException {
		super(in);
		d_version = version;
	}

	/** The file version of what the stream reads; a plain stream holds this build's objects. */
	public static int getVersion(ObjectInputStream in) {
		return in instanceof EltaBexObjectInputStream eis ? eis.d_version : CURRENT_VERSION;
	}
}
