/*
 * Wires signal sources into control inputs and checks the results. The tests cover undo of wiring
 * changes, cycle detection, cloning and restoring of a bridge that holds controls of every family,
 * which pins accept which outputs, which controls count as plain wires, and replacing a source
 * that goes. bridge adds its controls to a new ControlBridge and then adds the bridge to the model
 * as an undoable task. wire connects pins directly, outside any undo session, so those links are
 * not on the undo stack.
 */
package eltabex.domain.signals;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlBridge.Kind;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.ManualCtrl;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.controls.LogicOps.AndOp;
import eltabex.domain.controls.LogicOps.DblGreaterThanOp;
import eltabex.domain.controls.LogicOps.IntEqualOp;
import eltabex.domain.controls.LogicOps.NotOp;
import eltabex.domain.controls.LogicOps.OrOp;
import eltabex.domain.controls.MathOps.CountOp;
import eltabex.domain.controls.MathOps.DivideOp;
import eltabex.domain.controls.MathOps.SumOp;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.tasks.AddTask;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.LinkedIdentityHashSet;

/** Wiring sources into controls, and the controls of each family, in a model. */
class WiringTest extends ModelTestBase {
	/** A control of the model holding the given controls. */
	private ControlBridge bridge(String name, Kind kind, AControl... ctrls) {
		// The controls are added to the bridge before the Add task, so they join the model with
		// it.
		ControlBridge bridge = new ControlBridge(name, kind);
		for (AControl ctrl : ctrls)
			bridge.add(ctrl);
		run("Add " + name, undo -> AddTask.add(undo, d_mod.getControls(), bridge));
		return bridge;
	}

	private static IOutPin out(ISignalSource src) {
		// Only the first output pin is used, which is enough for the single-output controls wired
		// here.
		return src.getOutputPins().get(0);
	}

	private static void wire(ISignalSource src, ISignalSink sink) {
		sink.getInputPin().connect(out(src));
	}

	private static <T extends AControl> T named(String name, T ctrl) {
		ctrl.setName(name);
		return ctrl;
	}

	private static UnitDouble unitless(double value) {
		// Used where an expected value must match a bound that has taken on the unit of a unitless
		// input.
		return new UnitDouble(value, SIUS.unit(UnitSystem.UNITLESS));
	}

	@Test
	void wiringAndUnwiringAreUndone() {
		TimeDelayCtrl delay = new TimeDelayCtrl(new UnitDouble(5, SI.SECOND));
		OrOp or = new OrOp();
		bridge("c", Kind.ACTIVATION, delay, or);
		// Each map sends a sink to its source before and after the change, and a null value marks
		// a sink with nothing connected.
		Map<ISignalSink, ISignalSource> unwired = new HashMap<>(), wired = new HashMap<>();
		unwired.put(or, null);
		wired.put(or, delay);

		// The task compares the two maps and connects delay to or as one undoable step, so undo
		// leaves or with no connections and redo restores the link.
		run("Wire", undo -> SignalsUtil.taskUpdateActivationPinsOp(undo, unwired, wired));
		assertEquals(List.of(delay), List.copyOf(or.getInputPin().getConnectedSources()));
		d_mod.undoStack().undo();
		assertTrue(or.getInputPin().getConnections().isEmpty());
		d_mod.undoStack().redo();
		assertTrue(or.getInputPin().isConnected(out(delay)));

		// the model's dependencies find the inputs fed by a pin that goes
		boolean[] disconnected = new boolean[1];
		// The task returns true when it cut at least one connection fed by the given pins, so the
		// assertion below shows the model found or's input.
		run("Unwire", undo -> disconnected[0] =
			SignalsUtil.taskDisconnectDisabledPins(undo, d_mod, delay, Set.of(out(delay))));
		assertTrue(disconnected[0]);
		assertFalse(or.getInputPin().isConnected(out(delay)));
		d_mod.undoStack().undo();
		assertTrue(or.getInputPin().isConnected(out(delay)));
		// Flattening the list finds the input pin held inside the control, which is how a pin is
		// reached through its owner.
		assertTrue(Hierarchy.flatten(List.of(or), IInPin.class).contains(or.getInputPin()), "a member of a control");
	}

	@Test
	void loopIsFoundButNotADiamond() {
		// The names only label the controls in messages.
		NotOp a = named("a", new NotOp()), b = named("b", new NotOp()), c = named("c", new NotOp());
		AndOp d = new AndOp();
		wire(a, b);
		// a already feeds b, so connecting b's output to a's input would close a loop; the sink is
		// the first argument.
		assertTrue(SignalsUtil.containsCycle(a, b), "wiring b into a closes a loop");
		// d is fed by nothing, so wiring b into d closes no loop.
		assertFalse(SignalsUtil.containsCycle(d, b));
		wire(a, c);
		wire(b, d);
		wire(c, d);
		// a reaches d through b and through c, and a diamond like this is not a cycle.
		assertFalse(SignalsUtil.isCycle(d), "two paths from a to d are no loop");
		wire(d, a);
		// Wiring d back into a closes the loop a → b → d → a.
		assertTrue(SignalsUtil.isCycle(a));
		a.getInputPin().disconnectAll();
		// Clearing a's input breaks that loop.
		assertFalse(SignalsUtil.isCycle(a));
	}

