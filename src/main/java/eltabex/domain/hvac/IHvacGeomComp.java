package eltabex.domain.hvac;

import eltabex.domain.geom.IModelObj;

/** A part of the HVAC network that has a place in the model's geometry: a node or a duct. */
public interface IHvacGeomComp extends IHvacObject, IModelObj {
}
