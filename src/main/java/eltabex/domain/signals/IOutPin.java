/*
 * The named output end of a signal link, owned by a signal source.
 */
package eltabex.domain.signals;

import eltabex.domain.INamed;

public interface IOutPin extends INamed {
	public ISignalSource getAttachedSource();
	
	public Object clone(ISignalSource newSource);
	
	public void setSource(ISignalSource newSource);
	
	public void restoreFrom(IOutPin origObj);
}
