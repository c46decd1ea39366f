package eltabex.legacy.v172.domain.output;

import eltabex.domain.IPyroObject;
import eltabex.domain.quantity.IQuantity;

/** Common interface for gas, solid, etc. measurement statistics.
 *
 */
public interface IMeasurementStat extends IPyroObject
{
  /**
   * Interface constant only; a serialized form is defined by the implementing classes.
   */
  static final long serialVersionUID = 7173967221677950372L;
  
  public IQuantity getQuantity();
}
