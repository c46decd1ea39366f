/*
 * Builds an FDS "SLCF" record from a Slice and passes it to the record renderer. The quantity is
 * written through the shared quantity map, then the vector, cell-centered and ID fields are set.
 * Planar slices add a single plane coordinate, while volume slices add an XB box taken from their
 * unit bounds.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Slice;
import eltabex.domain.output.VolumeSlice;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.FDS6QuantityMap;

import thunderheadeng.units.UnitAABox;

public class SliceRenderer extends AFDS6Renderer {
	// Member Data
	private final FDS6QuantityMap d_quantityMap;
	
	// Construction
	public SliceRenderer(FDS6QuantityMap quantityMap) {
		d_quantityMap = quantityMap;
	}
	
	// Accessors
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		// Only the base Slice type is registered; planar and volume subtypes are told apart inside
		// render.
		types.add(Slice.class);
	}

	// Public Methods
	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Slice obj = (Slice)o;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("SLCF");
		
		//quantity
		d_quantityMap.renderQuantity(rec, "QUANTITY", "PART_ID", "SPEC_ID", null, null, 
				null, null, obj.getQuantity());
		
		// vector
		rec.setValue("VECTOR", obj.includeFlowVector(), false);
		
		// cell centered
		rec.setValue("CELL_CENTERED", obj.isCellCentered(), false);
		
		// name
		rec.setValue("ID", obj.getName(), false);

		
		if (obj instanceof PlanarSlice) {
			PlanarSlice pslice = (PlanarSlice)obj;
			
			// plane
			String planeName = "";
			// Axis index picks the key: plane 1 at location 2.5 gives PBY=2.5.
			switch(pslice.getPlane()) {
				case 0:
					planeName = "PBX";
					break;
				case 1:
					planeName = "PBY";
					break;
				case 2:
					planeName = "PBZ";
					break;
				default:
					assert(false);
					break;
			}
			
			// location
			rec.setValue(planeName, pslice.getLocation());
		}
		else if (obj instanceof VolumeSlice) {
			VolumeSlice vslice = (VolumeSlice)obj;
			
			// get the bounds
			UnitAABox box = GeomUtil.getUnitBounds(vslice);
			
			// xb
			renderXB(rec, "XB", box.getMin(), box.getMax());
		}

		// The original object is passed along with the record, and render reports success in every
		// case.
		props.render(rec, o);
		return true;
	}
}
