/*
 * Describes a legacy surface that conducts heat in 3-D through a single material and replaces
 * itself with a layered surface when read from a file. The final fields are set once by the
 * constructor. equals and hashCode combine them with the superclass state. Only the material is
 * tracked as a dependency, and it can be swapped for another Material through an undoable task,
 * which is why it is not final. readResolve builds a one-layer composition of that material and
 * carries every other field over into a LayeredSurfDesc.
 */
package eltabex.legacy.v160.domain.boundcond.surf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.AOutFlowSurfDesc;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatTransfer3D;
import eltabex.domain.boundcond.surf.IGeometry;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.boundcond.surf.ZonePath;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.Tasks;
import eltabex.domain.variant.Variant;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

public class HeatTransfer3DSurfDesc extends AOutFlowSurfDesc implements IDirectDependent
{
  // constants
  static final long serialVersionUID = 1L;
  /**
   * Plain number without units; readResolve treats it as metres.
   */
  public final double d_cellSize;

  // children
  public final TempRegulation d_temperature;
  public final Fuel.IReaction d_iReac;
  public final boolean d_burnAway;
  public final SpecInjList d_specInj;  
  public final ZonePath d_leakPath;

  //--- peer
  public Material d_material;

  //----------------------------------------------------------------------------
  public HeatTransfer3DSurfDesc(Fuel.IReaction reac, SpecInjList specInj, ParticleInjection partInj, boolean burnAway,
      ZonePath leakPath, TempRegulation temperature, double cellSize, Material mat)
  {
    // The particle injection is kept by the superclass, and readResolve reads it back as
    // d_partInj.
    super(partInj);
    d_specInj = specInj;
    d_iReac = reac;
    d_burnAway = burnAway;
    d_leakPath = leakPath;
    d_temperature = temperature;
    d_cellSize = cellSize;
    d_material = mat;
  }

  //----------------------------------------------------------------------------
  @Override
  public int hashCode()
  {
    // Starts at 7 and folds in the superclass hash, then each field in a fixed order, multiplying
    // by 31 at each step so field order affects the result.
    int hash = 7;
    hash = 31 * hash + super.hashCode();
    hash = 31 * hash + theUtil.hashCode(d_iReac);
    hash = 31 * hash + theUtil.hashCode(d_specInj);
    hash = 31 * hash + theUtil.hashCode(d_burnAway);
    hash = 31 * hash + theUtil.hashCode(d_leakPath);
    hash = 31 * hash + theUtil.hashCode(d_temperature);
    hash = 31 * hash + theUtil.hashCode(d_cellSize);
    hash = 31 * hash + theUtil.hashCode(d_material);
    return hash;
  }

  //----------------------------------------------------------------------------
  @Override
  public boolean equals(Object obj)
  {
    // instanceof is false for null, so a null argument returns false without reaching the cast.
    if (obj instanceof HeatTransfer3DSurfDesc == false)
      return false;

    HeatTransfer3DSurfDesc cmp = (HeatTransfer3DSurfDesc) obj;
    // d_iReac and d_temperature are called directly, so this object's values for them must be
    // non-null. The other fields go through theUtil helpers, and cell sizes are compared with
    // theUtil.eq and 1e-09 rather than ==.
    return (super.equals(obj) 
        && d_iReac.equals(cmp.d_iReac)
        && theUtil.equal(d_specInj, cmp.d_specInj)
        && d_burnAway == cmp.d_burnAway
        && theUtil.equal(d_leakPath, cmp.d_leakPath) 
        && d_temperature.equals(cmp.d_temperature)
        && theUtil.eq(d_cellSize, cmp.d_cellSize, 1e-09)
        && theUtil.equal(d_material, cmp.d_material));
  }

  //----------------------------------------------------------------------------------
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
  {
    // Only the default field reading happens here; all conversion is left to readResolve, which
    // runs afterwards.
    ois.defaultReadObject();
  }  

  //---------------------------------------------------------------------------------------
  @Override public void takeDepSnapshot(DepList deps) 
  { 
    // The material is the only dependency this surface reports.
    deps.add(DLink.WEAK, d_material); 
  }
  
  //--------------------------------------------------------------------------------------
  @Override public <T extends IPyroObject> void removeInvalidReplacements(T old,  Set<T> objs) 
  { 
    // Candidates are cut down to null or Material objects, the only kinds d_material can hold; old
    // is not consulted.
    Util.keepIfNullOrMatchesType(objs, Material.class);   
  }
  
  //----------------------------------------------------------------------------------
  @Override public void taskReplaceDep(UndoFramework.UndoSession undo, IPyroObject old, IPyroObject replacement)
  {
    // Compared by identity, and a null old is ignored, so only a request naming this exact
    // material object leads to a replacement.
    if (old != null && old == d_material)
    {
      // The lambda is the setter the task uses to assign the new material within the undo session.
      Tasks.taskReplaceRef(undo, Material.class, old, replacement, (Material obj) -> d_material = obj);
    } 
  }
  
  //----------------------------------------------------------------------------------
  // Converts to a layered surface made of a single layer of the material.
  private Object readResolve() throws ObjectStreamException
  {
    // The composition takes the internal temperature ramp's default value.
    Variant tf = SurfComposition.TEMP_RAMP_INTERNAL.getDefault();
    
    // A fraction of 1.0 means the whole layer is made of the one material.
    SurfComposition.SurfLayer.SurfComponent comp = new SurfComposition.SurfLayer.SurfComponent(1.0, d_material);
    
    // The layer gets null as its first argument and holds just that one component.
    SurfComposition.SurfLayer layer = new SurfComposition.SurfLayer(null, Collections.singleton(comp));
    // The backing is exposed, the third argument is null, and the composition has this single
    // layer.
    SurfComposition sc = new SurfComposition(tf, new Backing.Exposed(), null, Collections.singletonList(layer));

    // The stored cell size gets metres attached, so 0.05 becomes a 0.05 m cell size for the 3-D
    // heat transfer.
    HeatTransfer3D ht3d = new HeatTransfer3D(new UnitDouble(d_cellSize, SI.METER));
    
    // Geometry is IGeometry.DEFAULT and the second argument is null; reaction, species and
    // particle injection, burn-away, leak path and temperature pass through unchanged.
    return new LayeredSurfDesc(IGeometry.DEFAULT, null, d_iReac, sc, d_specInj, d_partInj, 
        d_burnAway, d_leakPath, d_temperature, ht3d);
  }
}
