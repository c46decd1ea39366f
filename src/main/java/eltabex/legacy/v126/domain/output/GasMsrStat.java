/*
 * On deserialization, replaces itself with a v172 GasMsrStat that initFromLegacy fills with the
 * shared fields.
 */
package eltabex.legacy.v126.domain.output;

import java.io.ObjectStreamException;

public class GasMsrStat extends AMsrStat {
	static final long serialVersionUID = 1L;

	// ELTABEX PRIVATE INTERFACE

	private Object readResolve() throws ObjectStreamException {
		return initFromLegacy(new eltabex.legacy.v172.domain.output.GasMsrStat());
	}
}
