package eltabex.domain.tags;

import java.util.LinkedHashMap;
import java.util.Map;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's tags. */
public class TagRoot extends Composite<Tag> {
	private static final long serialVersionUID = 1L;

	public TagRoot() {
		super(Intl.intl("Tags"));
	}

	/** The tags by name, in order. */
	public Map<String, Tag> getNameToTagMap() {
		Map<String, Tag> tags = new LinkedHashMap<>();
		for (Tag tag : getMembers())
			tags.put(tag.getName(), tag);
		return tags;
	}
}
