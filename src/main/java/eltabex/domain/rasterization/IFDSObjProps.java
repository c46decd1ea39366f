package eltabex.domain.rasterization;

/** What an FDS object gives its conversion to blocks. */
public interface IFDSObjProps {
	/**
	 * @return the properties of the object's face number {@code ix}, the faces counted through its
	 *         geometry
	 */
	FaceProps getFace(int ix);

	/** @return what makes the objects of the object's kind that hold its blocks */
	IFragGenerator getFragGenerator(RasterizationOptions rastOptions);

	/**
	 * @return whether a part of the object thinner than a cell fills the one cell it lies in;
	 *         otherwise it becomes a flat block on the nearest cell boundary
	 */
	boolean thickenEnabled();
}
