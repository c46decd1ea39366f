package eltabex.domain;

import java.awt.Color;

import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tags.ITaggable;

import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.ICloneRequired;

/** An interface for a grid object (std grid or grid refinement) */
public interface IGridObj extends INamed, IPyroGeomSrc, ICustomFDSPropsContainer, ITaggable,
	IDirectDependent, ICloneRequired, IImprintable<IGridObj> {
	
	/** Serial version UID */
	long serialVersionUID = -231736560118906394L;
	
	/** Gets the color for this grid, or null to use the default grid color */
	Color getColor();
	
	/** Sets the color for this grid */
	void setColor(Color color);
	
	/** Gets the minimum bounding point */
	UnitPoint3D getMinPoint();
	
	/** Gets the maximum bounding point */
	UnitPoint3D getMaxPoint();
	
	/** Gets the for-your-information field */
	String getFYI();
	
	/** Sets the for-your-information string of this mesh */
	void setFYI(String fyi);
	
	/** Gets the custom parameters of this object's MESH record */
	default CustomFDSProps getCustomFDSProps() {
		return getCustomFDSProps(Grid.REC_TYPE);
	}
}
