package eltabex.domain;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

/** A grid refinement */
public class GridRefinement extends NamedPyroObject implements IGridObj, IPyroGeomSrc,
	ICustomFDSPropsContainer, ITaggable, IDirectDependent, IEventObserver {
	
	/** The serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** The spatial bounds */
	private UnitPoint3D d_minPoint = new UnitPoint3D(0., 0., 0., Geometry.LU),
		d_maxPoint = new UnitPoint3D(0., 0., 0., Geometry.LU);
	
	/** The amount to refine this block */
	private RefinementAmount d_refinementAmount = RefinementAmount.X2;
	
	/** Whether this grid should be visible */
	private boolean d_visible = true;
	
	/** The color for this mesh */
	private Color d_color = null;
	
	/** The custom text description */
	private String d_description = "";
	
	/** The tags applied to this object */
	private Set<Tag> d_tags = Collections.emptySet();
	
	/** Custom FDS properties */
	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;
	
	/** The default color for grid refinements */
	public static final Color DEF_COLOR = new Color(0.7f, 0.2f, 0.9f, 0.2f);
	
	/** Creates a grid refinement with the given name and initial parameters */
	public GridRefinement(String name, AABoxGeom geom) {
		super(name);
		// Only an axis-aligned box sets the bounds; any other geometry leaves both points at the
		// origin.
		setGeom(geom);
	}
	
	/** Creates a grid refinement with the given name and initial parameters */
	public GridRefinement(String name, UnitPoint3D minPt, UnitPoint3D maxPt,
		RefinementAmount refinementAmount) {
		super(name);
		d_minPoint = minPt;
		d_maxPoint = maxPt;
		d_refinementAmount = refinementAmount;
	}
	
	/** Gets the set of tags applied to this object */
	@Override public Set<Tag> getTags() {
		return d_tags;
	}
	
	/** Sets the set of tags applied to this object */
	@Override public void setTags(Set<Tag> tags) {
		// Replacing the set only when it differs keeps changedEvt from firing when the same tags
		// are assigned again.
		if (!d_tags.equals(tags)) {
			d_tags = tags;
			changedEvt();
		}
	}
	
	/** Takes a snapshot of the object's dependencies (which must then be complete) */
	@Override public void takeDepSnapshot(DepList deps) {
		ITaggable.addTagsToDepSnapshot(this, deps);
	}
	
	/** Removes tag replacement dependencies that are invalid */
	@Override public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		ITaggable.removeInvalidTagReplacements(old, objs);
	}
	
	/** Replaces dependencies on the given old object with dependencies on the given new object */
	@Override public void taskReplaceDep(UndoFramework.UndoSession undo, IPyroObject old,
		IPyroObject replacement) {
		ITaggable.taskReplaceTagDep(undo, old, replacement, this);
	}
	
	/** Called immediately before this object is added to the given domain as a direct member */
	@Override protected void addToDomain(PyroMod domain, IPyroObject parent) {
		super.addToDomain(domain, parent);
		// Observes every Grid and every other GridRefinement in the domain, so a change to any
		// mesh can be passed on through update.
		domain.getEvents().addObserverInDomain(this, Grid.class, true, true, new Object[] {
			Events.EVT_GENERAL
		});
		domain.getEvents().addObserverInDomain(this, GridRefinement.class, true, true, new Object[] {
			Events.EVT_GENERAL
		});
	}
	
	/** Called immediately before this object is removed from the given domain */
	@Override protected void removeFromDomain(PyroMod domain) {
		// Removes every observer registered for this object, so the Grid and GridRefinement
		// observers go together.
		domain.getEvents().removeObserverInDomain(this);
		super.removeFromDomain(domain);
	}
	
	/** Called to notify that an event has occurred */
	@Override public void update(Events events) {
		IEventRecord<Grid> gridEvents = events.getEvents(Grid.class);
		// Selection, visibility and name-only changes are ignored; anything else that adds,
		// removes or reshapes a grid is re-raised as a name change on this object.
		if (gridEvents.hasAddedObjs() || gridEvents.hasRemovedObjs()
			|| gridEvents.hasChangedObjs()
				&& !gridEvents.areChangesExclusiveTo(PyroMod.EVT_SEL,
					PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_NAME_CHANGED))
			changedEvt(PyroMod.EVT_NAME_CHANGED);
		// A change to any refinement, this one included, is treated like a grid change and
		// re-raised as a name change.
		IEventRecord<GridRefinement> refinementEvents = events.getEvents(GridRefinement.class);
		if (refinementEvents.hasAddedObjs() || refinementEvents.hasRemovedObjs()
			|| refinementEvents.hasChangedObjs()
				&& !refinementEvents.areChangesExclusiveTo(PyroMod.EVT_SEL,
					PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_NAME_CHANGED))
			changedEvt(PyroMod.EVT_NAME_CHANGED);
	}
	
	/** Gets the geometry for the block (in local coordinates) */
	@Override public IGeomNode getGeom() {
		// Builds a fresh box node on every call from the stored bounds, so changing the returned
		// node never moves this refinement.
		return GeomNodeUtil
			.newNode(new AABoxGeom(d_minPoint.getPoint3dValue(Geometry.LU),
				d_maxPoint.getPoint3dValue(Geometry.LU)));
	}
	
	/** Sets the new geometry for the block (in local coordinates) */
	@Override public void setGeom(IGeomNode geom) {
		// The node is flattened first so that the box reaches setGeom(IGeom) as one local
		// geometry.
		setGeom(geom.flatten().getLocalGeom());
	}
	
	/** Sets the new geometry for the block (in local coordinates) */
	public void setGeom(IGeom geom) {
		// Non-box geometry is silently ignored and the current bounds are kept.
		if (geom instanceof AABoxGeom) {
			AABoxGeom aABGeom = (AABoxGeom) geom;
			setGeom(aABGeom.min, aABGeom.max);
		}
	}
	
	/** Sets the new geometry for the block (in local coordinates) */
	private void setGeom(Point3d minPoint, Point3d maxPoint) {
		UnitPoint3D minPointUnit = new UnitPoint3D(minPoint, Geometry.LU);
		UnitPoint3D maxPointUnit = new UnitPoint3D(maxPoint, Geometry.LU);
		// Bounds are compared in LU units, and changedEvt fires only when at least one corner
		// differs.
		if (!d_minPoint.equals(minPointUnit) || !d_maxPoint.equals(maxPointUnit)) {
			d_minPoint = minPointUnit;
			d_maxPoint = maxPointUnit;
			changedEvt();
		}
	}
	
	/** Gets geometry to display for this object (in local coords) */
	@Override public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		// A null color falls back to DEF_COLOR.
		return new DisplayGeom(getGeom(), new IPrimProps.Face(
			d_color != null ? d_color : DEF_COLOR, null, 2));
	}
	
	/** Gets whether this grid is visible */
	@Override public boolean isVisible() {
		return d_visible;
	}
	
	/** Sets whether this object is visible or not */
	@Override public void setVisible(boolean visible) {
		if (d_visible != visible) {
			d_visible = visible;
			// Raises a visibility-only event, which update and the results cache both skip, so
			// hiding a refinement never triggers recomputation.
			changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
		}
	}
	
	/** Gets the minimum bounding point */
	@Override public UnitPoint3D getMinPoint() {
		return d_minPoint;
	}
	
	/** Gets the maximum bounding point */
	@Override public UnitPoint3D getMaxPoint() {
		return d_maxPoint;
	}
	
	/** Gets the amount to refine */
	public RefinementAmount getRefinementAmount() {
		return d_refinementAmount;
	}
	
	/** Sets the amount to refine */
	public void setRefinementAmount(RefinementAmount refinementAmount) {
		if (d_refinementAmount != refinementAmount) {
			d_refinementAmount = refinementAmount;
			changedEvt();
		}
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
	
	/** Gets the color for this grid */
	@Override public Color getColor() {
		return d_color;
	}
	
	/** Sets the color for this grid */
	@Override public void setColor(Color color) {
		// Only the RGB of the given color is kept; alpha is always forced to DEF_COLOR's alpha, so
		// every custom color has the default translucency.
		Color newColor = color != null
			? new Color(color.getRed(), color.getGreen(), color.getBlue(), DEF_COLOR.getAlpha())
			: null;
		if (!Objects.equals(d_color, newColor)) {
			d_color = newColor;
			changedEvt();
		}
	}
	
	/** Gets the custom FDS record types supported by this object */
	@Override public void getCustomFDSTypes(Collection<String> recTypes) {
		// MESH is the only custom record type offered, and recType is ignored by the get and set
		// methods below.
		recTypes.add("MESH");
	}
	
	/** Sets custom FDS record properties for this object */
	@Override public void setCustomFDSProps(String recType, CustomFDSProps props) {
		// A single props object is shared by all record types.
		if (!d_customProps.equals(props)) {
			d_customProps = props;
			changedEvt();
		}
	}
	
	/** Gets custom FDS record parameters for the object */
	@Override public CustomFDSProps getCustomFDSProps(String recType) {
		return d_customProps;
	}
	
	/** Creates a copy of the object */
	@SuppressWarnings("boxing")
	@Override public Object clone() {
		// super.clone makes a shallow copy; imprint then copies the fields again and fires
		// changedEvt on the clone.
		GridRefinement clone = (GridRefinement) super.clone();
		clone.imprint(this);
		return clone;
	}
	
	/** Creates a clone that can be used to restore (imprint) the state of this object */
	@Override public GridRefinement getRestoreObject() {
		return (GridRefinement) clone();
	}
	
	/** Restores the state (imprints it) on this object with the state of the given restore info */
	@Override public void imprint(IGridObj refObject) {
		if (refObject instanceof GridRefinement) {
			GridRefinement refRefinement = (GridRefinement) refObject;
			// Updates stay paused while several fields are assigned, so listeners see a single
			// change rather than one per field.
			pauseUpdates(false);
			d_description = refRefinement.d_description;
			// Name is set through setName, which may raise its own event; the other fields are
			// assigned directly.
			setName(refRefinement.getName());
			d_minPoint = refRefinement.d_minPoint;
			d_maxPoint = refRefinement.d_maxPoint;
			d_refinementAmount = refRefinement.d_refinementAmount;
			d_color = refRefinement.d_color;
			d_customProps = refRefinement.d_customProps;
			// Visibility is not copied, so restoring state keeps the current shown or hidden
			// setting.
			d_tags = refRefinement.d_tags;
			resumeUpdates();
			changedEvt();
		} else
			assert false;
	}
	
	/** Gets a string representation of the object */
	@Override public String toString() {
		return getName();
	}
	
	/** An enumeration of refinement amount */
	public enum RefinementAmount {
		/** 2x refinement */
		X2(Intl.intl("2x"), "", 2),
		/** 4x refinement */
		X4(Intl.intl("4x"), "", 4);
		
		/** The name */
		private String d_name;
		
		/** The description */
		private String d_desc;
		
		/** The cell multiplier */
		private int d_cellMult;
		
		/** Constructs the enum value */
		private RefinementAmount(String name, String desc, int multiplier) {
			d_name = name;
			d_desc = desc;
			d_cellMult = multiplier;
		}
		
		/** Gets the name of the refinement amount */
		public String getName() {
			return d_name;
		}
		
		/** Gets the description of the refinement amount */
		public String getDesc() {
			return d_desc;
		}
		
		/** Gets the multiplier to apply to the mesh cell counts */
		public int getCellMultiplier() {
			return d_cellMult;
		}
		
		/** The name shown to the user */
		@Override public String toString() {
			return d_name;
		}
	}
}
