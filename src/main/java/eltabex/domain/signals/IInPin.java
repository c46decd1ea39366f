/*
 * The input end of a signal link: it belongs to one sink and holds a set of connected output pins,
 * which can be tested, added, removed or remapped.
 */
package eltabex.domain.signals;

import java.util.Set;
import java.util.function.UnaryOperator;

import eltabex.domain.dependencies.IDirectDependent;

public interface IInPin extends IDirectDependent {
	public ISignalSink getAttachedSink();
	
	public Object clone(ISignalSink newSink);
	
	public boolean canConnect(IOutPin out);
	
	public boolean isCompatible(IOutPin out);
	
	public void connect(IOutPin out);
	
	public boolean isConnected(IOutPin out);
	
	public boolean disconnect(IOutPin out);
	
	public boolean disconnectAll();
	
	public int replaceConnections(UnaryOperator<IOutPin> funct);
	
	public Set<? extends IOutPin> getConnections();
	
	public Set<ISignalSource> getConnectedSources();
	
	public void setSink(ISignalSink newSink);
	
	/**
	 * Adds and removes links until this pin's connections equal refObject's, then reports the
	 * change on the attached sink.
	 */
	public default void restoreFrom(IInPin refObject) {
		SignalsUtil.restoreInPin(getAttachedSink(), this, refObject);
	}
}
