package eltabex.io.fds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.InsertAdditionalRecordsTask;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Reads FDS text into a model: namelist records ({@code &NAME KEY=value, ... /}, anything outside
 * them a comment) with texts in quotes, numbers, logicals, lists and repeat counts ({@code 3*0.0}).
 * Each record goes to the reader of its name, the readers in the order in which the objects they
 * make can refer to those made before; records no reader places are kept as they stand in the
 * model read into, and written back with it.
 */
public class FDSParser {
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([EeDd][+-]?\\d+)?");
	private static final Pattern LOGICAL = Pattern.compile("\\.?[TtFf].*");

	/** What a reader needs while it reads: the models, the objects read so far, the warnings. */
	public static class Context {
		private final PyroMod d_mod;
		private final PyroMod d_dest;
		private final UndoSession d_undo;
		private final FDSParseResult.Warnings d_warnings = new FDSParseResult.Warnings();
		private final List<IPyroObject> d_read = new ArrayList<>();

		Context(PyroMod mod, PyroMod dest, UndoSession undo) {
			d_mod = mod;
			d_dest = dest;
			d_undo = undo;
		}

		/** @return the model read into */
		public PyroMod getModel() {
			return d_mod;
		}

		/** @return the undo session the model read into is changed in */
		public UndoSession getUndo() {
			return d_undo;
		}

		/** Adds an object read to the group of the model read into. */
		public void add(IPyroObject parent, IPyroObject obj) {
			// The add goes into the read's undo session, so the whole read is undone as one.
			AddTask.add(d_undo, parent, obj);
			d_read.add(obj);
		}

		/**
		 * @return the object of the type with the ID: one read, else one of the model the objects
		 *         read go to, else one of the model read into (as FDS's own surfaces); null if none
		 */
		public <T extends INamed> T find(Class<T> type, String id) {
			// Objects read from this text win over same-named objects of either model.
			T found = findIn(d_read, type, id);
			if (found == null && d_dest != null)
				found = findIn(d_dest.getMembers(), type, id);
			return found != null ? found : findIn(d_mod.getMembers(), type, id);
		}

		/** @return the objects read of the type, in the order they were read */
		public <T> List<T> getRead(Class<T> type) {
			return d_read.stream().filter(type::isInstance).map(type::cast).toList();
		}

		/** @return the object read last; null before the first */
		public IPyroObject getLastRead() {
			return d_read.isEmpty() ? null : d_read.get(d_read.size() - 1);
		}

		/** @return the object read of the type with the ID; null if none */
		public <T extends INamed> T findRead(Class<T> type, String id) {
			return findIn(d_read, type, id);
		}

		/** As {@link #find}, with a warning where the record's ID names nothing. */
		public <T extends INamed> T findRef(Class<T> type, String id, FDSRenderRecord rec) {
			// A null ID refers to nothing and gives no warning.
			T found = id == null ? null : find(type, id);
			if (found == null && id != null)
				d_warnings.addWarning(new FDSParseResult.ParseWarning(
					String.format(Intl.intl("%s names nothing: %s"), rec.getName(), id), rec.toString(), true));
			return found;
		}

		/** Adds a warning about the record. */
		public void warn(String msg, FDSRenderRecord rec) {
			d_warnings.addWarning(new FDSParseResult.ParseWarning(msg, rec.toString(), false));
		}

		private static <T extends INamed> T findIn(java.util.Collection<?> objs, Class<T> type, String id) {
			// The first match, in the order flatten gives, wins.
			for (T obj : Hierarchy.flatten(objs, type))
				if (id.equals(obj.getName()))
					return obj;
			return null;
		}
	}

	/** A record and where it stands in the text. */
	private record Source(FDSRenderRecord rec, String text, int start) {
	}

	private final List<IFDS6Reader> d_readers;

	FDSParser(List<IFDS6Reader> readers) {
		d_readers = readers;
	}

