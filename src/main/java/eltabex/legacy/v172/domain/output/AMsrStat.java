package eltabex.legacy.v172.domain.output;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.QuantityStat;
import eltabex.domain.tags.Tag;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.IGeom;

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
  /**
   * The statistics device this statistic is now: the same name, switches, results ID, quantity,
   * visibility, tags and FDS parameters, over the box around its region (a mesh, a rectangle, a
   * line of points), reporting the first of its statistics. The codes are taken in the order of
   * the spatial statistics ({@link QuantityStat#MIN} = 0, ...); MEAN when there is none or the code
   * is unknown. A device reports one statistic, so the others are not kept, nor a solid
   * statistic's surfaces.
   */
  public StatisticsDevc toDevice()
  {
    AABox box = d_geom instanceof StatGeom.GridGeom gridGeom
        ? gridGeom.grid.getGeom().getBoundingBox(new AABox())
        : ((IGeom) d_geom).getBoundingBox(new AABox());
    List<QuantityStat> spatialStats = Arrays.stream(QuantityStat.values())
        .filter(stat -> stat.type == QuantityStat.Type.SPATIAL).toList();
    long code = d_stats == null || d_stats.isEmpty() ? -1 : d_stats.iterator().next();
    QuantityStat stat = code >= 0 && code < spatialStats.size() ? spatialStats.get((int) code) : QuantityStat.MEAN;
    StatisticsDevc devc = new StatisticsDevc(getName(), d_msr, new AABoxGeom(box.getMin(), box.getMax()), stat, null);
    devc.setEnabled(isEnabled());
    devc.setForceWrite(isForceWrite());
    devc.setResultsId(getResultsId());
    devc.setVisible(d_visible);
    devc.setTags(d_tags);
    devc.setCustomFDSProps(d_customProps);
    return devc;
  }

  //--------------------------------------------------------------------------------------
  /** Read statistics become statistics devices ({@link #toDevice()}). */
  protected Object readResolve() throws ObjectStreamException
  {
    return toDevice();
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
