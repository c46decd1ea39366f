package thunderheadeng.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import eltabex.domain.INamed;

/**
 * Replacement of the maker's name generator, written from its callers: makes object names that are
 * not yet used, such as "Vent01", "Vent02". Every name it hands out counts as used from then on.
 */
public class NameGenerator {
	private final String d_prefix;
	private final Set<String> d_used;

	/**
	 * @param prefix the start of generated names
	 * @param usedNames the names already taken (copied)
	 */
	public NameGenerator(String prefix, Set<String> usedNames) {
		d_prefix = prefix;
		d_used = new HashSet<>(usedNames);
	}

	/** @return the prefix followed by the lowest free number, at least two digits */
	public String generateName() {
		return take(d_prefix, 1, 2);
	}

	/** @return {@code n} new names, each different */
	public List<String> generateNames(int n) {
		final List<String> names = new ArrayList<>(n);
		for (int m = 0; m < n; m++)
			names.add(generateName());
		return names;
	}

	/**
	 * @return a name for each object, in order: its own name if that is not used (and
	 *         {@code forceNew} is false), else the name with its trailing digits replaced by the next
	 *         free number (keeping at least two digits; "Obst05" becomes "Obst06")
	 */
	public List<String> generateValidNames(List<? extends INamed> objs, boolean forceNew) {
		final List<String> names = new ArrayList<>(objs.size());
		for (INamed obj : objs) {
			final String name = obj.getName();
			if (!forceNew && d_used.add(name)) {
				names.add(name);
				continue;
			}
			// At most 18 trailing digits are read as the number, so it fits in a long.
			int digitsAt = name.length();
			while (digitsAt > 0 && name.length() - digitsAt < 18 && Character.isDigit(name.charAt(digitsAt - 1)))
				digitsAt--;
			final String digits = name.substring(digitsAt);
			final long start = digits.isEmpty() ? 1 : Long.parseLong(digits) + 1;
			names.add(take(name.substring(0, digitsAt), start, Math.max(2, digits.length())));
		}
		return names;
	}

	/** Finds the first free name {@code base + number} from {@code number = start}, and marks it used. */
	private String take(String base, long start, int width) {
		for (long number = start;; number++) {
			final String name = base + String.format(Locale.ROOT, "%0" + width + "d", number);
			if (d_used.add(name))
				return name;
		}
	}
}
