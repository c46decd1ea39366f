package eltabex.domain.hvac;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.IDirectDependent;

/**
 * A part of the HVAC network (FDS &HVAC): a node, a duct, a leak. Its parameters are kept by their
 * FDS keywords ({@code XYZ}, {@code NODE_ID}, {@code VENT_ID}, ...); those that name other model
 * objects hold the objects themselves and are kept valid as those objects go.
 */
public interface IHvacObject extends IPyroObject, INamed, IDirectDependent {
	/** @return the value of the FDS keyword {@code key}, null when it is not set */
	Object getProp(String key);

	/** Sets the value of the FDS keyword {@code key}; null unsets it. */
	void setProp(String key, Object value);
}
