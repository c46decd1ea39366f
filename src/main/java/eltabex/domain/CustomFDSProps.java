package eltabex.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** FDS parameters that the user adds to an object's record, by name, in order; never changed. */
public class CustomFDSProps implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final CustomFDSProps EMPTY = new CustomFDSProps(Map.of());

	private final Map<String, String> d_props;

	public CustomFDSProps(Map<String, String> props) {
		// The copy keeps the caller's order and is cut off from later changes to that map, so
		// getProps can hand out the wrapper. A null map throws.
		d_props = Collections.unmodifiableMap(new LinkedHashMap<>(props));
	}

	/** Parameter name to its value as written in the record. */
	public Map<String, String> getProps() {
		return d_props;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CustomFDSProps other && d_props.equals(other.d_props);
	}

	@Override
	public int hashCode() {
		return d_props.hashCode();
	}
}
