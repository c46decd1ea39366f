package eltabex.domain;

import java.util.Collection;
import java.util.function.Predicate;

import eltabex.Intl;

/** The mesh manager: the model's category of meshes (Grid) and mesh refinement zones (GridRefinement) */
public class GridList extends Composite<IGridObj> {
	
	/** The serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** Creates the empty category */
	public GridList() {
		// The category's name goes through Intl.intl, like the other names shown to the user in
		// these files.
		super(Intl.intl("Meshes"));
	}
	
	/** Gets a live view of the members of the given type, in order */
	public <T> Collection<T> flatten(Class<T> type) {
		// Both overloads pass getMembers() itself, so the view follows later changes to the
		// members.
		return Hierarchy.flatten(getMembers(), type);
	}
	
	/** Gets a live view of the members of the given type that the filter accepts, in order */
	public <T> Collection<T> flatten(Class<T> type, Predicate<? super T> filter) {
		return Hierarchy.flatten(getMembers(), type, filter);
	}
}
