package eltabex;

/** FDS versions that EltaBex writes input for. */
public enum FDSVersion {
	/**
	 * The only value: input is written for this FDS release alone.
	 */
	V6_10_1
}
