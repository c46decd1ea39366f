package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.apache.commons.io.FilenameUtils;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.domain.SimParams;

import thunderheadeng.gui.guiUtil;

/**
 * Runs FDS on an input file and shows how the run goes: what FDS prints, how far the simulated
 * time has got towards the input's end time (TIME T_END), and how the run ended. Stop ends FDS;
 * once it is over, its results open in the results viewer or Smokeview. Also starts those viewers
 * on a file. Each outside program is the command its preference names ({@link PyroPrefs#FDS_PATH}
 * and the others), run in the folder of the file it is given.
 */
public class FDSRunMonitor extends JFrame {
	private static final long serialVersionUID = 1L;
	/** How FDS reports the simulated time it has reached. */
	private static final Pattern SIM_TIME = Pattern.compile("Simulation Time:\\s*([-+0-9.EeDd]+)");
	/**
	 * The first CHID in the input text is used, matched without regard to case.
	 */
	private static final Pattern CHID = Pattern.compile("CHID\\s*=\\s*'([^']*)'", Pattern.CASE_INSENSITIVE);
	private static final Pattern T_END = Pattern.compile("T_END\\s*=\\s*([-+0-9.EeDd]+)", Pattern.CASE_INSENSITIVE);
	/**
	 * This is the resolution of the progress bar: each step is 0.1% of T_END.
	 */
	private static final int STEPS = 1000;

	/** The programs that show results. */
	public enum ResultsApp {
		RESULTS(PyroPrefs.RESULTS_PATH, "results"), SMOKEVIEW(PyroPrefs.SMOKEVIEW_PATH, "smokeview");

		private final String d_pref, d_name;

		ResultsApp(String pref, String name) {
			d_pref = pref;
			d_name = name;
		}
	}

	private final File d_input;
	private final File d_smv;
	private final double d_endTime;
	private final JTextArea d_output = new JTextArea(24, 90);
	private final JProgressBar d_progress = new JProgressBar(0, STEPS);
	private final JLabel d_status = new JLabel(Intl.intl("Starting FDS..."));
	private final JButton d_stop = new JButton(Intl.intl("Stop"));
	private final JButton d_results = new JButton(Intl.intl("View Results"));
	private final JButton d_smokeview = new JButton(Intl.intl("Smokeview"));
	private volatile Process d_process;

	/**
	 * A monitor of a run of FDS on the input file, shown once the run starts.
	 *
	 * @param fdsPath the input file; its CHID names the results FDS writes beside it
	 */
	public FDSRunMonitor(String title, String fdsPath) {
		super(title);
		d_input = new File(fdsPath).getAbsoluteFile();
		// If the input cannot be read, the text stays empty. The .smv name then comes from the
		// file name, and the end time defaults to 1.0.
		String text = "";
		try {
			text = Files.readString(d_input.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// the run reports the input missing
		}
		Matcher chid = CHID.matcher(text), end = T_END.matcher(text);
		d_smv = new File(d_input.getParentFile(),
			(chid.find() ? chid.group(1) : FilenameUtils.removeExtension(d_input.getName())) + ".smv");
		// A T_END that is not a number gives NaN. NaN > 0 is false, so the bar then never moves.
		d_endTime = end.find() ? parse(end.group(1)) : 1.0;

		d_output.setEditable(false);
		d_output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		d_stop.addActionListener(e -> stop());
		// The viewers are started off the event thread, because starting a process can block.
		d_results.addActionListener(e -> new Thread(() -> showResults(ResultsApp.RESULTS, this, d_smv)).start());
		d_smokeview.addActionListener(e -> new Thread(() -> showResults(ResultsApp.SMOKEVIEW, this, d_smv)).start());
		// These buttons are enabled only when FDS has ended and its .smv file exists.
		d_results.setEnabled(false);
		d_smokeview.setEnabled(false);
		JButton close = new JButton(Intl.intl("Close"));
		close.addActionListener(e -> close());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton b : new JButton[] { d_stop, d_results, d_smokeview, close })
			buttons.add(b);
		JPanel top = new JPanel(new BorderLayout(8, 4));
		top.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
		top.add(d_status, BorderLayout.NORTH);
		top.add(d_progress, BorderLayout.CENTER);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(d_output), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window goes through close(), which asks before ending a running FDS.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		pack();
	}

