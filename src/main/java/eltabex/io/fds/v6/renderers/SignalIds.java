package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.IFDSRecordRenderer;

/**
 * The IDs FDS knows the sources of signals by: a device by the ID of its DEVC (of the measurement
 * whose pin it is), a control by that of its CTRL. A control of a network that only passes its input
 * on (a wire) is not written: its input stands for it. The control whose output leaves the network
 * takes the network's name; the others, the network's name and theirs.
 */
final class SignalIds {
	/** A source's ID, and whether it is that of a CTRL (else of a DEVC). */
	record Ref(boolean ctrl, String id) {
	}

	private SignalIds() {
	}

	/** @return the sources of what is connected to the pin, in order */
	static List<Ref> inputs(IFDSRecordRenderer props, IInPin pin) {
		List<Ref> refs = new ArrayList<>();
		for (IOutPin out : pin.getConnections())
			refs.addAll(source(props, out));
		return refs;
	}

	/** @return the sources the pin's signal comes from: its own, or those of a wire's input */
	static List<Ref> source(IFDSRecordRenderer props, IOutPin out) {
		ISignalSource src = out.getAttachedSource();
		// A wire is looked through to what feeds its input, and this may give several sources or
		// none.
		if (src instanceof AControl ctrl && ctrl.isWire())
			return inputs(props, ctrl.getInputPin());
		if (src instanceof AControl ctrl)
			return List.of(new Ref(true, ctrlId(props, ctrl)));
		// Networks and dry pipes are written as CTRL records under their own IDs.
		if (src instanceof ControlBridge || src instanceof DryPipe)
			return List.of(new Ref(true, props.getProps().getId((INamed) src)));
		// For a measurer, the measurement whose pins include this one gives the DEVC; where none
		// matches, the device's plain ID is used.
		if (src instanceof IMeasurer measurer)
			for (int m = 0; m < measurer.getNumMeasurements(); m++)
				if (measurer.getMsrInfo(m).getPins().contains(out))
					return List.of(new Ref(false, devcId(props, (IDevice) measurer, m)));
		return List.of(new Ref(false, props.getProps().getId((INamed) src)));
	}

	/** @return the ID of the DEVC of the device's measurement: the device's, with the measurement's name where it has several */
	static String devcId(IFDSRecordRenderer props, IDevice device, int measurement) {
		String id = props.getProps().getId(device);
		if (device instanceof IMeasurer measurer && measurer.getNumMeasurements() > 1)
			return id + "_" + measurer.getMsrInfo(measurement).getPin().getName();
		return id;
	}

	/** @return the ID of the CTRL of a control of a network */
	static String ctrlId(IFDSRecordRenderer props, AControl ctrl) {
		// The control's parent must be a ControlBridge; any other parent fails the cast.
		ControlBridge network = (ControlBridge) ctrl.getParent();
		String id = props.getProps().getId(network);
		if (getOutputControl(network) == ctrl)
			return id;
		// Same-named controls before this one are counted, so the first "SUM" in network "N" is
		// "N_SUM" and the second "N_SUM_2".
		int same = 0;
		for (AControl other : network.getControls()) {
			if (other == ctrl)
				break;
			if (other.getName().equals(ctrl.getName()))
				same++;
		}
		return id + "_" + ctrl.getName() + (same > 0 ? "_" + (same + 1) : "");
	}

	/** @return the control of the network whose output leaves it, through wires; null if none */
	static AControl getOutputControl(ControlBridge network) {
		Set<? extends IOutPin> conns = network.getInputPin().getConnections();
		// Only a single connection is followed; none, several, or a source outside the network
		// gives null.
		while (conns.size() == 1) {
			ISignalSource src = conns.iterator().next().getAttachedSource();
			if (!(src instanceof AControl ctrl) || ctrl.getParent() != network)
				return null;
			if (!ctrl.isWire())
				return ctrl;
			conns = ctrl.getInputPin().getConnections();
		}
		return null;
	}
}
