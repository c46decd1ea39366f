package eltabex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import eltabex.EltaBex;
import eltabex.PyroPrefs;
import eltabex.gui.actions.Actions;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;

/** File > View FDS Cloud Jobs against the stand-in service on this machine. */
class CloudFdsJobsTest {
	/** An answer to a dialog of the kind, or to one that holds a component of the kind. */
	private record Answer(Class<?> kind, Consumer<JDialog> act) {
		boolean fits(JDialog d) {
			// A JOptionPane is shown inside a plain JDialog, so the dialog is matched by what it
			// holds.
			return kind.isInstance(d) || !all(d.getContentPane(), kind).isEmpty();
		}
	}

	/**
	 * The timer polls this deque on the event thread while the test thread waits for it to empty.
	 */
	private final Deque<Answer> d_answers = new ConcurrentLinkedDeque<>();
	private final List<String> d_seen = new ArrayList<>();

	/** @return the components of the type in the container, depth first */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents())
			if (type.isInstance(c))
				found.add(type.cast(c));
			else if (c instanceof Container inner)
				found.addAll(all(inner, type));
		return found;
	}

	/** Notes an error's message and the key kept at that moment, and closes it. */
	private void error(JDialog d) {
		JOptionPane pane = all(d.getContentPane(), JOptionPane.class).get(0);
		// The key kept at that moment shows whether the refused key was stored.
		d_seen.add(pane.getMessage() + " / kept: '" + PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey) + "'");
		pane.setValue(JOptionPane.OK_OPTION);
	}

	private static void enterKey(JDialog d, String key) {
		// The key field is the second text field in depth-first order.
		all(d.getContentPane(), guiTextField.class).get(1).setText(key);
		((guiDialog) d).getButton(guiDialog.OK).doClick();
	}

	private void listJobs(JDialog d) {
		JTable table = all(d.getContentPane(), JTable.class).get(0);
		for (int row = 0; row < table.getRowCount(); row++)
			d_seen.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " " + table.getValueAt(row, 2));
		d.dispose();
	}

	/** Runs the action on the event thread; the dialogs it shows get the answers in turn, each the kind it is for. */
	private void run(Answer... answers) throws Exception {
		d_answers.addAll(List.of(answers));
		SwingUtilities.invokeAndWait(() -> ((Action) Actions.VIEW_FDS_CLOUD_JOBS_ACTION).actionPerformed(null));
		// Dialogs may still appear after invokeAndWait returns, so this waits until every answer
		// has been used. @Timeout bounds the wait.
		while (!d_answers.isEmpty())
			Thread.sleep(50);
	}

	@Test
	@Timeout(60)
	void aKeyTheServiceRefusesIsNotKeptAndTheRightOneListsTheJobs() throws Exception {
		EltaBex.initSharedTestInstance();
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		// The server accepts only "key-1", and the first line it prints is its URL.
		Process server = new ProcessBuilder("python3", "stubs/cloud/server.py", host, "key-1").start();
		Timer answerer = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing() && !d_answers.isEmpty() && d_answers.peek().fits(d)) {
					d_answers.poll().act().accept(d);
					return;
				}
		});
		answerer.setCoalesce(false); // answers a dialog shown while an answer waits
		answerer.start();
		try {
			PyroPrefs.set(PyroPrefs.CLOUD_FDS_URL, new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
			// a wrong key kept earlier: refused by the listing, and dropped
			PyroPrefs.set(PyroPrefs.FDSFEA_ApiKey, "old");
			Answer error = new Answer(JOptionPane.class, this::error);
			run(error);
			// the next try asks: a wrong key is refused in the dialog and not kept, the right one lists the jobs
			run(new Answer(CloudFDSDlg.class, d -> enterKey(d, "wrong")), error,
				new Answer(CloudFDSDlg.class, d -> enterKey(d, "key-1")), new Answer(CloudFDSJobsDlg.class, this::listJobs));
			// Both errors show an empty kept key: "old" was dropped after its refusal, and "wrong"
			// was never kept.
			assertEquals(List.of(
				"The cloud FDS service answered 401: Unauthorized: invalid API key / kept: ''",
				"The cloud FDS service answered 401: Unauthorized: invalid API key / kept: ''",
				"office_fire 101 Completed", "atrium_smoke 102 Running", "garage_sprinklers 103 Queued"), d_seen);
			assertEquals("key-1", PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey));
		} finally {
			answerer.stop();
			// Clearing both preferences and ending the server keeps later tests from seeing this
			// run's key or URL.
			PyroPrefs.set(PyroPrefs.FDSFEA_ApiKey, null);
			PyroPrefs.set(PyroPrefs.CLOUD_FDS_URL, null);
			server.destroy();
			server.waitFor(10, TimeUnit.SECONDS);
		}
	}
}
