package eltabex.domain;

import java.util.Collection;

/** An object whose FDS records can carry parameters the user adds. */
public interface ICustomFDSPropsContainer {
	/** Adds the record types (MESH, SURF, ...) the object writes. */
	void getCustomFDSTypes(Collection<String> recTypes);

	/**
	 * Gets the parameters added for a record type that getCustomFDSTypes reports.
	 */
	CustomFDSProps getCustomFDSProps(String recType);

	void setCustomFDSProps(String recType, CustomFDSProps props);
}
