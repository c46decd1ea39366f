package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlFunction;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.LogicOps.ADblCompareOp;
import eltabex.domain.controls.LogicOps.AIntCompareOp;
import eltabex.domain.controls.LogicOps.AndOp;
import eltabex.domain.controls.LogicOps.DblGreaterThanOp;
import eltabex.domain.controls.LogicOps.IntEqualOp;
import eltabex.domain.controls.LogicOps.IntGreaterThanOp;
import eltabex.domain.controls.LogicOps.IntLessThanOp;
import eltabex.domain.controls.LogicOps.IntNotEqualOp;
import eltabex.domain.controls.LogicOps.NotOp;
import eltabex.domain.controls.LogicOps.OrOp;
import eltabex.domain.controls.ManualCtrl;
import eltabex.domain.controls.MathOps.AMathOp;
import eltabex.domain.controls.MathOps.ArcCosOp;
import eltabex.domain.controls.MathOps.ArcSinOp;
import eltabex.domain.controls.MathOps.ArcTanOp;
import eltabex.domain.controls.MathOps.CosOp;
import eltabex.domain.controls.MathOps.CountOp;
import eltabex.domain.controls.MathOps.DivideOp;
import eltabex.domain.controls.MathOps.ExpOp;
import eltabex.domain.controls.MathOps.LogOp;
import eltabex.domain.controls.MathOps.MaxOp;
import eltabex.domain.controls.MathOps.MinOp;
import eltabex.domain.controls.MathOps.MultiplyOp;
import eltabex.domain.controls.MathOps.PIDControllerOp;
import eltabex.domain.controls.MathOps.PercentileOp;
import eltabex.domain.controls.MathOps.PowerOp;
import eltabex.domain.controls.MathOps.SinOp;
import eltabex.domain.controls.MathOps.SubtractOp;
import eltabex.domain.controls.MathOps.SumOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.simctrl.KillDevice;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.geom.AFDSObject;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.units.UnitDouble;

/**
 * Writes controls as CTRL records: each control of a user's control network that does more than
 * pass its input on (a wire), with the sources connected to its input (INPUT_ID, through wires)
 * and, where its output does not stay on once on, LATCH=.FALSE. (FDS latches by default); a
 * network whose output comes from no control of its own passes its input on under its name.
 * Logic: AND as ALL, OR as ANY, NOT as ANY starting on; a count compared to a number as ONLY or
 * AT_LEAST (starting on for less than, not equal); a value compared to a number as SUM with
 * SETPOINT and TRIP_DIRECTION. The simulation's kill and restart devices are KILL and RESTART; a dry
 * pipe is a TIME_DELAY of any of its inputs. Objects a control removes (or closes) when on are
 * switched by a control of its own, on until it is (ID_OFF). Read back, a CTRL of a function a
 * control the user defines has, whose inputs were read before, is such a control; other CTRL
 * records are kept as they stand.
 */
