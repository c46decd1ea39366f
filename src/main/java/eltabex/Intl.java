package eltabex;

/** Translation of user-facing text; EltaBex ships in English only. */
public class Intl {
	public static String intl(String s) {
		// Returns the text unchanged, so users see the English string.
		return s;
	}
}
