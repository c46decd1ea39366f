package eltabex.domain.controls;

import java.util.List;
import java.util.function.Function;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.controls.LogicOps.ADblCompareOp;
import eltabex.domain.controls.LogicOps.AIntCompareOp;
import eltabex.domain.controls.LogicOps.AndOp;
import eltabex.domain.controls.LogicOps.DblGreaterThanOp;
import eltabex.domain.controls.LogicOps.DblLessThanOp;
import eltabex.domain.controls.LogicOps.IntEqualOp;
import eltabex.domain.controls.LogicOps.IntGreaterThanOp;
import eltabex.domain.controls.LogicOps.IntLessThanOp;
import eltabex.domain.controls.LogicOps.IntNotEqualOp;
import eltabex.domain.controls.LogicOps.NotOp;
import eltabex.domain.controls.MathOps.*;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * What a control the user defines does: its name, the values it holds (what they are, and how
 * many: -1 for the FDS text of a control written as it is) and the control of the network that
 * does it, made from the values; none for passing on any of the inputs (on/off) or their sum
 * (values), which the {@link ControlBridge} does itself. A value compared with the input, and the
 * bounds of a deadband, are in the unit of the input.
 */
public record ControlFunction(String name, String values, int count, Function<double[], AControl> make) {
	/** The functions of the controls that put out on/off. */
	public static final List<ControlFunction> LOGIC = List.of(new ControlFunction("ANY", "", 0, v -> null),
		new ControlFunction("ALL", "", 0, v -> new AndOp()), new ControlFunction("NOT", "", 0, v -> new NotOp()),
		new ControlFunction("LATCH", "", 0, v -> newLatch()),
		new ControlFunction("TIME_DELAY", Intl.intl("delay (s)"), 1,
			v -> new TimeDelayCtrl(SIUS.newud(v[0], UnitSystem.TIME))),
		new ControlFunction("DEADBAND", Intl.intl("lower, upper bound, 1 on at the upper or 0 at the lower"), 3,
			v -> new DeadbandCtrl(v[2] == 1 ? DeadbandCtrl.TRIP_UPPER : DeadbandCtrl.TRIP_LOWER, value(v[0]), value(v[1]))),
		new ControlFunction(Intl.intl("VALUE ABOVE"), Intl.intl("setpoint"), 1, v -> new DblGreaterThanOp(value(v[0]))),
		new ControlFunction(Intl.intl("VALUE BELOW"), Intl.intl("setpoint"), 1, v -> new DblLessThanOp(value(v[0]))),
		new ControlFunction(Intl.intl("COUNT ON ="), Intl.intl("number of inputs"), 1, v -> new IntEqualOp((int) v[0])),
		new ControlFunction(Intl.intl("COUNT ON NOT ="), Intl.intl("number of inputs"), 1, v -> new IntNotEqualOp((int) v[0])),
		new ControlFunction(Intl.intl("COUNT ON >"), Intl.intl("number of inputs"), 1, v -> new IntGreaterThanOp((int) v[0])),
		new ControlFunction(Intl.intl("COUNT ON <"), Intl.intl("number of inputs"), 1, v -> new IntLessThanOp((int) v[0])),
		new ControlFunction(Intl.intl("FDS TEXT"), Intl.intl("the CTRL record"), -1, null));

	/** The functions of the controls that put out a value. */
	public static final List<ControlFunction> MATH = List.of(new ControlFunction("SUM", "", 0, v -> null),
		math("SUBTRACT", v -> new SubtractOp()), math("MULTIPLY", v -> new MultiplyOp()), math("DIVIDE", v -> new DivideOp()),
		math("POWER", v -> new PowerOp()), math("EXP", v -> new ExpOp()), math("LOG", v -> new LogOp()),
		math("SIN", v -> new SinOp()), math("COS", v -> new CosOp()), math("ASIN", v -> new ArcSinOp()),
		math("ACOS", v -> new ArcCosOp()), math("ATAN", v -> new ArcTanOp()), math("MIN", v -> new MinOp()),
		math("MAX", v -> new MaxOp()),
		new ControlFunction("PID", Intl.intl("proportional, integral, differential gain, target"), 4, v -> {
			PIDControllerOp pid = new PIDControllerOp();
			// In the order of the values text and of valuesOf, so a control's text parses back to
			// the same gains and target.
			pid.setProportionalGain(v[0]);
			pid.setIntegralGain(v[1]);
			pid.setDerivativeGain(v[2]);
			pid.setTargetValue(v[3]);
			return pid;
		}), new ControlFunction("PERCENTILE", Intl.intl("percentile"), 1, v -> {
			PercentileOp percentile = new PercentileOp();
			percentile.setPercentile(v[0]);
			return percentile;
		}));

