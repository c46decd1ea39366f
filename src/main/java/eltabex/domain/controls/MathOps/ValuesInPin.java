package eltabex.domain.controls.MathOps;

import org.jscience.physics.units.Unit;

import eltabex.domain.signals.AInPin;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;

/**
 * Input pin of a math op: up to a given number of values, taken in the order they were
 * connected. A math op works on plain numbers, so it has nothing to do when the unit of an input
 * changes.
 */
class ValuesInPin extends AInPin implements IDoubleInPin {
	private static final long serialVersionUID = 1L;

	ValuesInPin(ISignalSink sink, int maxConns) {
		// maxConns caps the number of connections; the callers shown pass 1, 2 or
		// Integer.MAX_VALUE.
		super(sink, maxConns);
	}

	@Override
	public boolean isCompatible(IOutPin out) {
		// Any output that puts out a number may connect.
		return out instanceof IDoubleOutPin;
	}

	@Override
	public void updateInputUnit(Unit newUnit) {
	}
}
