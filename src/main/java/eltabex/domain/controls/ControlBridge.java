package eltabex.domain.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.Composite;
import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.LogicOps.AIntCompareOp;
import eltabex.domain.controls.MathOps.CountOp;
import eltabex.domain.signals.AInPin;
import eltabex.domain.signals.AOutPin;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.LogicOutPin;
import eltabex.unitsystem.UnitSystem;

/**
 * A control the user defined in the controls dialog: a network of controls (its members), and
 * the bridge between that network and the rest of the model. Its input pin is connected to the
 * output of the network's last control; objects of the model connect to its output pin, or
 * measure its value (a quantity of it). Its name is the ID FDS knows the control by.
 * <p>
 * Its kind fixes what it puts out: an activation (of objects) or a detector puts out on/off, a
 * math control a value. Its state is restored by imprinting a copy of the whole network.
 */
public class ControlBridge extends Composite<IPyroObject>
	implements ILatchable, ISignalSink, IImprintable<ControlBridge> {
	private static final long serialVersionUID = 1L;

	/** What the control is for. */
	public enum Kind {
		ACTIVATION, DETECTOR, MATH
	}

	private final Kind d_kind;
	private AInPin d_inPin = new InPin(this);
	private AOutPin d_outPin;

	/** A control of the kind, without controls yet. */
	public ControlBridge(String name, Kind kind) {
		super(name, AControl.class);
		d_kind = kind;
		// The kind is fixed, so the output's type never changes: a value without unit for a math
		// control, on/off for the others.
		d_outPin = kind == Kind.MATH ? new DoubleOutPin(this, UnitSystem.UNITLESS) : new LogicOutPin(this);
	}

	public boolean isActivation() {
		return d_kind == Kind.ACTIVATION;
	}

	public boolean isDetector() {
		return d_kind == Kind.DETECTOR;
	}

	public boolean isMathControl() {
		return d_kind == Kind.MATH;
	}

	/** @return the controls of the network, in order */
	public List<AControl> getControls() {
		List<AControl> ctrls = new ArrayList<>();
		// Only controls are members of the composite itself; the input pin is added in getMembers,
		// not here.
		for (IPyroObject member : super.getMembers())
			ctrls.add((AControl) member);
		return ctrls;
	}

	/** The controls and the input pin. */
	@Override
	public Collection<IPyroObject> getMembers() {
		List<IPyroObject> members = new ArrayList<>(super.getMembers());
		// The pin is a member so that the model's dependencies find its connections.
		members.add(d_inPin);
		return members;
	}

	/**
	 * Makes the network the one control (none: this control passes on its inputs) fed by the
	 * inputs; a comparison of a count of inputs that are on is fed by a count of them.
	 */
	public void setNetwork(AControl ctrl, Collection<? extends IOutPin> inputs) {
		// Iterates over a copy of the list, so removing is allowed; the old controls and the pin's
		// old connections are all dropped before the new network is built.
		for (AControl old : getControls())
			remove(old);
		d_inPin.disconnectAll();
		IInPin in = d_inPin;
		if (ctrl != null) {
			add(ctrl);
			// The bridge takes the control's first output.
			d_inPin.connect(ctrl.getOutputPins().get(0));
			in = ctrl.getInputPin();
			// The comparison needs a number, so a CountOp goes between it and the inputs: the
			// inputs feed the count, whose output feeds the comparison.
			if (ctrl instanceof AIntCompareOp) {
				CountOp count = new CountOp();
				add(count);
				in.connect(count.getOutputPins().get(0));
				in = count.getInputPin();
			}
		}
		// Without a control the inputs go straight to the bridge's own pin, which then does ANY or
		// SUM.
		for (IOutPin out : inputs)
			in.connect(out);
		// One event after the whole network is rebuilt.
		changedEvt();
	}

	/** @return the control of the network whose output is this one's input; null if none */
	public AControl getFunction() {
		// Only a control inside this network counts; a connection from outside gives null.
		for (IOutPin out : d_inPin.getConnections())
			if (out.getAttachedSource() instanceof AControl ctrl && ctrl.getParent() == this)
				return ctrl;
		return null;
	}

	/** @return what feeds the network: the inputs of its control (of the count it compares), else this one's */
	public Set<? extends IOutPin> getInputs() {
		AControl ctrl = getFunction();
		IInPin in = ctrl == null ? d_inPin : ctrl.getInputPin();
		// Looks through a count in front of the function, so callers get back the inputs they gave
		// setNetwork.
		for (IOutPin out : in.getConnections())
			if (out.getAttachedSource() instanceof CountOp count)
				return count.getInputPin().getConnections();
		return in.getConnections();
	}

	/** @return whether the network has no input though its function needs one; FDS is not given such a control */
	public boolean lacksInput() {
		// A ManualCtrl holds its own FDS text and needs no input.
		return getInputs().isEmpty() && !(getFunction() instanceof ManualCtrl);
	}

	@Override
	public AInPin getInputPin() {
		return d_inPin;
	}

	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	/** The output latches when what the input is connected to latches. */
	@Override
	public boolean latches(ILogicOutPin pin) {
		for (IOutPin in : d_inPin.getConnections())
			if (in instanceof ILogicOutPin logic && logic.latches())
				return true;
		return false;
	}

	/** A copy of the network: copies of the controls, connected to each other as these are. */
	@Override
	public ControlBridge clone() {
		// The pins are cloned for the clone; rewire then points the copied controls' connections
		// at the copies instead of at this network's controls.
		ControlBridge clone = (ControlBridge) super.clone();
		clone.d_inPin = d_inPin.clone(clone);
		clone.d_outPin = d_outPin.clone(clone);
		clone.rewire(getControls(), clone.getControls());
		return clone;
	}

	/**
	 * Makes this network's connections to the output pins of the controls {@code from} go to the
	 * pins of the controls {@code to} at the same positions.
	 */
	private void rewire(List<AControl> from, List<AControl> to) {
		// Keyed by identity, so each pin maps to its own counterpart even when pins are equal by
		// value.
		Map<IOutPin, IOutPin> pins = new IdentityHashMap<>();
		// Pairs by position and stops at the shorter list; the remaining controls keep their
		// connections.
		for (int m = 0; m < from.size() && m < to.size(); m++) {
			List<? extends IOutPin> fromPins = from.get(m).getOutputPins(), toPins = to.get(m).getOutputPins();
			for (int p = 0; p < fromPins.size() && p < toPins.size(); p++)
				pins.put(fromPins.get(p), toPins.get(p));
		}
		for (AControl ctrl : getControls())
			ctrl.getInputPin().replaceConnections(out -> pins.getOrDefault(out, out));
		// The bridge's own pin too, since it takes the last control's output.
		d_inPin.replaceConnections(out -> pins.getOrDefault(out, out));
	}

	/**
	 * Equal to a control of the same name and kind whose controls are equal to these, position by
	 * position, with the connections inside the network compared by position too.
	 */
	@Override
	public boolean equals(Object obj) {
		// The kind is checked before the costly clone.
		if (!(obj instanceof ControlBridge other) || other.d_kind != d_kind)
			return false;
		// The other's clone is rewired to this network's controls, so connections compare by
		// position. If both connect control 0 to control 1, both then point at this network's
		// control 0. The other itself is not changed.
		ControlBridge same = other.clone();
		same.rewire(same.getControls(), getControls());
		return super.equals(same) && d_inPin.equals(same.d_inPin);
	}

	// IImprintable

	@Override
	public ControlBridge getRestoreObject() {
		return clone();
	}

	/** Takes the name and a copy of the network of the reference, which is of the same kind. */
	@Override
	public void imprint(ControlBridge refObject) {
		assert refObject.d_kind == d_kind;
		// The reference is cloned first, so its own controls stay in its network and this one
		// takes the copies.
		ControlBridge copy = refObject.clone();
		try (var pause = openPause()) {
			setName(refObject.getName());
			// getControls returns a new list, so removing while iterating is allowed.
			for (AControl ctrl : getControls())
				remove(ctrl);
			for (AControl ctrl : copy.getControls())
				add(ctrl);
			// The copy's pin connects to the copy's controls, which are now members of this
			// network.
			d_inPin.restoreFrom(copy.d_inPin);
			changedEvt();
		}
	}

	/** The input: on/off signals (on when any is), or for a math control values (their sum). */
	private static class InPin extends AInPin {
		private static final long serialVersionUID = 1L;

		InPin(ISignalSink sink) {
			super(sink, Integer.MAX_VALUE);
		}

		@Override
		public boolean isCompatible(IOutPin out) {
			// What may connect follows the kind: value outputs for a math control, on/off outputs
			// for the others.
			return ((ControlBridge) getAttachedSink()).isMathControl() ? out instanceof IDoubleOutPin
				: out instanceof ILogicOutPin;
		}
	}
}
