package eltabex.io;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Optional;

import eltabex.Intl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

/**
 * Reads model objects from an EltaBex file, knowing the file version they were written with (the
 * number {@link EltaBexObjectOutputStream} writes first). A class whose saved layout changed since
 * that version is read as the class under {@code eltabex.legacy.v<N>} that keeps its old layout
 * (same simple name and serialVersionUID), which turns itself into the current class when read.
 */
public class EltaBexObjectInputStream extends ObjectInputStream {
	/** The file version this build writes. */
	public static final int CURRENT_VERSION = 183;

	/**
	 * The versions {@code N} of the {@code eltabex.legacy.v<N>} packages, in order: each holds the
	 * layouts classes had up to file version N.
	 */
	private static final int[] LEGACY_LAYOUTS = {76, 109, 126, 141, 142, 154, 160, 172, 173, 182};

	private static final String PACKAGE = "eltabex.", LEGACY_PACKAGE = "eltabex.legacy.";

	/** A file written by a newer version of the program than this one. */
	public static class UnsupportedVersionException extends IOException {
		private static final long serialVersionUID = 1L;

		private final int d_version;

		UnsupportedVersionException(int version, Optional<File> file) {
			super(String.format(Intl.intl("%s was saved by a newer version of EltaBex (file version %d) than this one (%d)."),
				file.map(File::getName).orElse(Intl.intl("The data")), version, CURRENT_VERSION));
			d_version = version;
		}

		public int getVersion() {
			return d_version;
		}
	}

	private final int d_version;

	/** Reads data of this build's version or older; newer data is refused. */
	public EltaBexObjectInputStream(InputStream in, boolean openUnsupported) throws IOException {
		this(in, openUnsupported, Optional.empty());
	}

	/**
	 * @param openUnsupported whether data of a newer version than this build's is read (as far as
	 *        it can be) rather than refused with an {@link UnsupportedVersionException}
	 * @param file the file read, named in the refusal
	 */
	public EltaBexObjectInputStream(InputStream in, boolean openUnsupported, Optional<File> file) throws IOException {
		// The version is read in the argument, before super(in) reads the serialization header, so
		// the four version bytes are taken off first; the other order would make the header check
		// read them.
		this(readVersion(in), in);
		if (d_version > CURRENT_VERSION && !openUnsupported)
			throw new UnsupportedVersionException(d_version, file);
	}

	/**
	 * This constructor exists so the version can be read in the this(...) argument, since no
	 * statement may come before the call to another constructor.
	 */
	private EltaBexObjectInputStream(int version, InputStream in) throws IOException {
		super(in);
		d_version = version;
	}

	private static int readVersion(InputStream in) throws IOException {
		return new DataInputStream(in).readInt();
	}

	/** The file version of what the stream reads; a plain stream holds this build's objects. */
	public static int getVersion(ObjectInputStream in) {
		// Any other stream is taken to hold this build's layouts, so objects read from it are
		// never converted.
		return in instanceof EltaBexObjectInputStream eis ? eis.d_version : CURRENT_VERSION;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// ObjectInputStream compares only the simple class name and serialVersionUID with the
		// stream, which is why the legacy class must share both.
		Class<?> legacy = findLegacyClass(desc.getName(), d_version);
		return legacy != null ? legacy : super.resolveClass(desc);
	}

	/**
	 * The class keeping the layout the named class had in files of the version: the one of the
	 * first legacy package at or after the version that has it; null when none has (the layout
	 * has not changed since).
	 */
	private static Class<?> findLegacyClass(String name, int version) {
		// Library and JDK classes are never redirected, and neither is a name already in a legacy
		// package.
		if (!name.startsWith(PACKAGE) || name.startsWith(LEGACY_PACKAGE))
			return null;
		// LEGACY_LAYOUTS must stay ascending. Version 150 skips 76 to 142 and tries v154, then
		// v160 and on; version 183 skips every entry, so nothing is redirected.
		for (int layout : LEGACY_LAYOUTS) {
			if (layout < version)
				continue;
			try {
				// The class is only looked up, not initialized. For example,
				// eltabex.domain.zones.Zone is tried as eltabex.legacy.v154.domain.zones.Zone.
				return Class.forName(LEGACY_PACKAGE + "v" + layout + "." + name.substring(PACKAGE.length()), false,
					EltaBexObjectInputStream.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				// the class kept its layout through this version
			}
		}
		return null;
	}

	/**
	 * Files older than version 180 can hold pins whose back-reference names another object than
	 * the one that holds them (a copy's pins pointing at the original). Called by a sink or source
	 * once its fields are read: points its input pin back at it and its output pins back at it.
	 * Streams of version 180 and later are left as they are.
	 */
	public static void fixPre180InconsistentSignalPins(ObjectInputStream in, Object owner) {
		// Plain streams count as the current version, so they are never changed here.
		if (getVersion(in) >= 180)
			return;
		if (owner instanceof ISignalSink sink) {
			IInPin inPin = sink.getInputPin();
			// Only a pin pointing elsewhere is reset; pins that already point at their owner are
			// left alone.
			if (inPin != null && inPin.getAttachedSink() != sink)
				inPin.setSink(sink);
		}
		if (owner instanceof ISignalSource src)
			for (IOutPin out : src.getOutputPins())
				if (out != null && out.getAttachedSource() != src)
					out.setSource(src);
	}
}
