package eltabex.domain.dependencies;

/** How strongly an object depends on another it references. */
public enum DLink {
	/** The object is built on the reference: deleting what it names offers a replacement. */
	STRONG,
	/** As STRONG, but the reference cannot be dropped: a replacement must be chosen. */
	REQUIRED,
	/** The reference can simply be dropped when the object it names goes. */
	WEAK
}
