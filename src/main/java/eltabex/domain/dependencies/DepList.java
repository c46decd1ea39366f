package eltabex.domain.dependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import thunderheadeng.util.Pair;

/** The objects one object references, each with the strength of the link; nulls are left out. */
public class DepList {
	private final List<Pair<DLink, Object>> d_deps = new ArrayList<>();

	public void add(DLink link, Object obj) {
		// Skipping nulls keeps an unset reference out of the dependencies.
		if (obj != null)
			d_deps.add(new Pair<>(link, obj));
	}

	public void add(DLink link, Collection<?> objs) {
		// Every element goes through add, so nulls in the collection are skipped; a null
		// collection throws.
		for (Object obj : objs)
			add(link, obj);
	}

	List<Pair<DLink, Object>> getDeps() {
		return d_deps;
	}
}