public class ControlRenderer extends AFDS6Renderer implements IFDS6Reader {
	/** The end of the ID of the control that removes the objects a control activates. */
	private static final String OFF = "_OFF";
	/**
	 * Keyed by exact class, so a subclass gets no FDS name. A math op missing here writes a null
	 * FUNCTION_TYPE.
	 */
	private static final Map<Class<?>, String> MATH_FUNCTIONS = Map.ofEntries(Map.entry(SumOp.class, "SUM"),
		Map.entry(SubtractOp.class, "SUBTRACT"), Map.entry(MultiplyOp.class, "MULTIPLY"),
		Map.entry(DivideOp.class, "DIVIDE"), Map.entry(PowerOp.class, "POWER"), Map.entry(ExpOp.class, "EXP"),
		Map.entry(LogOp.class, "LOG"), Map.entry(SinOp.class, "SIN"), Map.entry(CosOp.class, "COS"),
		Map.entry(ArcSinOp.class, "ASIN"), Map.entry(ArcCosOp.class, "ACOS"), Map.entry(ArcTanOp.class, "ATAN"),
		Map.entry(MinOp.class, "MIN"), Map.entry(MaxOp.class, "MAX"), Map.entry(PIDControllerOp.class, "PID"),
		Map.entry(PercentileOp.class, "PERCENTILE"));

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(ControlBridge.class);
		types.add(ASimCtrlDevice.class);
		types.add(DryPipe.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		if (o instanceof ASimCtrlDevice device) {
			// Any simulation-control device other than a kill device is written as RESTART.
			FDSRenderRecord rec = newCtrl(id(props, device), device instanceof KillDevice ? "KILL" : "RESTART");
			rec.setValue("INPUT_ID", ids(SignalIds.inputs(props, device.getInputPin())));
			props.render(rec, o);
			return true;
		}
		if (o instanceof DryPipe pipe) {
			List<SignalIds.Ref> inputs = SignalIds.inputs(props, pipe.getInputPin());
			String id = id(props, pipe);
			// Several inputs are joined first by an ANY of its own (ID_ANY), so the delay has one
			// input.
			if (inputs.size() > 1) {
				FDSRenderRecord any = newCtrl(id + "_ANY", "ANY");
				any.setValue("INPUT_ID", ids(inputs));
				// The ANY belongs to no model object, hence null.
				props.render(any, null);
				inputs = List.of(new SignalIds.Ref(true, id + "_ANY"));
			}
			FDSRenderRecord rec = newCtrl(id, "TIME_DELAY");
			rec.setValue("DELAY", pipe.getDelay());
			rec.setValue("INPUT_ID", ids(inputs));
			props.render(rec, o);
			return true;
		}
		ControlBridge network = (ControlBridge) o;
		// A network lacking input writes nothing yet counts as written.
		if (network.lacksInput())
			return true;
		for (AControl ctrl : network.getControls())
			if (!ctrl.isWire())
				renderControl(props, ctrl);
		// With no control of its own for the output, the network's own CTRL passes its input on:
		// SUM for math, ANY for logic. With no inputs it writes nothing.
		if (SignalIds.getOutputControl(network) == null) {
			List<SignalIds.Ref> inputs = SignalIds.inputs(props, network.getInputPin());
			if (!inputs.isEmpty()) {
				FDSRenderRecord rec = newCtrl(id(props, network), network.isMathControl() ? "SUM" : "ANY");
				rec.setValue("INPUT_ID", ids(inputs));
				props.render(rec, o);
			}
		}
		IOutPin out = network.getOutputPins().get(0);
		// ID_OFF is written only when some object removed when active listens to the network's
		// output.
		if (Hierarchy.flatten(props.getProps().getModel().getMembers(), AFDSObject.class).stream()
			.anyMatch(obj -> obj.isRemovedWhenActive() && obj.getInputPin().isConnected(out))) {
			FDSRenderRecord off = newCtrl(id(props, network) + OFF, "ANY");
			off.setValue("INPUT_ID", id(props, network));
			// An ANY starting on is the inverse of its input (as NOT is written), so ID_OFF goes
			// off when the network goes on.
			off.setValue("INITIAL_STATE", true);
			if (!network.latches(null))
				off.setValue("LATCH", false);
			props.render(off, null);
		}
		return true;
	}

	/** Writes the control (CTRL_ID) or device (DEVC_ID) that activates the object, if any. */
	static void renderActivation(IFDSRecordRenderer props, FDSRenderRecord rec, AFDSObject obj) {
		for (SignalIds.Ref ref : SignalIds.inputs(props, obj.getInputPin()))
			rec.setValue(ref.ctrl() ? "CTRL_ID" : "DEVC_ID", ref.id() + (obj.isRemovedWhenActive() ? OFF : ""));
	}

	/** Connects the object read to the control read that its CTRL_ID names (by its ID_OFF: removing it). */
	static void readActivation(FDSParser.Context ctx, FDSRenderRecord rec, AFDSObject obj) {
		// Only the first CTRL_ID is used.
		String id = rec.has("CTRL_ID") ? rec.getList("CTRL_ID").get(0).toString() : "";
		// An ID ending in _OFF means removal only when no control read has that ID itself. For
		// example, FAN_OFF with no control FAN_OFF read means control FAN, removing.
		boolean off = id.endsWith(OFF) && ctx.findRead(ControlBridge.class, id) == null;
		ControlBridge ctrl = ctx.findRead(ControlBridge.class, off ? id.substring(0, id.length() - OFF.length()) : id);
		if (ctrl == null)
			return;
		// The result is unused; fetching marks CTRL_ID as read only after a match, so an unmatched
		// one stays unread and is kept.
		rec.getString("CTRL_ID");
		obj.getInputPin().connect(ctrl.getOutputPins().get(0));
		obj.setRemovedWhenActive(off);
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("CTRL");
	}

