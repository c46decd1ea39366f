package eltabex.io.fds;

import java.util.function.Predicate;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;

/**
 * Accepts the objects FDS is given: those enabled, and those forced to be written though
 * disabled. Of any type of model object, so it filters collections of that type.
 */
public class EnabledFilter<T extends IPyroObject> implements Predicate<T> {
	@Override
	public boolean test(T obj) {
		// Only a NamedPyroObject can be forced; any other object passes only when enabled.
		return obj.isEnabled() || obj instanceof NamedPyroObject named && named.isForceWrite();
	}
}
