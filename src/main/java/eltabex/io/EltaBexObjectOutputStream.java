package eltabex.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes model objects as EltaBex files (models, libraries): the file version this build writes,
 * then the Java-serialized objects, as {@link EltaBexObjectInputStream} reads them.
 */
public class EltaBexObjectOutputStream extends ObjectOutputStream {
	public EltaBexObjectOutputStream(OutputStream out) throws IOException {
		// The version goes out before super writes its stream header, the order
		// EltaBexObjectInputStream reads them in: four big-endian bytes, as readInt expects.
		super(writeVersion(out));
	}

	private static OutputStream writeVersion(OutputStream out) throws IOException {
		new DataOutputStream(out).writeInt(EltaBexObjectInputStream.CURRENT_VERSION);
		return out;
	}
}
