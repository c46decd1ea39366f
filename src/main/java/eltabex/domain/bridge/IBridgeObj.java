package eltabex.domain.bridge;

import java.util.List;

import eltabex.domain.IPyroObject;

/**
 * An object that links other objects of the model (a leak between zones, ...): it means nothing
 * without them, so a copy of them takes it along.
 */
public interface IBridgeObj extends IPyroObject {
	/** Adds the objects this one links to {@code out}. */
	void getBridgedObjects(List<IPyroObject> out);
}