	/**
	 * Reads the text into a model, as one change of it.
	 *
	 * @param mod the model read into; the records no reader places are added to its additional
	 *        records ({@link PyroMod#getUnprocessedRecords()})
	 * @param dest the model the objects read will go to, whose objects the records may refer to;
	 *        null for none
	 * @throws FDSParseException if the text is not made of namelist records
	 */
	public FDSParseResult parseBuffer(String text, PyroMod mod, PyroMod dest) throws FDSParseException {
		List<Source> sources = readRecords(text);
		TreeMap<Integer, String> unplaced = new TreeMap<>();
		// Each record goes to the first reader listing its name. Source equality includes start,
		// so identical records at different places stay distinct.
		Set<Source> done = new HashSet<>();
		Context ctx;
		try (UndoSession undo = mod.undoStack().begin(Intl.intl("Read FDS Records"))) {
			ctx = new Context(mod, dest, undo);
			// Readers form the outer loop: every record of one reader is read before any of the
			// next, so references reach earlier readers' objects whatever the text order.
			for (IFDS6Reader reader : d_readers) {
				Set<String> names = new HashSet<>();
				reader.getRecordNames(names);
				for (Source src : sources) {
					if (!names.contains(src.rec.getName()) || !done.add(src))
						continue;
					if (!reader.read(ctx, src.rec)) {
						// Keyed by start, so kept records are joined back in text order.
						unplaced.put(src.start, src.text);
						ctx.warn(Intl.intl("Record kept as it is"), src.rec);
					} else if (!src.rec.getUnreadProps().getProps().isEmpty()) {
						ctx.warn(String.format(Intl.intl("Parameters not read: %s"),
							String.join(", ", src.rec.getUnreadProps().getProps().keySet())), src.rec);
					}
				}
			}
			// These are records whose names no reader lists.
			for (Source src : sources)
				if (!done.contains(src)) {
					unplaced.put(src.start, src.text);
					ctx.warn(Intl.intl("Record kept as it is"), src.rec);
				}
			// a record the model keeps already (read before) is not kept twice
			unplaced.values().removeIf(mod.getUnprocessedRecords()::contains);
			if (!unplaced.isEmpty())
				InsertAdditionalRecordsTask.insert(undo, mod, String.join("\n", unplaced.values()));
		}
		// The result is built after the undo session has closed.
		return new FDSParseResult(ctx.d_warnings, ctx.d_read);
	}

	// -- The namelist syntax

	/** @return the texts the records of the FDS text hold (the IDs they refer to, ...); none where it is no such text */
	static Set<String> getTexts(String text) {
		Set<String> texts = new HashSet<>();
		// readRecords throws before returning anything, so unreadable text gives an empty set,
		// never a partial one.
		try {
			for (Source src : readRecords(text))
				for (String key : src.rec.getKeys())
					for (Object value : src.rec.getList(key))
						if (value instanceof String str)
							texts.add(str);
		} catch (FDSParseException e) {
			// text kept as it stood, which is not made of records
		}
		return texts;
	}

	/** @return the records of the text, in order */
	static List<Source> readRecords(String text) throws FDSParseException {
		List<Source> records = new ArrayList<>();
		Cursor c = new Cursor(text);
		while (c.toRecordStart()) {
			// start is the '&', which is skipped.
			int start = c.d_pos++;
			String name = c.readName();
			if (name.isEmpty())
				throw c.error(Intl.intl("Record without a name"));
			FDSRenderRecord rec = new FDSRenderRecord(name);
			while (true) {
				c.skip(true);
				if (c.atEnd() || c.peek() == '&') {
					// The error names the line of the unclosed record's '&', not where the text
					// ends or the next record starts.
					c.d_pos = start;
					throw c.error(String.format(Intl.intl("Record %s is not closed by /"), name));
				}
				if (c.peek() == '/') {
					c.d_pos++;
					break;
				}
				String key = c.readKey();
				if (key.isEmpty())
					throw c.error(String.format(Intl.intl("Parameter name expected in %s"), name));
				c.skip(false);
				if (c.atEnd() || c.peek() != '=')
					throw c.error(String.format(Intl.intl("%s has no value"), key));
				c.d_pos++;
				List<Object> values = new ArrayList<>();
				c.skip(false);
				// The kept value text runs from the first value to the end of the last one,
				// without trailing blanks, commas or the '/'.
				int valueStart = c.d_pos, valueEnd = c.d_pos;
				while (true) {
					c.skip(true);
					// A list ends at '/', '&', or where the next NAME= starts, so "A=1,2 B=3"
					// gives A two values.
					if (c.atEnd() || c.peek() == '/' || c.peek() == '&' || c.isKeyNext())
						break;
					c.readValue(values);
					valueEnd = c.d_pos;
				}
				if (values.isEmpty())
					throw c.error(String.format(Intl.intl("%s has no value"), key));
				// A single value is stored bare; more are stored as a list.
				rec.setValue(key, values.size() == 1 ? values.get(0) : values);
				rec.setValueText(key, text.substring(valueStart, valueEnd));
			}
			records.add(new Source(rec, text.substring(start, c.d_pos), start));
		}
		return records;
	}

	/** A position in the text, read on from there. */
	private static class Cursor {
		private final String d_text;
		private int d_pos;

		Cursor(String text) {
			d_text = text;
		}

		boolean atEnd() {
			return d_pos >= d_text.length();
		}

