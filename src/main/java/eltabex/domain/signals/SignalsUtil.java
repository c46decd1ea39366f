/*
 * Static helpers for wiring signal sinks' input pins to sources' output pins. getOutputsFor and
 * getChoicesFor build the list a user picks from, leaving out sources that would close a loop.
 * containsCycle finds such loops by walking upstream from sink to connected source, and also
 * through control bridges that measuring and statistics devices name in their quantity.
 * restoreInPin and the task methods change connections and call changedEvt on the affected
 * objects; the task methods hand run and undo steps to Tasks within an UndoFramework session.
 */
package eltabex.domain.signals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.AMeasuringDevc;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.SignalInput;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.gui.framework.UndoFramework;

public class SignalsUtil {
	/**
	 * Collects every control bridge the sink depends on, plus everything each of those bridges
	 * depends on in turn; the sink's other dependencies are not included.
	 */
	public static Set<IPyroObject> getManualControlIgnoreRecs(ISignalSink sink) {
		DepSnapshot dp = new DepSnapshot();
		dp.takeSnapshot(sink);
		
		//remove all manual control bridges
		Set<IPyroObject> depends = dp.getAllDependedOn();
		Set<ControlBridge> branchesToPrune = depends.stream()
												    .filter(pyro -> pyro instanceof ControlBridge)
													.map(pyro -> (ControlBridge)pyro)
													.collect(Collectors.toSet());
		Set<IPyroObject> removeQueue = new HashSet<>();
		removeQueue.addAll(branchesToPrune);
		for(ControlBridge bridge : branchesToPrune) {
			DepSnapshot localBranch = new DepSnapshot();
			localBranch.takeSnapshot(bridge);
			removeQueue.addAll(localBranch.getAllDependedOn());
		}
		return removeQueue;
	}
	
	/** An output pin as the user chooses it: named by its source, and by itself where the source has several; none for null. */
	public record Output(IOutPin pin) {
		/** @return the first connection of the input pin; none when it has none */
		public static Output of(IInPin in) {
			// Only the first element the set's iterator yields is used, so with several
			// connections which one is shown depends on the set's order.
			return new Output(in.getConnections().isEmpty() ? null : in.getConnections().iterator().next());
		}

		@Override
		public String toString() {
			if (pin == null)
				return Intl.intl("(none)");
			ISignalSource src = pin.getAttachedSource();
			// The pin name is appended only when the source has more than one output; a source
			// with a single output shows just its own name.
			return Util.getName(src) + (src.getOutputPins().size() > 1 ? " " + pin.getName() : "");
		}
	}

	/**
	 * @return the output pins of the model's devices and controls (not those inside a control's
	 *         network) that the input pin takes and that feed the sink without a loop
	 */
	public static List<Output> getOutputsFor(PyroMod mod, ISignalSink sink, IInPin in) {
		List<Output> outs = new ArrayList<>();
		// Controls are skipped outright, and a source that is also a sink is skipped when
		// containsCycle finds that it already draws on this sink upstream.
		for (ISignalSource src : Hierarchy.flatten(mod.getMembers(), ISignalSource.class))
			if (!(src instanceof AControl) && !(src instanceof ISignalSink srcSink && containsCycle(sink, srcSink)))
				for (IOutPin pin : src.getOutputPins())
					if (in.isCompatible(pin))
						outs.add(new Output(pin));
		return outs;
	}

	/** @return none, then the outputs the sink's input takes, as {@link #getOutputsFor} */
	public static List<Output> getChoicesFor(PyroMod mod, ISignalSink sink) {
		// The none entry comes first, so index 0 of the returned list is always the disconnected
		// choice.
		List<Output> outs = new ArrayList<>(List.of(new Output(null)));
		outs.addAll(getOutputsFor(mod, sink, sink.getInputPin()));
		return outs;
	}

	/** Connects the sink's input to the output alone (to nothing for none), and announces the change. */
	public static void connectOnly(ISignalSink sink, Output out) {
		// Clearing first leaves at most one link whatever was connected before; changedEvt fires
		// even when nothing changed.
		sink.getInputPin().disconnectAll();
		if (out != null && out.pin() != null)
			sink.getInputPin().connect(out.pin());
		sink.changedEvt();
	}