	/**
	 * Reads a CTRL of a function of {@link ControlFunction}, NOT as ANY starting on, whose inputs are
	 * devices or controls read before; the control of an object's removal (ID_OFF) is left to the
	 * object. Others are kept as they stand.
	 */
	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String id = rec.getString("ID"), type = rec.getString("FUNCTION_TYPE");
		List<Object> inputs = rec.getList("INPUT_ID");
		boolean on = rec.getBoolean("INITIAL_STATE", false);
		// The result is unused; fetching only counts LATCH as read, so its value is not kept.
		rec.getBoolean("LATCH", true);
		if (id == null || inputs.isEmpty())
			return false;
		// The ID_OFF of a network read before is made again from the objects it removes, so the
		// record is used up here.
		if (on && id.endsWith(OFF) && inputs.equals(List.of(id.substring(0, id.length() - OFF.length())))
			&& ctx.findRead(ControlBridge.class, inputs.get(0).toString()) != null)
			return true;
		// A missing FUNCTION_TYPE gives null, which matches no function; String.valueOf then takes
		// the default case.
		String fnName = on && "ANY".equals(type) ? "NOT" : type;
		ControlFunction fn = null;
		for (ControlFunction f : Stream.concat(ControlFunction.LOGIC.stream(), ControlFunction.MATH.stream()).toList())
			if (f.name().equals(fnName) && f.count() >= 0)
				fn = f;
		double[] values = switch (String.valueOf(fnName)) {
		case "TIME_DELAY" -> rec.getDoubles("DELAY");
		case "DEADBAND" -> deadband(rec.getDoubles("SETPOINT"), rec.getString("ON_BOUND"));
		case "PID" -> new double[] { num(rec, "PROPORTIONAL_GAIN"), num(rec, "INTEGRAL_GAIN"),
			num(rec, "DIFFERENTIAL_GAIN"), num(rec, "TARGET_VALUE") };
		case "PERCENTILE" -> rec.getDoubles("PERCENTILE");
		default -> new double[0];
		};
		// A record with any parameter left unread is kept whole rather than losing values. Missing
		// or malformed values (null) are treated the same way.
		if (fn == null || values == null || !rec.getUnreadProps().getProps().isEmpty())
			return false;
		ControlBridge bridge = new ControlBridge(id, ControlFunction.MATH.contains(fn) ? ControlBridge.Kind.MATH
			: ControlBridge.Kind.ACTIVATION);
		AControl ctrl;
		try {
			// Values are passed as text. For example, {1.0, 2.0} becomes "1.0,2.0".
			ctrl = fn.make(Arrays.stream(values).mapToObj(Double::toString).collect(Collectors.joining(",")), id);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// A function that makes no control connects its inputs straight to the network's input.
		IInPin in = ctrl == null ? bridge.getInputPin() : ctrl.getInputPin();
		List<IOutPin> pins = new ArrayList<>();
		for (Object input : inputs) {
			// Controls are looked up before devices. Each input takes the first output pin its
			// input accepts.
			INamed src = ctx.findRead(ControlBridge.class, input.toString());
			if (src == null)
				src = ctx.findRead(IDevice.class, input.toString());
			IOutPin pin = src instanceof ISignalSource source
				? source.getOutputPins().stream().filter(in::isCompatible).findFirst().orElse(null) : null;
			// One input not found or not compatible keeps the whole record as it stands. Nothing
			// has been added to the model yet.
			if (pin == null)
				return false;
			pins.add(pin);
		}
		bridge.setNetwork(ctrl, pins);
		ctx.add(ctx.getModel().getControls(), bridge);
		return true;
	}

	private static double[] deadband(double[] bounds, String onBound) {
		// SETPOINT needs exactly two values. Any ON_BOUND but UPPER, including none, trips at the
		// lower bound.
		return bounds == null || bounds.length != 2 ? null
			: new double[] { bounds[0], bounds[1], "UPPER".equals(onBound) ? DeadbandCtrl.TRIP_UPPER : DeadbandCtrl.TRIP_LOWER };
	}

	private static double num(FDSRenderRecord rec, String key) {
		Double value = rec.getDouble(key);
		// A missing PID value counts as 0.
		return value == null ? 0 : value;
	}

