package eltabex.legacy.v172.domain.output;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Set;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.tags.Tag;

import thunderheadeng.geometry.objs.AARectangle;

/** Common base class for gas, solid, etc. measurement statistics.
 * 
 */
public abstract class AMsrStat extends NamedPyroObject implements IMeasurementStat
{
  /**
   * Must stay 1 so that legacy streams still match this class when read.
   */
  static final long serialVersionUID = 1L;

  public IQuantity d_msr;
  
  public Set<Long> d_stats;
  
  public Object d_geom;
  
  public boolean d_visible;
  
  /** Custom FDS parameters */
  public CustomFDSProps d_customProps;  

  public Set<Tag> d_tags;
  
  /** Initializes the custom FDS props & tag collections. */
  protected AMsrStat()
  {
    // Both this constructor and readObject run initLegacy, so the two collections are non-null
    // either way.
    initLegacy();
  }
  
  //--------------------------------------------------------------------------------------
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
  {
    ois.defaultReadObject();    
    // Must follow defaultReadObject, because older streams may leave these fields null.
    initLegacy();
  }
  
  //--------------------------------------------------------------------------------------
  /** Guarantees non-null custom FDS props & tag sets. */
  private void initLegacy()
  {
    // ensure custom FDS props collection not null
    if (d_customProps == null)
      d_customProps = CustomFDSProps.EMPTY;
    
    // ensure tag props collection not null
    if (d_tags == null)
      d_tags = Collections.emptySet();
  }  
  
  //--------------------------------------------------------------------------------------
  @Override
  public IQuantity getQuantity()
  {
    return d_msr; 
  }
  
  //--------------------------------------------------------------------------------------
  static public class RestrictedRect extends AARectangle
  {
    static final long serialVersionUID = 1L;
    
    public RestrictedRect(AARectangle baseRect)
    {
      super(baseRect.d_plane, baseRect.d_planeVal, 
          baseRect.d_minx, baseRect.d_miny, baseRect.d_maxx, baseRect.d_maxy, baseRect.flipped);
    }
  }
}