	private static double parse(String number) {
		try {
			// For example, "1.5D+01" becomes "1.5E+01", which is 15.0. Unreadable text gives NaN,
			// which callers treat as no value.
			return Double.parseDouble(number.replaceAll("[dD]", "E"));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static String program(String pref, String name) {
		String path = PyroPrefs.getString(pref);
		// A blank or missing preference falls back to the bare name, which the operating system
		// looks up on its search path.
		return path == null || path.isBlank() ? name : path;
	}

	/**
	 * Shows the monitor and starts FDS on the input, from any thread.
	 *
	 * @param openMp the threads FDS runs each process with (OMP_NUM_THREADS)
	 * @param mpiProcesses how many processes FDS runs as under MPI; 0: one, without MPI
	 * @return FDS's exit code once it is over; failed when FDS could not start
	 */
	public CompletableFuture<Integer> run(SimParams.OpenMp openMp, int mpiProcesses) {
		List<String> command = new ArrayList<>();
		if (mpiProcesses > 0)
			command.addAll(List.of(program(PyroPrefs.MPIEXEC_PATH, "mpiexec"), "-n", Integer.toString(mpiProcesses)));
		command.add(program(PyroPrefs.FDS_PATH, "fds"));
		// Only the file name is passed. FDS runs in the input's folder and writes its results
		// beside the input, where d_smv expects them.
		command.add(d_input.getName());
		// Errors are merged into the output, so the single reader sees everything and FDS cannot
		// stall on an unread error stream.
		ProcessBuilder builder = new ProcessBuilder(command).directory(d_input.getParentFile()).redirectErrorStream(true);
		// A value of 0 or less leaves OMP_NUM_THREADS as inherited.
		if (openMp.getNumThreads() > 0)
			builder.environment().put("OMP_NUM_THREADS", Integer.toString(openMp.getNumThreads()));
		// The monitor is shown before FDS starts, so a failure to start is reported in it.
		EventQueue.invokeLater(() -> {
			setLocationRelativeTo(null);
			setVisible(true);
		});
		CompletableFuture<Integer> done = new CompletableFuture<>();
		try {
			d_process = builder.start();
		} catch (IOException e) {
			EventQueue.invokeLater(() -> {
				d_status.setText(String.format(Intl.intl("FDS could not be started: %s"), e.getLocalizedMessage()));
				d_stop.setEnabled(false);
			});
			// d_process stays null, so stop() and close() have no process to end.
			done.completeExceptionally(e);
			return done;
		}
		Thread watcher = new Thread(() -> watch(done), "FDS " + d_input.getName());
		// A daemon thread lets the program exit while the reader is still waiting on FDS.
		watcher.setDaemon(true);
		watcher.start();
		return done;
	}

	/** Shows what FDS prints until it ends, then how it ended. */
	private void watch(CompletableFuture<Integer> done) {
		try (BufferedReader out = new BufferedReader(
			new InputStreamReader(d_process.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = out.readLine()) != null;) {
				String shown = line;
				Matcher time = SIM_TIME.matcher(line);
				double t = time.find() ? parse(time.group(1)) : Double.NaN;
				EventQueue.invokeLater(() -> {
					d_output.append(shown + "\n");
					if (!Double.isNaN(t) && d_endTime > 0) {
						// For example, t = 30 with T_END = 120 gives round(1000 * 30 / 120) = 250,
						// a quarter of the bar. Times past T_END are capped at 1000, and a T_END
						// of zero or less never moves the bar.
						d_progress.setValue((int) Math.min(STEPS, Math.round(STEPS * t / d_endTime)));
						d_status.setText(String.format(Intl.intl("Simulated %.4g of %.4g s"), t, d_endTime));
					}
				});
			}
			// The output ends when FDS closes it. waitFor then returns the exit code.
			int code = d_process.waitFor();
			EventQueue.invokeLater(() -> {
				d_status.setText(code == 0 ? Intl.intl("FDS has finished.")
					: String.format(Intl.intl("FDS stopped with exit code %d."), code));
				// The bar is filled only on success; a stopped run keeps its last value.
				if (code == 0)
					d_progress.setValue(STEPS);
				d_stop.setEnabled(false);
				d_results.setEnabled(d_smv.exists());
				d_smokeview.setEnabled(d_smv.exists());
			});
			// The future is completed on this thread, so callbacks such as previewResults' run
			// here, not on the event thread.
			done.complete(code);
		} catch (IOException | InterruptedException e) {
			// A read error or interrupt fails the future, and the status text is not updated.
			done.completeExceptionally(e);
		}
	}

	/** Ends FDS and the processes it started. */
	private void stop() {
		Process process = d_process;
		if (process != null && process.isAlive()) {
			// The descendants are ended first. Under mpiexec the FDS processes are its children,
			// and ending only mpiexec could leave them running.
			process.descendants().forEach(ProcessHandle::destroy);
			// The watcher then sees the output end and reports the exit code.
			process.destroy();
		}
	}

	/** Closes the monitor; while FDS runs, only once the user agrees to stop it. */
	private void close() {
		Process process = d_process;
		if (process != null && process.isAlive()) {
			// If the user declines, both FDS and the monitor stay open.
			if (JOptionPane.showConfirmDialog(this, Intl.intl("FDS is still running. Stop it?"), getTitle(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			stop();
		}
		dispose();
	}

	/**
	 * Runs FDS on the input, which is written to simulate no time, and opens what it writes in the
	 * results viewer, which then shows the model as FDS sees it.
	 */
	public void previewResults(SimParams.OpenMp openMp) {
		// The run uses no MPI. If FDS fails to start, the future fails and nothing is opened.
		run(openMp, 0).thenAccept(code -> {
			if (code == 0)
				showResults(ResultsApp.RESULTS, this, d_smv);
		});
	}

	/**
	 * Starts the program on the file, in the file's folder; tells the user (over the owner, if
	 * any) when it cannot be started. Called from any thread.
	 */
	public static void showResults(ResultsApp app, Window owner, File file) {
		File abs = file.getAbsoluteFile();
		try {
			// The viewer's output is discarded, so it cannot block on a full pipe that nobody
			// reads.
			new ProcessBuilder(program(app.d_pref, app.d_name), abs.getPath()).directory(abs.getParentFile())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			// The error dialog is shown on the event thread, since this method may run on any
			// thread.
			EventQueue.invokeLater(() -> guiUtil.showError(owner, Intl.intl("Results Error"),
				String.format(Intl.intl("%s could not be started."), program(app.d_pref, app.d_name)), e));
		}
	}
}
