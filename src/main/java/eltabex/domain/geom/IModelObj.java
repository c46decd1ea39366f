package eltabex.domain.geom;

import eltabex.domain.Composite;
import eltabex.domain.IImprintable;
import eltabex.domain.INamed;
import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.cad.bim.BIMType;

/**Named geometry sources that carry a description and can be imprinted from a restore object*/
public interface IModelObj extends INamed, IPyroGeomSrc, IImprintable<IModelObj>
{
	/**
	 * Interface constant of type long; it is not a serialization field for implementing classes.
	 */
	long serialVersionUID = 2349952120761484713L;
	
	/**Sets a descriptive string for this modeling object*/
	public void setDesc(String desc);
	/**@return a descriptive string for this modeling object*/
	public String getDesc();
	
	/**@return the building information modeling (BIM) type of this object.
	 * By default, this is {@link BIMType#UNKNOWN}*/
	default BIMType getBIMType() {
		return BIMType.UNKNOWN;
	}
	
	/**
	 * Composite property that lets visibility be read and set uniformly across IModelObj
	 * selections.
	 */
	public static final Composite.IObjectProp visProp = new Composite.AObjectProp<IModelObj, Boolean>(IModelObj.class)
	{
		@Override
		public void set(IModelObj obj, Boolean prop) {
			obj.setVisible(prop);
		}

		@Override
		public Object get(IModelObj obj) {
			return obj.isVisible();
		}
	};
	
	/**
	 * Composite property for the description; a null value is passed to setDesc as is.
	 */
	public static final Composite.IObjectProp descProp = new Composite.AObjectProp<IModelObj, String>(IModelObj.class)
	{
		@Override
		public void set(IModelObj obj, String prop) {
			obj.setDesc(prop);
		}

		@Override
		public Object get(IModelObj obj) {
			return obj.getDesc();
		}
	};
}
