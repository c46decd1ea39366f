package eltabex.gui;

/** Thrown when the user cancels an operation, or when it stops after telling the user why. */
public class CancelledException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message: either the user chose to cancel, or the user has already been told why.
	 */
	public CancelledException() {
	}
}
