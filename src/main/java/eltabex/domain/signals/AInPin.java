package eltabex.domain.signals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.SkipDep;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Base of the input pins: the output pins it is connected to, in the order they were connected,
 * up to a maximum number. A pin is a member of its sink, so that the model's dependencies find it:
 * it depends, weakly, on the sources of its connections. When a source goes, the connections to
 * it go too, or move to the pins of the same name on the source that replaces it.
 * <p>
 * Connecting and disconnecting announce nothing; the caller announces the change of the sink.
 */
public abstract class AInPin extends APyroObject implements IInPin {
	private static final long serialVersionUID = 1L;

	/** The sink the pin is part of; a back-reference, not a dependency. */
	@SkipDep
	private ISignalSink d_sink;
	private final int d_maxConns;
	/**
	 * The set compares pins by identity, keeps connection order and holds each pin once.
	 */
	private LinkedIdentityHashSet<IOutPin> d_conns = new LinkedIdentityHashSet<>();

	/** A pin that takes one connection. */
	protected AInPin(ISignalSink sink) {
		this(sink, 1);
	}

	protected AInPin(ISignalSink sink, int maxConns) {
		d_sink = sink;
		d_maxConns = maxConns;
	}

	@Override
	public ISignalSink getAttachedSink() {
		return d_sink;
	}

	@Override
	public void setSink(ISignalSink newSink) {
		d_sink = newSink;
	}

	/** A copy of this pin, of the same class and with the same connections, owned by {@code newSink}. */
	@Override
	public AInPin clone(ISignalSink newSink) {
		AInPin clone = (AInPin) super.clone();
		clone.d_sink = newSink;
		// The clone gets its own set; the output pins in it are shared.
		clone.d_conns = new LinkedIdentityHashSet<>(d_conns);
		return clone;
	}

	/** True when the output pin is compatible, not yet connected, and the pin has room for it. */
	@Override
	public boolean canConnect(IOutPin out) {
		// Null never connects. The limit counts connections already made.
		return out != null && isCompatible(out) && !isConnected(out) && getConnections().size() < d_maxConns;
	}

	/** Connects the output pin when {@link #canConnect} allows it; otherwise does nothing. */
	@Override
	public void connect(IOutPin out) {
		if (canConnect(out))
			d_conns.add(out);
	}

	@Override
	public boolean isConnected(IOutPin out) {
		return d_conns.contains(out);
	}

	/** @return true when the output pin was connected */
	@Override
	public boolean disconnect(IOutPin out) {
		return d_conns.remove(out);
	}

	/** @return true: nothing is connected afterwards */
	@Override
	public boolean disconnectAll() {
		d_conns.clear();
		return true;
	}

	/**
	 * Puts {@code funct(out)} in place of each connection {@code out}, keeping the order; a null
	 * result removes the connection.
	 *
	 * @return the number of connections replaced or removed
	 */
	@Override
	public int replaceConnections(UnaryOperator<IOutPin> funct) {
		int changed = 0;
		LinkedIdentityHashSet<IOutPin> conns = new LinkedIdentityHashSet<>();
		for (IOutPin out : d_conns) {
			IOutPin repl = funct.apply(out);
			// Identity comparison; a null result counts as changed.
			if (repl != out)
				changed++;
			if (repl != null)
				conns.add(repl);
		}
		d_conns = conns;
		return changed;
	}

	/** @return the connected output pins, in the order they were connected; unmodifiable */
	@Override
	public Set<? extends IOutPin> getConnections() {
		// This is a view of the current set. replaceConnections and setConnections swap the set,
		// so an earlier view then no longer follows the pin.
		return Collections.unmodifiableSet(d_conns);
	}

	/** @return the sources of the connected output pins, in the order of the connections */
	@Override
	public Set<ISignalSource> getConnectedSources() {
		// Several pins of one source give a single entry.
		Set<ISignalSource> sources = new LinkedIdentityHashSet<>();
		for (IOutPin out : getConnections())
			sources.add(out.getAttachedSource());
		return sources;
	}

	/**
	 * Two input pins are equal when they are of the same class and connected to the same pins, in
	 * the same order.
	 */
	@Override
	public boolean equals(Object obj) {
		// The connections are copied to lists because set equality ignores order.
		return obj instanceof AInPin pin && pin.getClass() == getClass()
			&& List.copyOf(pin.getConnections()).equals(List.copyOf(getConnections()));
	}

	@Override
	public int hashCode() {
		return getClass().hashCode() + List.copyOf(getConnections()).hashCode();
	}

	// IDirectDependent

	@Override
	public void takeDepSnapshot(DepList deps) {
		// The dependencies are weak: a source going away removes or moves connections instead of
		// removing the pin.
		deps.add(DLink.WEAK, getConnectedSources());
	}

	/**
	 * A source this pin is connected to can be replaced by a source that has, for each of those
	 * connections, a pin of the same name that this pin takes, that is not fed by this pin's sink
	 * (a loop) and, for a control bridge, that is of the same kind.
	 */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		List<IOutPin> oldConns = getConnections(old);
		if (oldConns.isEmpty())
			return;
		// A null replacement, meaning deletion, is always kept.
		objs.removeIf(repl -> repl != null && !canMoveTo(repl, oldConns));
		SignalsUtil.filterIncompatibleBridges(old, objs, oldConns);
	}

	private boolean canMoveTo(IPyroObject repl, List<IOutPin> oldConns) {
		if (!(repl instanceof ISignalSource src))
			return false;
		// Moving the connection would make the replacement feed itself through this pin's sink.
		if (repl instanceof ISignalSink replSink && SignalsUtil.containsCycle(d_sink, replSink))
			return false;
		for (IOutPin out : oldConns) {
			IOutPin replPin = SignalsUtil.getPin(src, out.getName());
			if (replPin == null || !isCompatible(replPin))
				return false;
		}
		return true;
	}

	/**
	 * Moves the connections to {@code old}'s pins to the pins of the same name of the replacement;
	 * without a replacement, removes them.
	 */
	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		if (getConnections(old).isEmpty())
			return;
		// The old connections are kept as they are for undo.
		List<IOutPin> before = new ArrayList<>(d_conns);
		LinkedIdentityHashSet<IOutPin> after = new LinkedIdentityHashSet<>();
		for (IOutPin out : before) {
			// Only connections to old change, and they keep their places; connections with no
			// matching pin are dropped.
			IOutPin moved = out.getAttachedSource() != old ? out
				: replacement instanceof ISignalSource src ? SignalsUtil.getPin(src, out.getName()) : null;
			if (moved != null)
				after.add(moved);
		}
		List<IOutPin> afterList = new ArrayList<>(after);
		Tasks.taskConvertToUndoOpAndPerform(undo, () -> setConnections(afterList), () -> setConnections(before));
	}

	private List<IOutPin> getConnections(IPyroObject src) {
		List<IOutPin> conns = new ArrayList<>();
		for (IOutPin out : getConnections())
			if (out.getAttachedSource() == src)
				conns.add(out);
		return conns;
	}

	private void setConnections(List<IOutPin> conns) {
		d_conns = new LinkedIdentityHashSet<>(conns);
		// Unlike connect and disconnect, this announces the sink's change, since it runs as an
		// undo operation.
		d_sink.changedEvt();
	}
}
