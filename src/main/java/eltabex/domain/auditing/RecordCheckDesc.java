package eltabex.domain.auditing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;

/**
 * Looks for records in the model's FDS input, as the FDS writer writes the model's objects: a
 * record is found when rows name its type (HEAD, OBST, ...) and it holds what each of those rows
 * asks for. Rows of different types look for records of either type.
 */
public record RecordCheckDesc(List<Row> rows) implements ModelCheck.ICheckDesc {
	/**
	 * What records of a type must hold: the parameter (blank: none in particular) with the value
	 * (blank: any), given as FDS writes it ('FIRE' or FIRE, 0.5, .TRUE., 1.0,2.0; case is ignored).
	 */
	public record Row(String record, String param, String value) implements Serializable {
		boolean names(FDSRenderRecord rec) {
			// Case and surrounding blanks are ignored, e.g. " obst" names OBST.
			return rec.getName().equalsIgnoreCase(record.trim());
		}

		/** @param params the record's parameters, each with its value as FDS text */
		boolean holds(Map<String, String> params) {
			if (param.isBlank())
				return true;
			// The parameter is looked up upper-cased, e.g. hrrpua finds HRRPUA. The record's
			// parameter names must be upper case to be found.
			String written = params.get(param.trim().toUpperCase());
			return written != null && (value.isBlank() || sameValue(written, value.trim()));
		}

		private static boolean sameValue(String written, String wanted) {
			// Text is compared without case or quotes, e.g. 'FIRE' matches fire.
			if (unquote(written).equalsIgnoreCase(unquote(wanted)))
				return true;
			// Otherwise lists are compared item by item as numbers: "1.0,2.0" matches "1,2", while
			// "1,2,3" does not. Any item that is not a number fails the comparison.
			String[] a = written.split(","), b = wanted.split(",");
			if (a.length != b.length)
				return false;
			try {
				for (int m = 0; m < a.length; m++)
					if (Double.parseDouble(a[m].trim()) != Double.parseDouble(b[m].trim()))
						return false;
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		private static String unquote(String text) {
			// Only text quoted at both ends loses its quotes, and a doubled quote inside becomes
			// one: 'it''s' gives it's.
			return text.length() >= 2 && text.startsWith("'") && text.endsWith("'")
				? text.substring(1, text.length() - 1).replace("''", "'") : text;
		}
	}

	public RecordCheckDesc {
		// An unmodifiable copy, so later changes to the caller's list do not reach the check. A
		// null list or null row throws.
		rows = List.copyOf(rows);
	}

	@Override
	public List<FDSRenderRecord> find(PyroMod mod) {
		FDSRenderer writer = FDS.newRenderer(mod, EltaBex.getFdsRenderPropsNullSafe(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
		List<FDSRenderRecord> found = new ArrayList<>();
		// The whole model is written as FDS text. Each record is written as usual and then tested,
		// so records are found in the order they are written.
		writer.renderModel(new FDSStringRenderer(writer.getProps()) {
			@Override
			public void render(FDSRenderRecord rec, IPyroObject o) {
				super.render(rec, o);
				if (matches(rec))
					found.add(rec);
			}
		});
		return found;
	}

	private boolean matches(FDSRenderRecord rec) {
		// A record that no row names never matches. Every row naming it must hold, e.g. rows
		// OBST/SURF_ID and OBST/COLOR both need one and the same OBST.
		List<Row> named = rows.stream().filter(row -> row.names(rec)).toList();
		Map<String, String> params = rec.getUnreadProps().getProps();
		return !named.isEmpty() && named.stream().allMatch(row -> row.holds(params));
	}
}
