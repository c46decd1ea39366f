package eltabex.io.fds;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.CustomFDSProps;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * One FDS namelist record, as {@code &SLCF QUANTITY='TEMPERATURE', PBX=1.0 /}: its name and its
 * parameters in order. Values are texts, logicals, numbers, values with units (written in the
 * units FDS reads), or arrays and lists of those. A record read back from FDS text holds texts,
 * logicals and numbers (Double), a parameter of several values a list of them; the getters used
 * to read it remember which parameters were taken, so the rest can be kept as the object's own
 * parameters ({@link #getUnreadProps()}).
 */
public class FDSRenderRecord {
	/** The length after which a record goes on in a new line. */
	private static final int LINE_WIDTH = 100;
	/** The significant digits numbers are written with: enough for any model, none of the noise. */
	private static final MathContext DIGITS = new MathContext(10);
	/** The units FDS reads values in: those of the SI unit system, m², g/mol and W/(m²·K). */
	private static final List<Unit> s_fdsUnits = new ArrayList<>();

	static {
		// toFDSValue takes the first of these units a value converts to.
		for (int type : new int[] { UnitSystem.LENGTH, UnitSystem.TEMPERATURE, UnitSystem.TIME,
			UnitSystem.PRESSURE, UnitSystem.DENSITY, UnitSystem.VELOCITY, UnitSystem.HRR,
			UnitSystem.HEAT_FLUX, UnitSystem.SPECIFIC_HEAT, UnitSystem.HRRPUV, UnitSystem.MASS_FLOW,
			UnitSystem.VOLUME_FLOW, UnitSystem.MASS_FLUX, UnitSystem.OBSCURATION, UnitSystem.C_FACTOR,
			UnitSystem.RTI })
			s_fdsUnits.add(SIUS.unit(type));
		s_fdsUnits.add(SIUS.unit(UnitSystem.LENGTH).pow(2));
		s_fdsUnits.add(SI.GRAM.divide(SI.MOLE));
		// heat transfer coefficients in W/(m²·K)
		s_fdsUnits.add(SIUS.unit(UnitSystem.HEAT_FLUX).times(0.001).divide(SI.KELVIN));
	}

	private final String d_name;
	private final Map<String, Object> d_values = new LinkedHashMap<>();
	/** Parameters given as the text to write, the user's own ones. */
	private final Set<String> d_rawKeys = new LinkedHashSet<>();
	/** The parameters read back so far. */
	private final Set<String> d_read = new LinkedHashSet<>();
	/** The values of a record read from FDS text, as they stood in it. */
	private final Map<String, String> d_valueTexts = new LinkedHashMap<>();

	/** A record without parameters; FDS record names are upper case. */
	public FDSRenderRecord(String name) {
		d_name = name.toUpperCase();
	}

	public String getName() {
		return d_name;
	}

	/** Sets the parameter; it is always written. */
	public void setValue(String key, Object value) {
		setValue(key, value, true);
	}

	/**
	 * Sets the parameter, or removes it when the value is null or an empty list.
	 *
	 * @param always whether the parameter is written also when it holds FDS's default for its type
	 *        (false, empty text); otherwise such a value removes it
	 */
	public void setValue(String key, Object value, boolean always) {
		// && binds before ||: null or an empty collection always removes the parameter; false or
		// empty text removes it only when always is false. An empty array is kept.
		if (value == null || value instanceof Collection<?> values && values.isEmpty()
			|| !always && (Boolean.FALSE.equals(value) || "".equals(value))) {
			d_values.remove(key);
			d_rawKeys.remove(key);
			return;
		}
		d_values.put(key, value);
		// A value set after the user's parameters is formatted, no longer written as the user's
		// text.
		d_rawKeys.remove(key);
	}

	/**
	 * Adds the user's own parameters, which are written as they are given and take the place of
	 * parameters of the same name; a COLOR, of RGB.
	 */
	public void setCustomProps(CustomFDSProps props) {
		// A COLOR the user gives stands in place of the RGB written, so the record does not give
		// both.
		if (props.getProps().containsKey("COLOR"))
			d_values.remove("RGB");
		for (Map.Entry<String, String> prop : props.getProps().entrySet()) {
			// A key already present keeps its place in the order; new keys come last.
			d_values.put(prop.getKey(), prop.getValue());
			d_rawKeys.add(prop.getKey());
		}
	}

	// -- Reading a record back

	/** Keeps the text a value read from FDS text stood as, which the parameter keeps if not read. */
	void setValueText(String key, String text) {
		d_valueTexts.put(key, text);
	}

	/** @return the names of the parameters, in order */
	public Set<String> getKeys() {
		return d_values.keySet();
	}

	/** @return whether the record has the parameter (it is not taken as read) */
	public boolean has(String key) {
		return d_values.containsKey(key);
	}

	/** @return the parameter's one value or list of values; null when there is none */
	public Object get(String key) {
		// Marked as read even when the record does not have it.
		d_read.add(key);
		return d_values.get(key);
	}

	/** @return the parameter's values, each on its own: none, one, or those of a list */
	public List<Object> getList(String key) {
		Object value = get(key);
		if (value == null)
			return List.of();
		// A copy, so the caller may change it without changing the record.
		return value instanceof List<?> list ? new ArrayList<>(list) : List.of(value);
	}

	/** @return the parameter's first value as a text; null when there is none */
	public String getString(String key) {
		List<Object> values = getList(key);
		return values.isEmpty() ? null : values.get(0).toString();
	}

	/** @return the parameter's numbers; null when there are none or one is no number */
	public double[] getDoubles(String key) {
		List<Object> values = getList(key);
		if (values.isEmpty())
			return null;
		double[] result = new double[values.size()];
		for (int m = 0; m < result.length; m++) {
			// One value that is no number makes the whole result null.
			if (!(values.get(m) instanceof Number num))
				return null;
			result[m] = num.doubleValue();
		}
		return result;
	}

	/** @return the parameter's first number; null when there is none */
	public Double getDouble(String key) {
		double[] values = getDoubles(key);
		return values == null ? null : values[0];
	}

	/** @return the parameter's logical value, the default when it has none */
	public boolean getBoolean(String key, boolean def) {
		Object value = get(key);
		// A value that is no logical gives the default, yet the parameter counts as read.
		return value instanceof Boolean bool ? bool : def;
	}

	/**
	 * @return the parameters not read, each with its value as it stood in the text read (else as
	 *         it is written): the object's own parameters
	 */
	public CustomFDSProps getUnreadProps() {
		Map<String, String> props = new LinkedHashMap<>();
		// A value set in code has no kept text and is formatted as it would be written.
		for (Map.Entry<String, Object> entry : d_values.entrySet())
			if (!d_read.contains(entry.getKey()))
				props.put(entry.getKey(), d_valueTexts.getOrDefault(entry.getKey(),
					formatValue(entry.getKey(), entry.getValue())));
		return props.isEmpty() ? CustomFDSProps.EMPTY : new CustomFDSProps(props);
	}

	/** @return the parameters not read, as {@link #getUnreadProps()}, which are now taken as read */
	public CustomFDSProps takeUnreadProps() {
		CustomFDSProps props = getUnreadProps();
		// A second call gives CustomFDSProps.EMPTY.
		d_read.addAll(d_values.keySet());
		return props;
	}

	// -- Writing

	/** @return the record as FDS reads it, one line but where it is long, without a line end */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("&").append(d_name);
		// Where the current line starts in text, so text.length() - lineStart is its length.
		int lineStart = 0;
		boolean lineHasParam = false;
		for (Map.Entry<String, Object> entry : d_values.entrySet()) {
			String param = entry.getKey() + "=" + formatValue(entry.getKey(), entry.getValue());
			if (lineHasParam)
				text.append(",");
			// The 3 covers the space before the parameter and the ',' or ' /' after it: a line of
			// 90 characters, comma included, takes a parameter of 7 characters (90 + 7 + 3 = 100)
			// but not one of 8. The first parameter of a record never breaks the line, however
			// long.
			if (lineHasParam && text.length() - lineStart + param.length() + 3 > LINE_WIDTH) {
				text.append("\n");
				lineStart = text.length();
				// Continued lines are indented six spaces.
				text.append("      ");
			} else {
				text.append(" ");
			}
			text.append(param);
			lineHasParam = true;
		}
		return text.append(" /").toString();
	}

	private String formatValue(String key, Object value) {
		// The user's parameters are written as given, without quotes added.
		if (d_rawKeys.contains(key))
			return value.toString();
		StringBuilder text = new StringBuilder();
		appendValue(text, value);
		return text.toString();
	}

	private static void appendValue(StringBuilder text, Object value) {
		if (value instanceof Collection<?> values) {
			String sep = "";
			for (Object v : values) {
				text.append(sep);
				appendValue(text, v);
				sep = ",";
			}
		} else if (value instanceof Object[] values) {
			// Arrays of objects are written as lists, each element by its own type.
			appendValue(text, List.of(values));
		} else if (value instanceof double[] values) {
			for (int m = 0; m < values.length; m++)
				text.append(m > 0 ? "," : "").append(formatNumber(values[m]));
		} else if (value instanceof int[] values) {
			for (int m = 0; m < values.length; m++)
				text.append(m > 0 ? "," : "").append(values[m]);
		} else if (value instanceof Boolean bool) {
			text.append(bool ? ".TRUE." : ".FALSE.");
		} else if (value instanceof Integer || value instanceof Long) {
			text.append(value);
		} else if (value instanceof Number num) {
			text.append(formatNumber(num.doubleValue()));
		} else if (value instanceof UnitDouble ud) {
			text.append(formatNumber(toFDSValue(ud)));
		} else {
			// Any other value, texts included, is written quoted as its toString.
			text.append(quote(value.toString()));
		}
	}

	/** @return the text in quotes, as FDS reads it: a quote inside is doubled */
	public static String quote(String text) {
		// it's is written 'it''s'.
		return "'" + text.replace("'", "''") + "'";
	}

	/**
	 * @return the number with ten significant digits, in plain notation but for very small or
	 *         large numbers, always with a decimal point (1.0, 0.25, 1.5E-7)
	 */
	public static String formatNumber(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			throw new IllegalArgumentException("No FDS number: " + value);
		// -0.0 equals 0 too and is written 0.0.
		if (value == 0)
			return "0.0";
		// The BigDecimal holds the double's exact binary value; rounding to ten digits drops the
		// noise: 0.1 is 0.1000000000000000055511151231257827 and is written 0.1.
		BigDecimal num = new BigDecimal(value).round(DIGITS).stripTrailingZeros();
		// The power of ten of the first digit: 1.5E-7 has precision 2 and scale 8, so 2 - 8 - 1 =
		// -7; 1234.5 gives 5 - 1 - 1 = 3.
		int exp = num.precision() - num.scale() - 1;
		// Plain notation from 1E-4 up to below 1E10.
		if (exp < -4 || exp >= 10) {
			// 1E12 has precision 1 and scale -12, so exp is 12 and the mantissa "1" is written
			// 1.0E12.
			String mantissa = num.movePointLeft(exp).toPlainString();
			return (mantissa.contains(".") ? mantissa : mantissa + ".0") + "E" + exp;
		}
		String plain = num.toPlainString();
		return plain.contains(".") ? plain : plain + ".0";
	}

	/**
	 * @return the value in the unit FDS reads it in (°C, kW, m, ...); a value without a dimension,
	 *         or of a unit FDS has none for, as it is given
	 */
	public static double toFDSValue(UnitDouble value) {
		// a value tells its unit only by the units it converts to
		if (!converts(value, Unit.ONE))
			for (Unit fdsUnit : s_fdsUnits)
				if (converts(value, fdsUnit))
					return value.getValue(fdsUnit);
		// Given in whatever unit the value holds.
		return value.getRawValue();
	}

	/** @return whether the value can be given in the unit (is of its dimension) */
	public static boolean converts(UnitDouble value, Unit unit) {
		try {
			// Only whether the conversion throws matters; the converted value is not used.
			value.getValue(unit);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