	@Test
	void controlsOfEachFamilyAreClonedAndRestored() {
		// The bridge holds no controls and is fed by nothing. Its output feeds sum and div and
		// stays outside the bridge cloned below.
		ControlBridge level = bridge("level", Kind.MATH);
		NotOp trip = new NotOp();
		AndOp and = new AndOp();
		CountOp count = new CountOp();
		IntEqualOp one = new IntEqualOp(1);
		SumOp sum = new SumOp();
		DivideOp div = new DivideOp();
		DblGreaterThanOp above = new DblGreaterThanOp(unitless(2));
		TimeDelayCtrl delay = new TimeDelayCtrl(new UnitDouble(5, SI.SECOND));
		DeadbandCtrl band = new DeadbandCtrl(DeadbandCtrl.TRIP_UPPER, new UnitDouble(20, SI.CELSIUS),
			new UnitDouble(30, SI.CELSIUS));
		// A manual control is built from its record text and an id.
		ManualCtrl manual = new ManualCtrl("&CTRL ID='m', FUNCTION_TYPE='ALL', INPUT_ID='a','b' /", "m");
		OrOp or = new OrOp();
		wire(trip, and);
		wire(trip, count);
		wire(count, one);
		wire(level, sum);
		wire(level, div);
		wire(sum, div);
		wire(div, above);
		wire(above, delay);
		wire(sum, band);
		for (ISignalSource src : List.of(one, delay, band, manual))
			wire(src, or);
		// The bridge keeps controls in this order, so index 7 is delay and index 10 is or, as used
		// below.
		ControlBridge ctrl = bridge("ctrl", Kind.ACTIVATION,
			trip, and, count, one, sum, div, above, delay, band, manual, or);
		wire(or, ctrl);
		// The bounds were given in °C but now read as unitless 20, taken from the unitless sum
		// that feeds the band.
		assertEquals(unitless(20), band.getLowerBound(), "the bounds take the unit of the input");
		assertEquals(4, or.getInputPin().getConnections().size());

		// The clone must equal the original, and its pins must belong to the copied controls. They
		// may be wired only to other copies or to level, which lies outside the bridge and is
		// shared.
		ControlBridge copy = ctrl.clone();
		assertEquals(ctrl, copy);
		List<AControl> copies = copy.getControls();
		for (AControl c : copies) {
			assertSame(c, c.getInputPin().getAttachedSink());
			for (IOutPin pin : c.getOutputPins())
				assertSame(c, pin.getAttachedSource());
			for (ISignalSource src : c.getInputPin().getConnectedSources())
				assertTrue(src == level || copies.stream().anyMatch(o -> o == src), "a copy is wired to copies");
		}
		// The copied bridge's own input is fed by its copy of the OR.
		assertSame(copies.get(10), copy.getInputPin().getConnectedSources().iterator().next());

		ControlBridge before = ctrl.clone(), edited = ctrl.clone();
		edited.setName("edited");
		((TimeDelayCtrl) edited.getControls().get(7)).setTimeDelay(new UnitDouble(10, SI.SECOND));
		run("Edit", undo -> {
			// The restore entry must be recorded before imprint changes ctrl, so that undo can
			// bring back the state it held before.
			undo.insertUndoEntry_restore(ctrl);
			ctrl.imprint(edited);
		});
		assertEquals(edited, ctrl);
		d_mod.undoStack().undo();
		assertEquals(before, ctrl);
		// After undo the delay is back at 5 s and each restored control again belongs to the
		// model.
		assertEquals(new UnitDouble(5, SI.SECOND), ((TimeDelayCtrl) ctrl.getControls().get(7)).getTimeDelay());
		for (AControl c : ctrl.getControls())
			assertSame(d_mod, c.getDomain());
		d_mod.undoStack().redo();
		assertEquals("edited", ctrl.getName());
	}

