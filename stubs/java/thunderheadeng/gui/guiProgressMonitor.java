package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import thunderheadeng.util.TaskProgress;

/**
 * Replacement of the maker's progress window, written from its callers: shows the message and
 * position of a {@link TaskProgress} while a background task runs, with a Cancel button that
 * cancels it. Used from the event thread.
 */
public class guiProgressMonitor {
	private static final int POLL_MS = 100;

	private final Window d_owner;
	private final String d_title;
	private final boolean d_cancellable;
	private final TaskProgress d_progress;
	private final int d_delayMs;
	private final boolean d_modal;

	/**
	 * @param cancellable whether the window has a Cancel button
	 * @param delayMs how long the task runs before the window is shown
	 * @param modal whether the window blocks the others while it is shown
	 */
	public guiProgressMonitor(Window owner, String title, boolean cancellable, TaskProgress progress,
		int delayMs, boolean modal) {
		d_owner = owner;
		d_title = title;
		d_cancellable = cancellable;
		d_progress = progress;
		d_delayMs = delayMs;
		d_modal = modal;
	}

	/**
	 * Shows the progress of a task that runs elsewhere, until the task (or the user) cancels the
	 * progress; a modal monitor returns only then.
	 */
	public void begin() {
		show(d_progress::isCancelled, d_modal);
	}

	/**
	 * Runs the task on a background thread and shows its progress until it ends.
	 *
	 * @return the task's result
	 * @throws ExecutionException if the task failed or was cancelled; its cause is the task's exception
	 */
	public <T> T exec(Callable<T> task) throws ExecutionException {
		FutureTask<T> future = new FutureTask<>(task);
		Thread worker = new Thread(future, d_title);
		worker.setDaemon(true);
		worker.start();
		show(future::isDone, true);
		try {
			return future.get();
		} catch (InterruptedException | CancellationException e) {
			throw new ExecutionException(e);
		}
	}

	/** Shows the window until done; with block, returns only then (while events go on being handled). */
	private void show(BooleanSupplier done, boolean block) {
		JDialog dlg = new JDialog(d_owner, d_title,
			d_modal ? JDialog.ModalityType.APPLICATION_MODAL : JDialog.ModalityType.MODELESS);
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JLabel message = new JLabel(" ");
		JProgressBar bar = new JProgressBar();
		JPanel pane = new JPanel(new BorderLayout(0, 6));
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pane.add(message, BorderLayout.NORTH);
		pane.add(bar, BorderLayout.CENTER);
		if (d_cancellable) {
			JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
			cancel.addActionListener(e -> d_progress.cancel());
			pane.add(cancel, BorderLayout.EAST);
		}
		dlg.getContentPane().add(pane);
		dlg.setSize(400, dlg.getPreferredSize().height + 20);
		dlg.setLocationRelativeTo(d_owner);
		SecondaryLoop loop = block ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
		Timer appear = new Timer(d_delayMs, e -> {
			if (!done.getAsBoolean())
				dlg.setVisible(true);
		});
		appear.setRepeats(false);
		Timer poll = new Timer(POLL_MS, null);
		poll.addActionListener(e -> {
			if (done.getAsBoolean()) {
				poll.stop();
				appear.stop();
				dlg.dispose();
				if (loop != null)
					loop.exit();
				return;
			}
			message.setText(d_progress.getMessage());
			bar.setIndeterminate(d_progress.isIndeterminate());
			bar.setMaximum(d_progress.getMax());
			bar.setValue(d_progress.getProgress());
		});
		appear.start();
		poll.start();
		if (loop != null)
			loop.enter();
	}
}
