package thunderheadeng.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement of the maker's task progress, written from its callers: the message, position and
 * total of a background task, shared with the progress monitor that shows them. {@link #cancel()}
 * ends the task, whether the user cancelled it in the monitor or the task itself is done; the
 * monitor closes once it sees that. Safe to use from several threads.
 */
public class TaskProgress {
	private volatile String d_message = "";
	private volatile boolean d_indeterminate = true;
	private volatile int d_max;
	private final AtomicInteger d_progress = new AtomicInteger();
	private volatile boolean d_cancelled;

	public void setMessage(String message) {
		d_message = message;
	}

	public void setIndeterminate(boolean indeterminate) {
		d_indeterminate = indeterminate;
	}

	public void setMax(int max) {
		d_max = max;
	}

	public void setProgress(int progress) {
		d_progress.set(progress);
	}

	/** Starts counting again from 0 towards {@code max} steps, with a determinate position. */
	public void reset(int max) {
		d_max = max;
		d_progress.set(0);
		d_indeterminate = false;
		d_cancelled = false;
	}

	/**
	 * Counts one more step done.
	 *
	 * @throws CancellationException if the task has been cancelled, so the task stops there
	 */
	public void incrementAndCheck() {
		d_progress.incrementAndGet();
		if (d_cancelled)
			throw new CancellationException();
	}

	public void cancel() {
		d_cancelled = true;
	}

	public String getMessage() {
		return d_message;
	}

	public boolean isIndeterminate() {
		return d_indeterminate;
	}

	public int getMax() {
		return d_max;
	}

	public int getProgress() {
		return d_progress.get();
	}

	/** @return whether {@link #cancel()} was called: the task is over */
	public boolean isCancelled() {
		return d_cancelled;
	}
}
