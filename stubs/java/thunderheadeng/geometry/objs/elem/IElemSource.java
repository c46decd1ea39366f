package thunderheadeng.geometry.objs.elem;

import java.io.Serializable;

/**
 * Replacement of the maker's element source, written from its callers: per-vertex data of a
 * geometry's primitives (such as texture coordinates), handed out one primitive at a time.
 */
public interface IElemSource<T> extends Serializable {
	/** @return the data of primitive {@code prim} */
	IElemSource<T> getPrimSource(int prim);
}