	/**
	 * Linear search by exact name; returns the first match, or null when no pin has that name.
	 */
	public static IOutPin getPin(ISignalSource src, String pinName) {
		for(IOutPin pin : src.getOutputPins()) {
			if(pin.getName().equals(pinName)) {
				return pin;
			}
		}
		return null;
	}
	
	/**
	 * Units count as compatible only when jscience says so and a converter can also be built; a
	 * thrown exception or a null converter means incompatible.
	 */
	public static boolean areCompatible(Unit u1, Unit u2) {
		if(u1.isCompatible(u2)) {
			try {
				Converter conv = u1.getConverterTo(u2);
				if(conv != null) {
					return true;
				}
			} catch (Exception e) {}
		}
		return false;
	}

	public static Collection<IInPin> getInputPins(Iterator<? extends ISignalSink> objs) {
		// Drains the iterator, collecting each sink's input pin in iteration order.
		Collection<IInPin> pins = new ArrayList<>();
		while(objs.hasNext()) {
			pins.add(objs.next().getInputPin());
		}
		return pins;
	}
	
	/**
	 * Starts with no stops, so a loop through the start is only found by the pass-through check
	 * when the walk reaches the start a second time.
	 */
	public static boolean isCycle(ISignalSink initialNode) {
		return containsCycleImpl(initialNode);
	}
	
	/**
	 * True when walking upstream from ctrl reaches target or a bridge target's quantity names,
	 * meaning ctrl already draws on target; for example ctrl equal to target returns true on the
	 * first pop.
	 */
	public static boolean containsCycle(ISignalSink target, ISignalSink ctrl) {
		Collection<ISignalSink> extraStops = new HashSet<>();
		extraStops.add(target);
		extraStops.addAll(collectNonPinCircularRefs(target));
		return containsCycleImpl(ctrl, extraStops);
	}
	
	private static boolean containsCycleImpl(ISignalSink start, Collection<ISignalSink> extraStops) {
		return containsCycleImpl(start, new HashSet<>(extraStops), new HashSet<>(extraStops));
	}
	
	private static boolean containsCycleImpl(ISignalSink start, ISignalSink ... extraStops) {
		return containsCycleImpl(start, new HashSet<>(Arrays.asList(extraStops)), new HashSet<>(Arrays.asList(extraStops)));
	}
	
	private static boolean containsCycleImpl(ISignalSink start, Collection<ISignalSink> extraStops, Collection<ISignalSink> neverOkay) {
		//depth-first walk upstream through the connected sources
		Deque<ISignalSink> open = new ArrayDeque<>();
		// Stops begin as visited, so reaching one is judged by neverOkay at once instead of being
		// walked through again.
		Set<ISignalSink> visited = new HashSet<>(extraStops);
		open.push(start);
		
		while(!open.isEmpty()) {
			ISignalSink current = open.pop();			
			// A node seen twice is either on a loop or reached by two separate paths; the nested
			// walk below tells these apart.
			if(neverOkay.contains(current) && visited.contains(current)) {
				return true;
			} else if(visited.contains(current)) {
				//possible additional pass-through cycle - test
				//if any source upstream of this one is in neverOkay, 
				// we have a true cycle
				HashSet<ISignalSink> updatedNever = new HashSet<>(neverOkay);
				updatedNever.add(current);
				// The nested walk starts with an empty visited set, so current is walked afresh,
				// and it returns true only when it comes back to current or to an earlier
				// neverOkay node; two paths that merge without looping give false.
				boolean isTrueCycle = containsCycleImpl(current, new HashSet<>(), updatedNever);
				if(isTrueCycle) {
					return true;
				}
			} else {
				visited.add(current);

				IInPin inPin = current.getInputPin();				
				for(ISignalSource connSrc : inPin.getConnectedSources()) {
					// A source that is not a sink has no input pin to follow, so the walk ends at
					// it.
					if(connSrc instanceof ISignalSink) {
						open.push((ISignalSink)connSrc);
					}
				}
				
				// Bridges named in a device's quantity are treated as upstream as well, although
				// no pin links them.
				for(ISignalSink nonPinCircular : collectNonPinCircularRefs(current)) {
					open.push(nonPinCircular);
				}
			}
		}
		return false;
	}
	
	private static Set<ISignalSink> collectNonPinCircularRefs(ISignalSink sink) {
		// Only devices can name a bridge this way; any other sink gives an empty set.
		if(sink instanceof IDevice) {
			IDevice devc = (IDevice)sink;
			return getControlBridgeFromQuantity(devc);
		} 
		return Collections.emptySet();
	}
	
