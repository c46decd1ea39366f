package eltabex;

import java.util.Map;
import java.util.prefs.Preferences;

/**
 * The user's preferences, kept between runs with {@link java.util.prefs}: last folders, the cloud
 * FDS API key, options and dialog sizes, each under a key of its own. A value is read back as the
 * type of its default (text without one).
 */
public final class PyroPrefs {
	/** The folder models and images were last opened from. */
	public static final String OPEN_DIR_PREF = "OpenDir";
	/** The folder FDS libraries were last read from or written to. */
	public static final String LastFDSDatabaseDirProp = "LastFDSDatabaseDir";
	/** The model-check library last used. */
	public static final String PREF_LASTLIBRARY = "LastLibrary";
	/** The key for the cloud FDS job service. */
	public static final String FDSFEA_ApiKey = "FDSFEA_ApiKey";
	/** Whether obstructions written as GEOM are checked first. */
	public static final String VALIDATE_GEOM = "ValidateGeom";
	/** The size the output dialogs last had (0 until one is kept). */
	public static final String LastPl3dDlgSizeX = "LastPl3dDlgSizeX", LastPl3dDlgSizeY = "LastPl3dDlgSizeY";
	/**
	 * The outside programs, each as a command: the FDS simulator, the MPI launcher it runs under
	 * (mpiexec), Smokeview and the results viewer; unset: the program of that name on the PATH.
	 */
	public static final String FDS_PATH = "FdsPath", MPIEXEC_PATH = "MpiexecPath", SMOKEVIEW_PATH = "SmokeviewPath",
		RESULTS_PATH = "ResultsPath";
	/** The address of the cloud FDS job service (http://host:port); unset: none. */
	public static final String CLOUD_FDS_URL = "CloudFdsUrl";

	/**
	 * Map.of takes no null value. Keys without an entry here (the library, the program paths, the
	 * service address) are read back as plain text, and as null when unset.
	 */
	private static final Map<String, Object> s_defaults = Map.of(
		OPEN_DIR_PREF, System.getProperty("user.home"),
		LastFDSDatabaseDirProp, System.getProperty("user.home"),
		FDSFEA_ApiKey, "",
		VALIDATE_GEOM, Boolean.TRUE,
		LastPl3dDlgSizeX, 0,
		LastPl3dDlgSizeY, 0);

	/**
	 * All keys live in one node, "eltabex", under the user root.
	 */
	private static final Preferences s_prefs = Preferences.userRoot().node("eltabex");

	private PyroPrefs() {
	}

	/** @return the value kept under {@code key}, else its default; null when it has neither */
	public static Object get(String key) {
		Object def = s_defaults.get(key);
		String value = s_prefs.get(key, null);
		if (value == null) return def;
		// Any text but "true", in any letter case, reads as false.
		if (def instanceof Boolean) return Boolean.valueOf(value);
		if (def instanceof Integer) {
			try {
				return Integer.valueOf(value);
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return value;
	}

	/** @return the value under {@code key} as text, null when there is none */
	public static String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/** @return whether the value under {@code key} is true */
	public static boolean getBoolean(String key) {
		// A key with neither a stored value nor a default reads as false.
		return Boolean.parseBoolean(getString(key));
	}

	/** Keeps {@code value} (by its text) under {@code key}; null goes back to the default. */
	public static void set(String key, Object value) {
		// Values are stored as text: 640 is kept as "640" and comes back as Integer 640 only
		// because its default is an Integer.
		if (value == null)
			s_prefs.remove(key);
		else
			s_prefs.put(key, value.toString());
	}
}