	/**
	 * A math function that takes no values.
	 */
	private static ControlFunction math(String name, Function<double[], AControl> make) {
		return new ControlFunction(name, "", 0, make);
	}

	/**
	 * The deprecation warning is limited to this one method.
	 */
	@SuppressWarnings("deprecation")
	private static AControl newLatch() {
		return new LatchCtrl();
	}

	/** A value in the unit of an input not yet known: it takes that unit when the input is connected. */
	private static UnitDouble value(double value) {
		return new UnitDouble(value, Unit.ONE);
	}

	/** @return the functions of the controls of a kind: of values for a math control */
	public static List<ControlFunction> of(ControlBridge ctrl) {
		// Activation and detector controls both take the on/off functions.
		return ctrl.isMathControl() ? MATH : LOGIC;
	}

	/**
	 * @return the control of the function, with the values of the text, named for a control of FDS
	 *         text; null for the function the bridge does itself
	 * @throws IllegalArgumentException when the text does not hold the values
	 */
	public AControl make(String text, String ctrlName) {
		// Count -1: the text is kept whole as FDS text and not parsed.
		if (count < 0)
			return new ManualCtrl(text, ctrlName);
		// A blank text gives no values, which is all a function without values accepts. Commas,
		// whitespace or both separate values: " 1, 2  3 " gives 1, 2 and 3; a leading comma gives
		// an empty first value, which fails to parse.
		String[] parts = text.isBlank() ? new String[0] : text.trim().split("[,\\s]+");
		// The number of values must match exactly; more values are an error too.
		if (parts.length != count)
			throw new IllegalArgumentException(String.format(Intl.intl("%s takes %d values: %s"), name, count, values));
		double[] v = new double[count];
		try {
			// Double.parseDouble also accepts "NaN" and "Infinity".
			for (int m = 0; m < count; m++)
				v[m] = Double.parseDouble(parts[m]);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(String.format(Intl.intl("%s takes numbers: %s"), name, values));
		}
		// The values reach the maker as parsed: a count of 2.5 becomes 2 by the cast to int, and a
		// deadband flag other than 1 trips at the lower bound.
		return make.apply(v);
	}

	/** @return the function of the network's control among the functions; the first for none */
	public static ControlFunction find(List<ControlFunction> functions, AControl ctrl) {
		// Builds a throwaway control from four zeros, as many values as the largest count (PID)
		// takes, and matches it by exact class. ANY and SUM make null and never match, so a null
		// control falls through to the first function. The FDS text function has no maker and is
		// matched by ManualCtrl instead.
		for (ControlFunction fn : functions)
			if (ctrl != null && (fn.count < 0 ? ctrl instanceof ManualCtrl
				: fn.make.apply(new double[4]) instanceof AControl made && made.getClass() == ctrl.getClass()))
				return fn;
		return functions.get(0);
	}

	/** @return the values of the control, as the text they are entered in */
	public static String valuesOf(AControl ctrl) {
		return switch (ctrl) {
		// In seconds, matching the "delay (s)" entry; the other values are written in their own
		// unit.
		case TimeDelayCtrl delay -> format(delay.getTimeDelay().getValue(SI.SECOND));
		case DeadbandCtrl band -> format(band.getLowerBound().getValueNoUnit()) + ", "
			+ format(band.getUpperBound().getValueNoUnit()) + ", " + band.getTripDirection();
		case ADblCompareOp compare -> format(compare.getExpectedValue().getValueNoUnit());
		case AIntCompareOp compare -> Integer.toString(compare.getExpectedValue());
		case PIDControllerOp pid -> format(pid.getProportionalGain()) + ", " + format(pid.getIntegralGain()) + ", "
			+ format(pid.getDerivativeGain()) + ", " + format(pid.getTargetValue());
		case PercentileOp percentile -> format(percentile.getPercentile());
		case ManualCtrl manual -> manual.getFDSText();
		// A control without values, or none at all, gives an empty text.
		case null, default -> "";
		};
	}

	private static String format(double value) {
		// Whole numbers below 1e15 print without a fraction, where the long cast is exact: 3.0
		// gives "3", -0.0 gives "0", 2.5 gives "2.5", 1e16 gives "1.0E16", and NaN and infinities
		// print as Double.toString gives them.
		return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value);
	}

	@Override
	public String toString() {
		// The name is what lists of functions show.
		return name;
	}
}
