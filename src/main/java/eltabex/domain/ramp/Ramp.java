package eltabex.domain.ramp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * An FDS RAMP: a function f(x) given by points (x, f), straight between them and flat beyond the
 * first and the last. Its x is the time, or what a device or control puts out (a
 * {@code SignalInput}). A ramp is a member of the object that uses it; reading a signal makes it
 * depend, weakly, on the signal's source: when that goes, the ramp goes back to time.
 */
public class Ramp extends NamedPyroObject implements IDirectDependent {
	private static final long serialVersionUID = 1L;

	/** What a ramp's x is. Immutable. */
	public interface Input extends Serializable {
		/** @return the object whose output x is, null when none */
		default Object getSource() {
			return null;
		}
	}

	/** x is the simulation time, as FDS takes it when a RAMP names no device or control. */
	public enum TimeInput implements Input {
		INSTANCE
	}

	/** One point of the function. */
	public record Point(double x, double f) implements Serializable {
	}

	private List<Point> d_points;
	/**
	 * Time until a signal is chosen.
	 */
	private Input d_input = TimeInput.INSTANCE;

	public Ramp(String name, List<Point> points) {
		super(name);
		// Sorted once here, so getValue may assume increasing x.
		d_points = sorted(points);
	}

	/** @return the points, by increasing x; unmodifiable */
	public List<Point> getPoints() {
		return d_points;
	}

	public void setPoints(List<Point> points) {
		// Fires a change on the ramp only, not on its owners.
		d_points = sorted(points);
		changedEvt();
	}

	/** @return f at {@code x}: interpolated between points, the end value beyond them, 0 without points */
	public double getValue(double x) {
		if (d_points.isEmpty()) return 0.0;
		Point prev = d_points.get(0);
		// At or before the first x, the first f.
		if (x <= prev.x()) return prev.f();
		for (Point next : d_points) {
			// Linear between prev and next: points (0, 0) and (10, 100) give f(4) = 0 + 100 · 4 /
			// 10 = 40. Points sharing an x never divide by zero, because reaching next needs x
			// above prev.x, and so x <= next.x fails when the two are equal.
			if (x <= next.x())
				return prev.f() + (next.f() - prev.f()) * (x - prev.x()) / (next.x() - prev.x());
			prev = next;
		}
		// Past the last x, the last f.
		return prev.f();
	}

	public Input getInput() {
		return d_input;
	}

	/** @return the input a ramp has when nothing else is chosen: time */
	public Input getDefaultInput() {
		return TimeInput.INSTANCE;
	}

	/** Sets the input, undoably; the change is announced on the ramp and on {@code owners}. */
	public void taskSetInput(UndoSession undo, Input input, Collection<? extends IPyroObject> owners) {
		Tasks.taskReplaceRef(undo, d_input, input, val -> {
			d_input = val;
			changedEvt();
			// Owners hear of the change too, since the ramp is a member of them.
			owners.forEach(owner -> owner.changedEvt());
		});
	}

	// IDirectDependent

	@Override
	public void takeDepSnapshot(DepList deps) {
		// Time has no source, so null is added; the link is weak.
		deps.add(DLink.WEAK, d_input.getSource());
	}

	/** The signal's source can only be removed, which puts the ramp back on time. */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		// Removal only: every non-null candidate goes, so at most null (deletion) is left.
		if (old != null && old == d_input.getSource())
			objs.removeIf(Objects::nonNull);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		// Any replacement, null or not, puts the ramp back on time.
		if (old != null && old == d_input.getSource())
			taskSetInput(undo, getDefaultInput(), getOwners());
	}

	/** @return the objects the ramp is part of, nearest first, up to the model */
	private List<IPyroObject> getOwners() {
		List<IPyroObject> owners = new ArrayList<>();
		// Stops before the model itself, or at the top.
		for (IPyroObject owner = getParent(); owner != null && owner != getDomain(); owner = owner.getParent())
			owners.add(owner);
		return owners;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_points.equals(((Ramp) obj).d_points) && d_input.equals(((Ramp) obj).d_input);
	}

	@Override
	public int hashCode() {
		// Leaves the input out; equal ramps still hash alike, since equals only checks more.
		return Objects.hash(super.hashCode(), d_points);
	}

	private static List<Point> sorted(List<Point> points) {
		List<Point> sorted = new ArrayList<>(points);
		// List.sort is stable, so points with the same x keep their given order. List.copyOf makes
		// the list unmodifiable and rejects nulls.
		sorted.sort(Comparator.comparingDouble(Point::x));
		return List.copyOf(sorted);
	}
}