		char peek() {
			return d_text.charAt(d_pos);
		}

		/** Goes to the next '&' that is the first character of its line but blanks; false if none. */
		boolean toRecordStart() {
			while (!atEnd()) {
				// Records are found line by line: an '&' that is not first on its line, after
				// blanks, is comment text.
				int lineEnd = d_text.indexOf('\n', d_pos);
				if (lineEnd < 0)
					lineEnd = d_text.length();
				int p = d_pos;
				while (p < lineEnd && Character.isWhitespace(d_text.charAt(p)))
					p++;
				if (p < lineEnd && d_text.charAt(p) == '&') {
					d_pos = p;
					return true;
				}
				d_pos = lineEnd + 1;
			}
			return false;
		}

		/** Skips blanks, and commas when asked to. */
		void skip(boolean commas) {
			while (!atEnd() && (Character.isWhitespace(peek()) || commas && peek() == ','))
				d_pos++;
		}

		String readName() {
			int start = d_pos;
			while (!atEnd() && (Character.isLetterOrDigit(peek()) || peek() == '_'))
				d_pos++;
			// Names are upper-cased: "&obst xb=" gives OBST and XB.
			return d_text.substring(start, d_pos).toUpperCase();
		}

		/** Reads a parameter's name, with its indices as in MATL_ID(1,2); blanks are dropped. */
		String readKey() {
			String key = readName();
			if (!key.isEmpty() && !atEnd() && peek() == '(') {
				// With no ')', the key is returned without its indices; the '(' left in place then
				// fails the '=' check as "has no value".
				int close = d_text.indexOf(')', d_pos);
				if (close < 0)
					return key;
				// MATL_ID(1, 2) becomes MATL_ID(1,2).
				key += d_text.substring(d_pos, close + 1).replaceAll("\\s", "");
				d_pos = close + 1;
			}
			return key;
		}

		/** @return whether a parameter's name and its '=' come next */
		boolean isKeyNext() {
			// This only looks ahead, and the finally block restores the position. Callers make
			// sure the cursor is not at the end before peek.
			int save = d_pos;
			try {
				if (!Character.isLetter(peek()))
					return false;
				readKey();
				skip(false);
				return !atEnd() && peek() == '=';
			} finally {
				d_pos = save;
			}
		}

		/** Reads one value, or a value with a repeat count (n*value) as n values. */
		void readValue(List<Object> values) throws FDSParseException {
			int start = d_pos;
			// A token stops at a blank, a comma, '/' or a quote, so 3*'A' gives the token "3*"
			// followed by the quote.
			while (!atEnd() && !Character.isWhitespace(peek()) && ",/'\"".indexOf(peek()) < 0)
				d_pos++;
			String token = d_text.substring(start, d_pos);
			int repeat = 1;
			int star = token.indexOf('*');
			// The count needs digits before the star: "3*0.0" gives three 0.0. "*5" and "a*b" stay
			// whole tokens.
			if (star > 0 && token.substring(0, star).matches("\\d+")) {
				repeat = Integer.parseInt(token.substring(0, star));
				token = token.substring(star + 1);
			}
			Object value;
			// A quoted text is read only when nothing but a count came before it.
			if (token.isEmpty() && !atEnd() && (peek() == '\'' || peek() == '"'))
				value = readQuoted();
			else if (token.isEmpty())
				throw error(Intl.intl("Value expected"));
			else
				value = toValue(token);
			for (int m = 0; m < repeat; m++)
				values.add(value);
		}

		private String readQuoted() throws FDSParseException {
			char quote = peek();
			StringBuilder text = new StringBuilder();
			d_pos++;
			while (true) {
				if (atEnd())
					throw error(Intl.intl("Text not closed by its quote"));
				char ch = d_text.charAt(d_pos++);
				if (ch != quote) {
					text.append(ch);
				} else if (!atEnd() && peek() == quote) {
					text.append(quote);
					d_pos++;
				} else {
					return text.toString();
				}
			}
		}

		private static Object toValue(String token) {
			if (NUMBER.matcher(token).matches())
				return Double.valueOf(token.replaceAll("[Dd]", "E"));
			if (LOGICAL.matcher(token).matches())
				return Character.toUpperCase(token.charAt(token.charAt(0) == '.' ? 1 : 0)) == 'T';
			return token;
		}

		FDSParseException error(String msg) {
			int line = 1;
			// Lines are counted up to the cursor; min covers a cursor past the end.
			for (int p = 0; p < Math.min(d_pos, d_text.length()); p++)
				if (d_text.charAt(p) == '\n')
					line++;
			return new FDSParseException(msg, line);
		}
	}
}
