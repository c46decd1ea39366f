package eltabex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.domain.APyroObject;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.GridRefinement;
import eltabex.domain.Hierarchy;
import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.output.Isosurface;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.IFilteredCollection;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.TypeFilter;
import thunderheadeng.util.theUtil;

/** assigned to a PyroMod to hold information about the user selection on screen
 * <br>
 * <strong>Events fired:</strong>
 * <ul>
 * <li> PyroMod.EVT_SEL   - selection state of an object changed
 * </ul>
 */
public class EltaBexSelectionModel extends APyroObject 
		implements IImprintable<EltaBexSelectionModel>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Compared by identity, not equals(), and iterated in insertion order.
	 */
	private Set<Object> d_selectionSet = new LinkedIdentityHashSet();
	
	public EltaBexSelectionModel clone() {
		EltaBexSelectionModel clone =((EltaBexSelectionModel)(super.clone()));
		// The set gets its own copy so later selection changes don't reach the clone.
		clone.d_selectionSet = new LinkedIdentityHashSet(d_selectionSet);
		return clone;
	}
	
	@Override
	public EltaBexSelectionModel getRestoreObject() {
		return clone();
	}
	
	public void imprint(EltaBexSelectionModel refObject) {	
		// A detached restore object has no listeners, so it just takes the reference's set.
		if (getDomain() == null) //we're the undo restore object, not attached:
			d_selectionSet = refObject.d_selectionSet;
		else {
		
			// Computed before the swap; only objects whose selection state changes get an event.
			List<Object> diff =difference(d_selectionSet,refObject.d_selectionSet);
			d_selectionSet  =refObject.d_selectionSet;
			// Events fired here are held until the pause closes, so listeners see one batch.
			try (IDomainObject.EventPause paused = openPause()) {
				for (Object changedObj : diff) {
					fireHierarchySelEvt(changedObj);
				}
			} //end of events pause
		} //end of domain not null section
	}
	
	/* Returns the symmetric difference of two sets
	 * 
	 * @param s1 first set to consider
	 * @param s2 second set to consider
	 * @return A collection containing all elements appearing in only one of the two 
	 * 		   sets
	 */
	private static <T> List<T> difference(Set<T> s1,Set<T> s2) {
		// Example: {a,b} and {b,c} give [a,c]; elements of s1 come first, then those of s2.
		List<T> diff = new ArrayList<>();
		for (T v1 : s1) {
			if (!s2.contains(v1))
				diff.add(v1);
		}
		for (T v2 : s2) {
			if (!s1.contains(v2))
				diff.add(v2);
		}
		return diff;
	}
	
	public void setSelection(Object...objs) {
		setSelection(Arrays.asList(objs));
	}
	
	public void setSelection(Collection<?> objs) {
		// Paused so clear and reselect read as one update.
		pauseUpdates();
		clearSelection();
		selectAll(objs);
		resumeUpdates();
	}
	
	/* fires a sel event on the supplied object and all of its children */
	private <T> void fireHierarchySelEvt(T obj) {
		PyroMod md;
		// Objects that aren't IPyroObject are routed through this model's domain.
		if (obj instanceof IPyroObject) 
			md = (PyroMod)(((IPyroObject)obj).getDomain());
		else
			md = (PyroMod)getDomain();
		// A deleted object has no domain, so it gets no event, and neither do its members.
		if (md != null) { //if the object has been deleted do not fire events
			md.getEvents().changed(obj,new Object[] { PyroMod.EVT_SEL });	
			if (obj instanceof IPyroObject) {
				// Members are notified too, since their isSelected result follows the parent's.
				for (IPyroObject child : ((IPyroObject)obj).getMembers())
					fireHierarchySelEvt(child);
			}
		}
	}
	
	//removes all descendants of the given object from the selection set; a selected
	//parent already implies the selection of its members
	private <T> void deselectChildren(T obj) {
		if (obj instanceof IPyroObject) {
			for (Object oMember : ((IPyroObject)obj).getMembers()) {
				d_selectionSet.remove(oMember);
				deselectChildren(oMember);	//recursively remove all descendants
			}
		}
	}
	
	
	public <T> void select(T obj) {
		pauseUpdates();
		// An object whose ancestor is already selected is not added; it already counts as
		// selected.
		if (!isSelected(obj)) {
			if (d_selectionSet.add(obj)) {
				// Once the parent is in the set, its descendants are taken out so none is listed
				// twice.
				deselectChildren(obj);
				fireHierarchySelEvt(obj);
			}
		}
		resumeUpdates();
	}
	
	public <T> void select(T... objs) {
		selectAll(Arrays.asList(objs));
	}
	
	public <T> void selectAll(Collection<? extends T> objs) {
		pauseUpdates();
		for (T o : objs)
			select(o);
		resumeUpdates();
	}
	
	public <T> void deselect(T obj) {
		pauseUpdates();
		// Only an object that is directly in the set is removed; one selected through an ancestor
		// stays selected.
		if (d_selectionSet.remove(obj)) 
			fireHierarchySelEvt(obj); 
		resumeUpdates();
	}
	
	public <T> void deselect(T... objs) {
		deselectAll(Arrays.asList(objs));	
	}
	
	public <T> void deselectAll(Collection<? extends T> objs) {
		pauseUpdates();
		for (T o : objs)
			deselect(o);
		resumeUpdates();
	}
	
	public void clearSelection() {
		// Copied first, because deselect removes from the set while it is being iterated.
		Collection<Object> objs = new ArrayList<Object>(d_selectionSet);
		deselectAll(objs);
	}
	
	//checks up the hierarchy to see if one of the ancestors of "o" is selected if so
	//this object is considered selected (this is because when you select an object
	//its children become part of the selection set also)
	private boolean isHierarchySelected(Object o) {
		IPyroObject parent = o instanceof IPyroObject ? 
				 ((IPyroObject)o).getParent() : null;
		// This recurses through isSelected, so any selected ancestor at any depth counts.
		return parent != null ? isSelected(parent) : false; 
	}
	
	//checks if the given object is selected or if one of its parents is selected
	public boolean isSelected(Object o) {
		// A null object reads as selected only while nothing is selected.
		if (o == null)
			return isEmpty(); //"this" belongs to no set we say it is selected if
							  //nothing is selected
		return d_selectionSet.contains(o) || isHierarchySelected(o);
	}
	
	/**
	 * This is the live set, not a copy.
	 */
	public Set<?> getSelection() { return d_selectionSet; }
	
	public IFilteredCollection<Object> getSelected(Predicate<Object> filter) {
		return theUtil.filter(d_selectionSet,filter);
	}
	
	public <T> IFilteredCollection<T> getSelected(final Class<T> type) {
		return theUtil.filter(d_selectionSet,type);
	}
	
	public <T> IFilteredCollection<T> getSelected(
			Class<T> commonType,Class<? extends T>...types) {
		Predicate<T> filter = new TypeFilter(types);
		return theUtil.filter(d_selectionSet,commonType,filter);
	}
	
	public <T> IFilteredCollection<T> getSelected(Class<T> type,
			Predicate<T> filter) {
		return theUtil.filter(d_selectionSet,type,filter);
	}
	public <T> Collection<T> flattenSel(Class<T> type) {
		// Expands selected parents into their members, while getSelected sees only the direct
		// entries.
		return Hierarchy.flatten(d_selectionSet,type);
	}
	
	public <T> Collection<T> flattenSel(Class<T> type,Predicate<T> filter) {
		return Hierarchy.flatten(d_selectionSet,type,filter);
	}
	public int getNum(Class type) { return getSelected(type).size(); }
	
	public boolean isEmpty() { return d_selectionSet.isEmpty(); }
	
	public boolean isEmpty(Class<?> clazz) {
		// Counts flattened members, so a selected parent makes a member type non-empty.
		return flattenSel(clazz).isEmpty();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("EltaBexSelectionModel:"+hashCode()+" {\n");
		sb.append("   Object.class         -->> "+ 
				getSelection().size()+"\n");
		sb.append("   GridList.class       -->> "+
				getSelected(GridList.class).size()+"\n");
		sb.append("   Grid.class           -->> "+
				getSelected(Grid.class).size()+"\n");
		sb.append("   GridRefinement.class -->> "+
				getSelected(GridRefinement.class).size()+"\n");
		sb.append("   MaterialManager.class-->> "+
				getSelected(MaterialManager.class).size()+"\n");
		sb.append("   Material.class       -->> "+
				getSelected(Material.class).size()+"\n");
		sb.append("   SurfaceManager.class -->> "+
				getSelected(SurfaceManager.class).size()+"\n");
		sb.append("   ISurface.class       -->> "+
				getSelected(Isosurface.class).size()+"\n");
		sb.append("   ReactionList.class   -->> "+
				getSelected(ReactionList.class).size()+"\n");
		sb.append("   Reaction.class       -->> "+
				getSelected(Reaction.class).size()+"\n");
		sb.append("   GenericGeomSrc.class -->> "+
				getSelected(GenericGeomSrc.class).size()+"\n");
		sb.append("   FDSObject.class      -->> "+
				getSelected(FDSObject.class).size()+"\n");
		sb.append("}\n");
		return sb.toString();
	}

	@Override
	public boolean isEquiv(Object obj) {
		// With assertions off this returns false.
		assert false: "isEquiv shouldn't be called on EltaBexSelectionModel";
		return false;
	}
}
