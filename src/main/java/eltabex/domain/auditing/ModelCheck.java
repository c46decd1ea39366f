package eltabex.domain.auditing;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import eltabex.PyroMod;
import eltabex.domain.IImprintable;
import eltabex.domain.tags.ATaggedObject;
import eltabex.util.Util;

/**
 * A rule the model is checked against: what to look for in it (its check description) and how
 * what was found is judged (its condition). The model keeps its checks in its
 * {@link ModelCheckManager}; checks are also kept in library files.
 */
public class ModelCheck extends ATaggedObject implements IImprintable<ModelCheck> {
	private static final long serialVersionUID = 1L;

	/** What a check looks for in a model. Descriptions are values: a check is given a new one to change it. */
	public interface ICheckDesc extends Serializable {
		/** @return what the model holds that the description matches, in the model's order */
		List<?> find(PyroMod mod);
	}

	/** What a check found in a model, and whether the model passes the check. */
	public record Result(List<?> found, boolean passed) {
	}

	private String d_description;
	private ResultsEmptyCondition d_condition;
	private ICheckDesc d_checkDesc;

	public ModelCheck(String name, String description, ResultsEmptyCondition condition, ICheckDesc checkDesc) {
		super(name);
		d_description = description;
		d_condition = condition;
		d_checkDesc = checkDesc;
	}

	public String getDescription() {
		return d_description;
	}

	public void setDescription(String description) {
		d_description = description;
		changedEvt();
	}

	public ICheckDesc getCheckDesc() {
		return d_checkDesc;
	}

	public void setCheckDesc(ICheckDesc checkDesc) {
		d_checkDesc = checkDesc;
		changedEvt();
	}

	/** Looks for what the check describes in the model and judges what it found. */
	public Result run(PyroMod mod) {
		// The check description is run once. The same list is judged and returned, so the result
		// shows exactly what was judged.
		List<?> found = d_checkDesc.find(mod);
		return new Result(found, d_condition.isMet(found));
	}

	@Override
	public ModelCheck clone() {
		// The copy is shallow: it shares the description, condition and check description. This
		// holds as long as they are replaced and never changed in place.
		return (ModelCheck) super.clone();
	}

	@Override
	public ModelCheck getRestoreObject() {
		// A copy of the check now, whose content imprint can later put back.
		return clone();
	}

	/** Takes the check's content (all but its name) from the other check. */
	@Override
	public void imprint(ModelCheck ref) {
		d_description = ref.d_description;
		d_condition = ref.d_condition;
		d_checkDesc = ref.d_checkDesc;
		setTags(ref.getTags());
	}

	@Override
	public boolean equals(Object obj) {
		// Tags are compared as sets of the same objects, not of equal ones. The name is compared
		// by the base class.
		return super.equals(obj) && obj instanceof ModelCheck other
			&& Objects.equals(d_description, other.d_description) && Objects.equals(d_condition, other.d_condition)
			&& Objects.equals(d_checkDesc, other.d_checkDesc) && Util.identitySetsEqual(getTags(), other.getTags());
	}

	@Override
	public int hashCode() {
		// Using the base hash only stays consistent with equals, which always requires the base
		// class to find the two equal.
		return super.hashCode();
	}
}
