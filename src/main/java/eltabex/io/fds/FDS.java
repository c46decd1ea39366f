package eltabex.io.fds;

import eltabex.PyroMod;
import eltabex.io.fds.v6.FDS6Const;

/** Makes the writers and readers of FDS input, of the FDS version the program writes (6). */
public final class FDS {
	private FDS() {
	}

	/** @return a writer of the model's FDS input, with a copy of the settings */
	public static FDSRenderer newRenderer(PyroMod mod, FDSRenderProps props, FDSRenderer.RENDER_ORIGIN origin) {
		return new FDSRenderer(mod, props, origin, FDS6Const.newRenderers());
	}

	/**
	 * @param version the major FDS version of the text
	 * @return a reader of FDS text of that version
	 * @throws IllegalArgumentException for a version other than 6
	 */
	public static FDSParser newParser(int version) {
		// Only FDS 6 readers exist. Callers pass the version found, or catch
		// IllegalArgumentException.
		if (version != 6)
			throw new IllegalArgumentException("No reader of FDS " + version);
		return new FDSParser(FDS6Const.newReaders());
	}
}
