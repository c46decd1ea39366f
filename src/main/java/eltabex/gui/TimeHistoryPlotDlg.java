/*
 * Shows a modeless window that plots the columns of a time-history table against its first column,
 * which holds the time. The list on the left names every other column, adding its unit when it has
 * one. List index i stands for data column i + 1, and the painter relies on that mapping too. A
 * change of selection repaints the plot. The plot then scales the x axis to the times and the y
 * axis to all the selected columns together, places ticks with tickStep, breaks lines at NaN
 * values and cycles colours through COLORS.
 */
package eltabex.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import eltabex.io.TimeHistoryData;

/**
 * A window that plots the columns of an FDS CSV file against time: the columns chosen in the list
 * on the left, each as a line of its own colour, on axes scaled to their values.
 */
public class TimeHistoryPlotDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Color[] COLORS = { Color.RED, Color.BLUE, new Color(0, 150, 0), Color.MAGENTA,
		Color.ORANGE.darker(), Color.CYAN.darker(), Color.BLACK };

	private final TimeHistoryData d_data;
	private final JList<String> d_columns;
	private final Plot d_plot = new Plot();

	public TimeHistoryPlotDlg(JFrame owner, TimeHistoryData data) {
		super(owner, data.getTitle(), ModalityType.MODELESS);
		d_data = data;
		// The list is one entry shorter than the table because column 0, the time, is the x axis
		// and is not offered.
		String[] names = new String[data.getColumnCount() - 1];
		for (int c = 1; c < data.getColumnCount(); c++)
			names[c - 1] = data.getUnit(c).isEmpty() ? data.getName(c) : data.getName(c) + " (" + data.getUnit(c) + ")";
		d_columns = new JList<>(names);
		d_columns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		d_columns.addListSelectionListener(e -> d_plot.repaint());
		// The first column is selected so the window opens with a line already drawn.
		if (names.length > 0)
			d_columns.setSelectedIndex(0);
		getContentPane().add(new JScrollPane(d_columns), BorderLayout.WEST);
		getContentPane().add(d_plot, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/** @return the step of 1, 2 or 5 times a power of ten that splits the span into about five */
	private static double tickStep(double span) {
		// Example for a span of 12: 12 / 5 = 2.4 gives a base step of 1. A multiplier of 1 gives
		// 12 ticks, which is over 7, so the next multiplier is tried. A multiplier of 2 gives 6
		// ticks, so the step returned is 2. range never returns a zero span, so log10 stays
		// finite.
		double step = Math.pow(10, Math.floor(Math.log10(span / 5)));
		for (double m : new double[] { 1, 2, 5, 10 })
			if (span / (m * step) <= 7)
				return m * step;
		return 10 * step;
	}

	private class Plot extends JComponent {
		private static final long serialVersionUID = 1L;
		private static final int LEFT = 70, RIGHT = 20, TOP = 20, BOTTOM = 45;

		Plot() {
			setPreferredSize(new Dimension(640, 420));
			setBackground(Color.WHITE);
			setOpaque(true);
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			// Painting works on a copy of the Graphics, so the antialiasing and stroke settings do
			// not leak into the caller's Graphics. The copy is disposed at the end.
			Graphics2D g = (Graphics2D) graphics.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			double[] t = d_data.getValues(0);
			// These are selected list indices shifted to data column numbers.
			int[] cols = Arrays.stream(d_columns.getSelectedIndices()).map(ix -> ix + 1).toArray();
			// All selected series share one y range, so they share one axis. With nothing
			// selected, range falls back to 0 to 1.
			double[] x = range(new double[][] { t }),
				y = range(Arrays.stream(cols).mapToObj(d_data::getValues).toArray(double[][]::new));
			int w = getWidth() - LEFT - RIGHT, h = getHeight() - TOP - BOTTOM;
			g.setColor(Color.BLACK);
			g.drawRect(LEFT, TOP, w, h);
			double xs = tickStep(x[1] - x[0]), ys = tickStep(y[1] - y[0]);
			// The first tick is the smallest multiple of the step at or above the minimum, for
			// example 0, 2, 4 and so on up to 12. The tiny tolerance keeps the last tick from
			// being lost to rounding in the repeated additions.
			for (double v = Math.ceil(x[0] / xs) * xs; v <= x[1] + xs * 1e-9; v += xs) {
				int px = LEFT + (int) Math.round((v - x[0]) / (x[1] - x[0]) * w);
				g.drawLine(px, TOP + h, px, TOP + h + 4);
				g.drawString(String.format("%.4g", v), px - 12, TOP + h + 18);
			}
			for (double v = Math.ceil(y[0] / ys) * ys; v <= y[1] + ys * 1e-9; v += ys) {
				// Pixel y is flipped because screen y grows downward.
				int py = TOP + h - (int) Math.round((v - y[0]) / (y[1] - y[0]) * h);
				g.drawLine(LEFT - 4, py, LEFT, py);
				g.drawString(String.format("%.4g", v), 5, py + 5);
			}
			g.drawString(d_data.getName(0) + " (" + d_data.getUnit(0) + ")", LEFT + w / 2 - 20, TOP + h + 38);
			g.setStroke(new BasicStroke(1.5f));
			for (int s = 0; s < cols.length; s++) {
				double[] v = d_data.getValues(cols[s]);
				Path2D.Double line = new Path2D.Double();
				boolean pen = false;
				for (int r = 0; r < t.length; r++) {
					// A NaN in either the time or the value lifts the pen, so the next valid point
					// starts a new segment instead of bridging the gap.
					if (Double.isNaN(t[r]) || Double.isNaN(v[r])) {
						pen = false;
						continue;
					}
					double px = LEFT + (t[r] - x[0]) / (x[1] - x[0]) * w, py = TOP + h - (v[r] - y[0]) / (y[1] - y[0]) * h;
					if (pen)
						line.lineTo(px, py);
					else
						line.moveTo(px, py);
					pen = true;
				}
				// The colours repeat after seven series, so an eighth series is drawn red again.
				g.setColor(COLORS[s % COLORS.length]);
				g.draw(line);
				// Each legend label is stacked 16 pixels below the one before, in its series'
				// colour.
				g.drawString(d_columns.getModel().getElementAt(cols[s] - 1), LEFT + 10, TOP + 18 + 16 * s);
			}
			g.dispose();
		}

		/** @return the smallest and largest of the numbers, made a span where they are one */
		private static double[] range(double[][] series) {
			double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
			for (double[] values : series)
				for (double v : values)
					if (!Double.isNaN(v)) {
						lo = Math.min(lo, v);
						hi = Math.max(hi, v);
					}
			// lo > hi only when there were no non-NaN values at all.
			if (lo > hi)
				return new double[] { 0, 1 };
			// A single distinct value is widened by 1 either side, so later scaling never divides
			// by a zero span.
			return lo == hi ? new double[] { lo - 1, hi + 1 } : new double[] { lo, hi };
		}
	}
}
