package eltabex.domain;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.tags.Tag;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitPoint3D;

/**
 * An FDS mesh (MESH record): an axis-aligned box divided into I × J × K cells of equal size. Adding
 * or removing it, and changing its bounds or cell counts, fire general events, which the mesh
 * refinement results and the mesh displays follow.
 */
public class Grid extends AShownFDSObject implements IGridObj {
	
	/** The serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** The FDS record type of a mesh */
	static final String REC_TYPE = "MESH";
	
	/** The default display color of meshes */
	public static final Color DEF_COLOR = new Color(0.2f, 0.6f, 0.9f, 0.2f);
	
	/** The spatial bounds */
	private UnitPoint3D d_minPoint, d_maxPoint;
	
	/** The number of cells along x, y and z */
	private int[] d_ijk;
	
	/** The color for this mesh, or null for the default */
	private Color d_color = null;
	
	/** The custom text description */
	private String d_description = "";
	
	/** Creates a mesh between the given corners with i × j × k cells */
	public Grid(String name, UnitPoint3D minPt, UnitPoint3D maxPt, int i, int j, int k) {
		super(name);
		d_minPoint = minPt;
		d_maxPoint = maxPt;
		d_ijk = new int[] { i, j, k };
	}
	
	/** Gets the minimum bounding point */
	@Override public UnitPoint3D getMinPoint() {
		return d_minPoint;
	}
	
	/** Gets the maximum bounding point */
	@Override public UnitPoint3D getMaxPoint() {
		return d_maxPoint;
	}
	
	/** Sets the corners of the mesh */
	public void setBounds(UnitPoint3D minPt, UnitPoint3D maxPt) {
		// Fires only on a real change; the current corners must not be null.
		if (!d_minPoint.equals(minPt) || !d_maxPoint.equals(maxPt)) {
			d_minPoint = minPt;
			d_maxPoint = maxPt;
			changedEvt();
		}
	}
	
	/** Gets the numbers of cells along x, y and z (the FDS IJK), as a new array */
	public int[] getIJK() {
		// A copy, so callers cannot change the counts without an event.
		return d_ijk.clone();
	}
	
	/** Sets the numbers of cells along x, y and z */
	public void setIJK(int i, int j, int k) {
		// The counts are not checked, so zero or negative values are taken.
		int[] ijk = { i, j, k };
		if (!Arrays.equals(d_ijk, ijk)) {
			d_ijk = ijk;
			changedEvt();
		}
	}
	
	/** Gets the total number of cells */
	public long getCellCount() {
		// Widened before multiplying. For example, 2000 × 2000 × 1000 = 4e9 would overflow an int.
		return (long) d_ijk[0] * d_ijk[1] * d_ijk[2];
	}
	
	/** Sets the tags applied to this object; no change event when they are the same */
	@Override public void setTags(Set<Tag> tags) {
		// Equal tags are skipped so that they fire no change event.
		if (!getTags().equals(tags))
			super.setTags(tags);
	}
	
	/** Gets the box of the mesh (in local coordinates), a new node on every call */
	@Override public IGeomNode getGeom() {
		// A new node each call, so changing it leaves the mesh as it is.
		return GeomNodeUtil.newNode(new AABoxGeom(d_minPoint.getPoint3dValue(Geometry.LU),
			d_maxPoint.getPoint3dValue(Geometry.LU)));
	}
	
	/** Sets the box of the mesh; geometry other than an axis-aligned box is ignored */
	@Override public void setGeom(IGeomNode geom) {
		setGeom(geom.flatten().getLocalGeom());
	}
	
	/** Sets the box of the mesh; geometry other than an axis-aligned box is ignored */
	public void setGeom(IGeom geom) {
		// Other geometry is dropped without an event.
		if (geom instanceof AABoxGeom box)
			setBounds(new UnitPoint3D(box.min, Geometry.LU), new UnitPoint3D(box.max, Geometry.LU));
	}
	
	/** Gets geometry to display for this object (in local coords) */
	@Override public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(),
			new IPrimProps.Face(d_color != null ? d_color : DEF_COLOR, null, 2));
	}
	
	/** Gets the for-your-information field */
	@Override public String getFYI() {
		return d_description;
	}
	
	/** Sets the for-your-information string of this mesh */
	@Override public void setFYI(String fyi) {
		if (!d_description.equals(fyi)) {
			d_description = fyi;
			changedEvt();
		}
	}
	
	/** Gets the color for this grid, or null for the default */
	@Override public Color getColor() {
		return d_color;
	}
	
	/** Sets the color for this grid (null: the default) */
	@Override public void setColor(Color color) {
		if (!Objects.equals(d_color, color)) {
			d_color = color;
			changedEvt();
		}
	}
	
	/** Gets the custom FDS record types of this object: MESH */
	@Override public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add(REC_TYPE);
	}
	
	/** Creates a copy of the mesh that is part of no model */
	@Override public Grid clone() {
		Grid clone = (Grid) super.clone();
		// The copy gets its own count array.
		clone.d_ijk = d_ijk.clone();
		return clone;
	}
	
	/** Creates a clone that can be used to restore (imprint) the state of this object */
	@Override public Grid getRestoreObject() {
		return clone();
	}
	
	/** Restores the state of this mesh from the given mesh; visibility is kept */
	@Override public void imprint(IGridObj refObject) {
		Grid ref = (Grid) refObject;
		// Fields are written directly, without their own events. The closing changedEvt reports
		// them all, and visibility is not copied.
		try (var pause = openPause()) {
			setName(ref.getName());
			d_description = ref.d_description;
			d_minPoint = ref.d_minPoint;
			d_maxPoint = ref.d_maxPoint;
			d_ijk = ref.d_ijk.clone();
			d_color = ref.d_color;
			setCustomFDSProps(ref.getCustomFDSProps());
			setTags(ref.getTags());
			changedEvt();
		}
	}
	
	/** Gets the mesh's corner in model length units */
	Point3d getMin() {
		return d_minPoint.getPoint3dValue(Geometry.LU);
	}
	
	/** Gets the mesh's corner in model length units */
	Point3d getMax() {
		return d_maxPoint.getPoint3dValue(Geometry.LU);
	}
}
