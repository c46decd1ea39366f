/*
 * Holds the referencing object and its link strength; DepSnapshot files it under the object
 * referenced.
 */
package eltabex.domain.dependencies;

/** One object's reference to another. */
public class Dependency {
	public final IDirectDependent source;
	public final DLink link;

	public Dependency(IDirectDependent source, DLink link) {
		this.source = source;
		this.link = link;
	}
}
