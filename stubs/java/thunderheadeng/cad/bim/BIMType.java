package thunderheadeng.cad.bim;

/**
 * Replacement of the maker's building-information-model category, written from its callers: the
 * kind of building element an imported object stands for.
 */
public enum BIMType {
	/** The kind is not known. */
	UNKNOWN
}
