package eltabex.domain.auditing;

import java.io.Serializable;
import java.util.Collection;

/** How a check's result is judged: the model passes when the check found nothing. */
public record ResultsEmptyCondition() implements Serializable {
	/** @return whether the model passes, given what the check found */
	public boolean isMet(Collection<?> found) {
		// An empty list passes. A single item found fails the model.
		return found.isEmpty();
	}
}
