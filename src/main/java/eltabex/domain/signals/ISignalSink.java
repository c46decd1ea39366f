package eltabex.domain.signals;

import eltabex.domain.IPyroObject;

/**
 * A model object that takes signals (a control, a device that can be activated or frozen)
 * through one input pin, which connects to the output pins of sources.
 */
public interface ISignalSink extends IPyroObject {
	/**
	 * The single pin through which every incoming connection of this sink arrives.
	 */
	IInPin getInputPin();
}
