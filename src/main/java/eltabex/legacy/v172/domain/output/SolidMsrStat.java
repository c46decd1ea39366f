/*
 * Measurement statistic that also keeps a set of surfaces. After construction and after reading,
 * the set is forced to be a LinkedIdentityHashSet: a set read from the file is copied into one,
 * and a null field becomes an empty one.
 */
package eltabex.legacy.v172.domain.output;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Set;

import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.util.LinkedIdentityHashSet;

public class SolidMsrStat extends AMsrStat
{
  //--- definition
  static final long serialVersionUID = 1L;

  public Set<Surface> d_surfaces;

  /** Initializes the linked identity hash set. */
  public SolidMsrStat()
  {
    initLegacy();
  }

  /** Called when legacy file is read, so that guaranteed-non-null collections. */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
  {
    ois.defaultReadObject();
    initLegacy();
  }
  
  //--------------------------------------------------------------------------
  private void initLegacy()
  {
    // An existing LinkedIdentityHashSet is kept as is; anything else is copied, which keeps its
    // iteration order.
    if ((d_surfaces instanceof LinkedIdentityHashSet) == false)
    {
      d_surfaces = new LinkedIdentityHashSet<>(
          d_surfaces != null ? d_surfaces : List.of());
    }
  }  
  
}