	@SuppressWarnings("deprecation")
	private void renderControl(IFDSRecordRenderer props, AControl ctrl) {
		if (ctrl instanceof ManualCtrl manual) {
			props.appendText(manual.getFDSText());
			return;
		}
		// A count writes no record. The compare fed by it takes the count's inputs instead.
		if (ctrl instanceof CountOp)
			return;
		FDSRenderRecord rec = newCtrl(SignalIds.ctrlId(props, ctrl), null);
		IInPin input = ctrl.getInputPin();
		if (ctrl instanceof AndOp) {
			rec.setValue("FUNCTION_TYPE", "ALL");
		} else if (ctrl instanceof OrOp || ctrl instanceof LatchCtrl) {
			rec.setValue("FUNCTION_TYPE", "ANY");
		} else if (ctrl instanceof NotOp) {
			rec.setValue("FUNCTION_TYPE", "ANY");
			rec.setValue("INITIAL_STATE", true);
		} else if (ctrl instanceof TimeDelayCtrl delay) {
			rec.setValue("FUNCTION_TYPE", "TIME_DELAY");
			rec.setValue("DELAY", delay.getTimeDelay());
		} else if (ctrl instanceof DeadbandCtrl deadband) {
			rec.setValue("FUNCTION_TYPE", "DEADBAND");
			rec.setValue("SETPOINT", List.of(deadband.getLowerBound(), deadband.getUpperBound()));
			rec.setValue("ON_BOUND", deadband.getTripDirection() == DeadbandCtrl.TRIP_UPPER ? "UPPER" : "LOWER");
		} else if (ctrl instanceof CustomCtrl custom) {
			renderCustom(props, rec, SignalIds.ctrlId(props, ctrl), custom);
		} else if (ctrl instanceof AIntCompareOp compare) {
			renderCount(rec, compare);
			// Where several counts feed the compare, the last one's inputs are used.
			for (IOutPin out : input.getConnections())
				if (out.getAttachedSource() instanceof CountOp count)
					input = count.getInputPin();
		} else if (ctrl instanceof ADblCompareOp compare) {
			rec.setValue("FUNCTION_TYPE", "SUM");
			rec.setValue("SETPOINT", compare.getExpectedValue());
			// 1 for greater than, -1 for any other compare.
			rec.setValue("TRIP_DIRECTION", compare instanceof DblGreaterThanOp ? 1 : -1);
		} else if (ctrl instanceof AMathOp math) {
			renderMath(rec, math);
		}
		rec.setValue("INPUT_ID", ids(SignalIds.inputs(props, input)));
		// Only a logic output that does not latch writes LATCH=.FALSE.; FDS latches by default.
		if (!ctrl.getOutputPins().isEmpty() && ctrl.getOutputPins().get(0) instanceof ILogicOutPin logic && !logic.latches())
			rec.setValue("LATCH", false);
		props.render(rec, ctrl);
	}

	/**
	 * A count of the inputs that are on, compared to a number: equal as ONLY, greater than as
	 * AT_LEAST the next; not equal and less than as those inverted (starting on).
	 */
	private static void renderCount(FDSRenderRecord rec, AIntCompareOp compare) {
		int n = compare.getExpectedValue();
		boolean only = compare instanceof IntEqualOp || compare instanceof IntNotEqualOp;
		rec.setValue("FUNCTION_TYPE", only ? "ONLY" : "AT_LEAST");
		// For example, count > 2 gives AT_LEAST N=3. Count < 3 gives AT_LEAST N=3 starting on,
		// which is on while fewer than 3 are on.
		rec.setValue("N", compare instanceof IntGreaterThanOp ? n + 1 : n);
		rec.setValue("INITIAL_STATE", compare instanceof IntNotEqualOp || compare instanceof IntLessThanOp, false);
	}

	private static void renderMath(FDSRenderRecord rec, AMathOp math) {
		rec.setValue("FUNCTION_TYPE", MATH_FUNCTIONS.get(math.getClass()));
		if (math instanceof PIDControllerOp pid) {
			rec.setValue("PROPORTIONAL_GAIN", pid.getProportionalGain());
			rec.setValue("INTEGRAL_GAIN", pid.getIntegralGain());
			rec.setValue("DIFFERENTIAL_GAIN", pid.getDerivativeGain());
			rec.setValue("TARGET_VALUE", pid.getTargetValue());
		} else if (math instanceof PercentileOp percentile) {
			rec.setValue("PERCENTILE", percentile.getPercentile());
		}
		AlarmInfo alarm = math.getMeasureInfo().getAlarmInfo();
		if (alarm != null)
			DeviceRenderer.renderAlarm(rec, alarm);
	}

	/** A custom control's state flips at each of its trip values of the input: a RAMP whose sign is the state. */
	private static void renderCustom(IFDSRecordRenderer props, FDSRenderRecord rec, String id, CustomCtrl custom) {
		String rampId = id + "_RAMP";
		// All points share one RAMP ID, one record a trip value. For example, initially on with
		// trips 10 and 20 gives points (10, 1) and (20, -1).
		double sign = custom.isInitiallyOn() ? 1 : -1;
		for (UnitDouble trip : custom.getTripValues()) {
			FDSRenderRecord ramp = FDS6Const.newRenderRecord("RAMP");
			ramp.setValue("ID", rampId);
			ramp.setValue("T", trip);
			ramp.setValue("F", sign);
			props.render(ramp, null);
			sign = -sign;
		}
		rec.setValue("FUNCTION_TYPE", "CUSTOM");
		rec.setValue("RAMP_ID", rampId);
	}

	private static FDSRenderRecord newCtrl(String id, String function) {
		FDSRenderRecord rec = FDS6Const.newRenderRecord("CTRL");
		rec.setValue("ID", id);
		rec.setValue("FUNCTION_TYPE", function);
		return rec;
	}

	static List<String> ids(List<SignalIds.Ref> refs) {
		// Only the IDs are kept; whether each is a control or a device is dropped.
		return refs.stream().map(SignalIds.Ref::id).toList();
	}
}