	@Test
	void pinsTakeOnlyWhatFits() {
		// NotOp and OrOp give logic outputs, SumOp gives a value and CountOp gives a count. Each
		// assertion pairs an input with the kinds of output it accepts.
		IOutPin logic = out(new NotOp()), logic2 = out(new OrOp()), value = out(new SumOp()),
			value2 = out(new SumOp()), count = out(new CountOp());
		assertTrue(new OrOp().getInputPin().canConnect(logic));
		assertFalse(new OrOp().getInputPin().canConnect(value));
		assertFalse(new SumOp().getInputPin().canConnect(logic));
		assertTrue(new IntEqualOp(1).getInputPin().canConnect(count));
		assertFalse(new IntEqualOp(1).getInputPin().canConnect(logic));
		assertFalse(new ManualCtrl("text", "m").getInputPin().canConnect(logic));
		assertTrue(new ControlBridge("m", Kind.MATH).getInputPin().canConnect(value));
		assertFalse(new ControlBridge("a", Kind.DETECTOR).getInputPin().canConnect(value));

		NotOp not = new NotOp();
		not.getInputPin().connect(logic);
		assertFalse(not.getInputPin().canConnect(logic2), "a single input takes one signal");
		// A connect on a full single input is ignored without an exception, and the first signal
		// stays.
		not.getInputPin().connect(logic2);
		assertEquals(Set.of(logic), Set.copyOf(not.getInputPin().getConnections()));

		DivideOp div = new DivideOp();
		div.getInputPin().connect(value);
		// A division is incomplete with one value, complete with two, and refuses a third.
		assertFalse(div.isComplete());
		div.getInputPin().connect(value2);
		assertTrue(div.isComplete());
		assertFalse(div.getInputPin().canConnect(out(new SumOp())), "a division takes two values");
	}

	@Test
	void wires() {
		OrOp or = new OrOp();
		AndOp and = new AndOp();
		// An OR or an AND with no input, or with one input, counts as a wire, but not with two.
		assertTrue(or.isWire() && and.isWire());
		for (AControl ctrl : List.of(or, and))
			wire(new NotOp(), ctrl);
		assertTrue(or.isWire() && and.isWire(), "one input is passed on");
		for (AControl ctrl : List.of(or, and))
			wire(new NotOp(), ctrl);
		assertFalse(or.isWire() || and.isWire());

		// A zero delay counts as a wire whatever its unit, and a 1 s delay does not.
		assertTrue(new TimeDelayCtrl(new UnitDouble(0, SI.SECOND.times(60))).isWire());
		assertFalse(new TimeDelayCtrl(new UnitDouble(1, SI.SECOND)).isWire());
		// A manual control is a wire when its text is empty or its id is null, but not when it has
		// both.
		assertTrue(new ManualCtrl("", "m").isWire());
		assertTrue(new ManualCtrl("&CTRL /", null).isWire());
		assertFalse(new ManualCtrl("&CTRL /", "m").isWire());
		assertFalse(new NotOp().isWire());

		// A latch fed by a latch, a timer, or a one-time custom control on the clock is a wire. A
		// latch fed by a NOT is not.
		LatchCtrl latch = new LatchCtrl(), latched = new LatchCtrl(), timed = new LatchCtrl();
		wire(latch, latched);
		assertTrue(latched.isWire(), "a latch of a latch");
		wire(new Timer(new UnitDouble(10, SI.SECOND), false), timed);
		assertTrue(timed.isWire(), "a latch of a timer");
		wire(new NotOp(), latch);
		assertFalse(latch.isWire());
		CustomCtrl onClock = new CustomCtrl(false, List.of(new UnitDouble(5, SI.SECOND)));
		wire(new Clock("clock"), onClock);
		LatchCtrl clocked = new LatchCtrl();
		wire(onClock, clocked);
		assertTrue(clocked.isWire(), "a latch of a one-trip control on the clock");
	}

	@Test
	void goneSourceIsReplacedByOneOfItsKind() {
		ControlBridge a1 = bridge("a1", Kind.ACTIVATION), a2 = bridge("a2", Kind.ACTIVATION),
			m = bridge("m", Kind.MATH);
		OrOp or = new OrOp();
		bridge("c", Kind.ACTIVATION, or);
		wire(a1, or);
		Set<IPyroObject> candidates = new LinkedIdentityHashSet<>(List.of(a2, m, or));
		candidates.add(null);
		// Only a2, an ACTIVATION bridge like a1, and null remain; the MATH bridge and the OR
		// itself are removed.
		or.getInputPin().removeInvalidReplacements(a1, candidates);
		assertEquals(2, candidates.size());
		assertTrue(candidates.contains(a2) && candidates.contains(null));

		// The replacement goes through the model's dependencies and is undone as one step.
		run("Replace", undo -> DependencyTasks.replaceRef(undo, d_mod.getDependencies(), or.getInputPin(), a1, a2));
		assertEquals(List.of(a2), List.copyOf(or.getInputPin().getConnectedSources()));
		d_mod.undoStack().undo();
		assertEquals(List.of(a1), List.copyOf(or.getInputPin().getConnectedSources()));
	}
}
