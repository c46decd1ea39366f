package eltabex.domain.ramp;

import java.util.Objects;

import eltabex.domain.signals.IOutPin;

/**
 * A ramp's x read from an output pin of a device or control (FDS's DEVC_ID or CTRL_ID on the
 * RAMP). Immutable.
 */
public final class SignalInput implements Ramp.Input {
	private static final long serialVersionUID = 1L;

	/** The pin read. */
	public final IOutPin input;

	public SignalInput(IOutPin input) {
		// The pin is required; a ramp with no signal uses TimeInput instead.
		this.input = Objects.requireNonNull(input);
	}

	/** @return the device or control the pin belongs to */
	@Override
	public Object getSource() {
		// Ramp matches this against a removed or replaced object by reference.
		return input.getAttachedSource();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when they read equal pins; the hash follows the pin's.
		return obj instanceof SignalInput that && input.equals(that.input);
	}

	@Override
	public int hashCode() {
		return input.hashCode();
	}
}
