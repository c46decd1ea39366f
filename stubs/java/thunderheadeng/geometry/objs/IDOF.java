package thunderheadeng.geometry.objs;

/**
 * Replacement of the maker's degrees-of-freedom marker, written from its callers: how an object may
 * be moved in the 3D view.
 */
public interface IDOF {
	/** Moves freely in every direction. */
	IDOF FREE = new IDOF() {
		@Override
		public String toString() {
			return "FREE";
		}
	};
}