	private static Set<ISignalSink> getControlBridgeFromQuantity(IDevice devc) {
		if(devc instanceof AMeasuringDevc) {
			AMeasuringDevc asMeasurer = (AMeasuringDevc)devc;
			return getControlBridgeFromQuantity(asMeasurer.getQuantity());
		} else if(devc instanceof StatisticsDevc) {
			StatisticsDevc asStat = (StatisticsDevc)devc;
			return getControlBridgeFromQuantity(asStat.getQuantity());
		}
		return Collections.emptySet();
	}
	
	private static Set<ISignalSink> getControlBridgeFromQuantity(IQuantity q) {
		if(q instanceof ObjectQuantity<?>) {
			ObjectQuantity<?> asObjQuant = (ObjectQuantity<?>)q;
			// Only the first referenced object is checked, and it counts only when it is a control
			// bridge.
			IPyroObject potentialControlBridgeRef = asObjQuant.objects[0];
			if(potentialControlBridgeRef instanceof ControlBridge) {
				ControlBridge asBridge = (ControlBridge)potentialControlBridgeRef;
				return Set.of(asBridge);
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Leaves replacementObjs alone unless old is a control bridge; otherwise it keeps candidates
	 * of the old bridge's kind. The checks run in order, so an activation bridge is judged by that
	 * alone, and a detector is only narrowed when one of its old connections was a logic output.
	 */
	public static <T extends IPyroObject> void filterIncompatibleBridges(T old, Set<T> replacementObjs, List<IOutPin> oldConnections) {
		if(!(old instanceof ControlBridge)) {
			return;
		}		
		
		boolean logicConnected = false;
		for(IOutPin oldOut : oldConnections) {
			if(oldOut instanceof ILogicOutPin) {
				logicConnected = true;
			}
		}
		
		ControlBridge oldBridge = (ControlBridge)old;
		if(oldBridge.isActivation()) {
			Util.<T>keepIfNullOr(replacementObjs, cb -> ((ControlBridge)cb).isActivation());
		} else if(oldBridge.isDetector() && logicConnected) {
			Util.<T>keepIfNullOr(replacementObjs, cb -> ((ControlBridge)cb).isDetector());
		} else if(oldBridge.isMathControl()) {
			Util.<T>keepIfNullOr(replacementObjs, cb -> ((ControlBridge)cb).isMathControl());
		}
	}
	
	/**
	 * Diffs the two connection sets by equals: links only in the reference are added, links only
	 * in the target are removed, and shared ones stay; for example target {a,b} and ref {b,c}
	 * disconnects a and connects c. changedEvt fires only when something changed.
	 */
	public static void restoreInPin(IPyroObject targetObj, IInPin targetInPin, IInPin refInPin) {
		Set<? extends IOutPin> targetConns = targetInPin.getConnections();
		Set<? extends IOutPin> refConns = refInPin.getConnections();
		
		List<IOutPin> toDisconnect = new ArrayList<>(2);
		List<IOutPin> toConnect = new ArrayList<>(2);
		
		for(IOutPin ref : refConns) {
			if(!targetConns.contains(ref)) {
				toConnect.add(ref);
			}
		}
		
		for(IOutPin target : targetConns) {
			if(!refConns.contains(target)) {
				toDisconnect.add(target);
			}
		}
		
		if(!toDisconnect.isEmpty() || !toConnect.isEmpty()) {
			//changes are collected first so the connection sets aren't modified while being iterated
			toDisconnect.forEach(targetInPin::disconnect);
			toConnect.forEach(targetInPin::connect);
			targetObj.changedEvt();
		}
	}
	
	/**
	 * Holds the wiring from before and after a change, so one routine applies either state for run
	 * or undo.
	 */
	private static class UpdateActivationPinsOp {
		private final Map<ISignalSink, ISignalSource> d_preState;
		private final Map<ISignalSink, ISignalSource> d_postState;
		
		private UpdateActivationPinsOp(Map<ISignalSink, ISignalSource> preState, Map<ISignalSink, ISignalSource> postState) {
			d_preState = preState;
			d_postState = postState;
		}
		
		/**
		 * Each sink is cleared, then linked to its source's first output pin or left unconnected
		 * for a null source; every sink gets changedEvt even when its wiring is the same.
		 */
		private static void wireToSrc(Map<ISignalSink, ISignalSource> sinkToSrcMap) {
			for(Map.Entry<ISignalSink, ISignalSource> sinkSrcPair : sinkToSrcMap.entrySet()) {
				IInPin sinkPin = sinkSrcPair.getKey().getInputPin();
				sinkPin.disconnectAll();
				
				if(sinkSrcPair.getValue() != null) {
					IOutPin srcPin = sinkSrcPair.getValue().getOutputPins().get(0);
					sinkPin.connect(srcPin);
				}				
				sinkSrcPair.getKey().changedEvt();
			}
		}
		
		private void undo() {
			wireToSrc(d_preState);
		}
		
		private void run() {
			wireToSrc(d_postState);
		}
	}
	
	/**
	 * Gives Tasks the run step that applies postState and the undo step that restores preState,
	 * recorded in the given session.
	 */
	public static void taskUpdateActivationPinsOp(UndoFramework.UndoSession undo,
			Map<ISignalSink, ISignalSource> preState, Map<ISignalSink, ISignalSource> postState) {
		UpdateActivationPinsOp task = new UpdateActivationPinsOp(preState, postState);
		Tasks.taskConvertToUndoOpAndPerform(undo, task::run, task::undo);
	}
	
	//only looks at direct dependents when looking for ramps
	public static boolean taskDisconnectDisabledPins(UndoFramework.UndoSession undo, PyroMod domain, IPyroObject source, Set<? extends IOutPin> disabledPins) {
		// An empty set returns false without looking at dependencies.
		if(disabledPins.isEmpty()) {
			return false;
		}
		
		final boolean[] disconnected = {false};
		// Domain events stay paused inside the try block, and try-with-resources closes the pause
		// even when an exception is thrown.
		try(IDomainObject.EventPause paused = domain.openPause()) {
			DepSnapshot dss = domain.getDependencies(source);
			Set<Dependency> deps = dss.getDependents(source);
			// Only direct dependents of source are visited: an input pin loses its links to
			// disabled pins, and a ramp reading a disabled pin is reset to its default input.
			for(Dependency dep : deps) {
				if(dep.source instanceof IInPin) {
					IInPin inPin = (IInPin)dep.source;
					//what it says on the tin - disconnect disabled pins
					List<? extends IOutPin> connected = disabledPins.stream()
															        .filter(inPin::isConnected)
															        .toList();
					if(!connected.isEmpty()) {
						// The pin's ancestors are the objects told of the change on both run and
						// undo.
						Set<IPyroObject> owners = dss.getAncestors(IPyroObject.class, dep.source);
						taskDisconnectPin(undo, inPin, connected, owners);
						disconnected[0] = true;
					}
					
				} else if(dep.source instanceof Ramp) {
					Ramp r = (Ramp)dep.source;
					
					if(disabledPins.contains(((SignalInput)r.getInput()).input)) {
						Set<IPyroObject> owners = dss.getAncestors(IPyroObject.class, dep.source);
						r.taskSetInput(undo, r.getDefaultInput(), owners);
						disconnected[0] = true;
					}
				}
			}
		}
		return disconnected[0];
	}
	
	private static void taskDisconnectPin(UndoFramework.UndoSession undo, IInPin inPin,
			List<? extends IOutPin> outPins, Collection<? extends IPyroObject> owners) {
		// var keeps the anonymous class type, so run and undo can be named below
		final var disconnector = new Object() {
			// Filled by run with every link the pin had, not just the ones being removed, so undo
			// can rebuild the pin's exact earlier state.
			List<IOutPin> oldPins;
			
			private void run() {
				oldPins = new ArrayList<>(inPin.getConnections());
				outPins.forEach(inPin::disconnect);
				owners.forEach(rec -> rec.changedEvt());
			}
			
			private void undo() {
				// Undo clears the pin before reconnecting the recorded list, so links added after
				// run are dropped as well.
				inPin.disconnectAll();
				oldPins.forEach(inPin::connect);
				// Clearing the record ties each undo to the run that came before it.
				oldPins = null;
				owners.forEach(rec -> rec.changedEvt());
			}
		};
		
		Tasks.taskConvertToUndoOpAndPerform(undo, disconnector::run, disconnector::undo);
	}
}
