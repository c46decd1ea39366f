package eltabex.domain.tags;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.Composite;

import thunderheadeng.util.LinkedIdentityHashSet;

/** The model's tags. */
public class TagRoot extends Composite<Tag> {
	private static final long serialVersionUID = 1L;

	public TagRoot() {
		super(Intl.intl("Tags"));
	}

	/** The model's tags of the given names; names no tag has are passed over. */
	public Set<Tag> getTagsForTagStrings(Set<String> names) {
		// Identity set in member order: two equal tags stay separate, and the result follows the
		// order of the members.
		Set<Tag> tags = new LinkedIdentityHashSet<>();
		for (Tag tag : getMembers())
			if (names.contains(tag.getName()))
				tags.add(tag);
		return tags;
	}

	/** The tags by name, in order. */
	public Map<String, Tag> getNameToTagMap() {
		// When two tags share a name, the later member replaces the earlier one.
		Map<String, Tag> tags = new LinkedHashMap<>();
		for (Tag tag : getMembers())
			tags.put(tag.getName(), tag);
		return tags;
	}
}
