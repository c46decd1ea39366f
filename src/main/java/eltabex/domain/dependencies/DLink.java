package eltabex.domain.dependencies;

/** How strongly an object depends on another it references. */
public enum DLink {
	/** The object cannot do without the reference: it needs a replacement when that goes. */
	STRONG,
	/** The reference can simply be dropped when the object it names goes. */
	WEAK
}
