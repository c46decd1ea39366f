package eltabex.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import eltabex.Intl;

/**
 * The values over time that FDS writes to a CSV file (CHID_hrr.csv, CHID_devc.csv,
 * CHID_ctrl.csv): a line of units, a line of column names (quoted or not), then a line of values
 * per time; the first column is the time. A value that is missing or not a number reads as NaN.
 */
public class TimeHistoryData {
	private final String d_title;
	private final String[] d_names, d_units;
	private final double[][] d_values;

	/** @throws IOException if the file cannot be read or is not such a file */
	public TimeHistoryData(File csv) throws IOException {
		d_title = csv.getName();
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// A units line and a names line are required. A file with only these gives columns of zero
		// values.
		if (lines.size() < 2)
			throw new IOException(String.format(Intl.intl("%s has no column names."), csv.getName()));
		d_units = split(lines.get(0));
		d_names = split(lines.get(1));
		if (d_units.length != d_names.length)
			throw new IOException(String.format(Intl.intl("%s has %d units for %d columns."), csv.getName(),
				d_units.length, d_names.length));
		List<double[]> rows = new ArrayList<>();
		for (String line : lines.subList(2, lines.size())) {
			if (line.isBlank())
				continue;
			String[] cells = split(line);
			double[] row = new double[d_names.length];
			for (int c = 0; c < row.length; c++)
				row[c] = c < cells.length ? parse(cells[c]) : Double.NaN;
			rows.add(row);
		}
		// Values are stored per column, so getValues hands out one column without copying. For
		// example, 3 columns by 100 rows gives d_values[3][100].
		d_values = new double[d_names.length][rows.size()];
		for (int r = 0; r < rows.size(); r++)
			for (int c = 0; c < d_names.length; c++)
				d_values[c][r] = rows.get(r)[c];
	}

	private static String[] split(String line) {
		// The limit -1 keeps trailing empty cells: "1,2," gives three cells, and the last reads as
		// NaN.
		String[] cells = line.split(",", -1);
		for (int c = 0; c < cells.length; c++)
			cells[c] = cells[c].trim().replaceAll("^\"|\"$", "");
		return cells;
	}

	private static double parse(String cell) {
		try {
			return Double.parseDouble(cell);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** @return the name of the file read */
	public String getTitle() {
		return d_title;
	}

	/** @return how many columns there are, the time included */
	public int getColumnCount() {
		return d_names.length;
	}

	public String getName(int column) {
		return d_names[column];
	}

	public String getUnit(int column) {
		return d_units[column];
	}

	/** @return the column's values, one per time (column 0: the times); not to be changed */
	public double[] getValues(int column) {
		return d_values[column];
	}
}
