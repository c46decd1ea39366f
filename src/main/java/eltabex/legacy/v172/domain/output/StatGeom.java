/*
 * Serialized region shapes of legacy statistics: a grid reference, and line segments that carry a
 * point count, one with a point delta. AMsrStat.toDevice reduces any of them to its bounding box.
 */
package eltabex.legacy.v172.domain.output;

import java.io.Serializable;

import javax.vecmath.Point3d;

import eltabex.domain.Grid;

import thunderheadeng.geometry.objs.LineSeg;

public class StatGeom
{
  /*------------------------------------------------------*/
  static public class GridGeom implements Serializable
  { 
    static final long serialVersionUID = 1L;
    /**
     * toDevice takes its bounding box from this grid's geometry, so it must be set when converted.
     */
    public Grid grid;
  }
  
  /*------------------------------------------------------*/
  static public class LinearArrayGeom extends LineSeg implements Serializable
  {
    static final long serialVersionUID = 1L;
    
    /** The number of points placed along this feature. */
    public int d_numPoints;
    
    private LinearArrayGeom()
    {
      super(null, null);
    }
  }
  
  static public class LinearVolumeArrayGeom extends LinearArrayGeom implements Serializable
  {
    static final long serialVersionUID = 1L;
    public Point3d d_delta;    
  }
  
  static public class LinearPointArrayGeom extends LinearArrayGeom implements Serializable
  {
    static final long serialVersionUID = 1L;
  }  
}
