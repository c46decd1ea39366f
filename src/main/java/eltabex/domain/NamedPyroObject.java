package eltabex.domain;

import java.util.Objects;

import eltabex.PyroMod;

/** A model object with a name that can be disabled and forced to be written. */
public class NamedPyroObject extends APyroObject implements INamed {
	private static final long serialVersionUID = 1L;

	private String d_name;
	private boolean d_enabled = true;
	private boolean d_forceWrite;
	private String d_resultsId;

	protected NamedPyroObject() {
	}

	public NamedPyroObject(String name) {
		d_name = name;
	}

	@Override
	public String getName() {
		return d_name;
	}

	@Override
	public void setName(String name) {
		d_name = name;
		// The event fires even when the name is unchanged.
		changedEvt(PyroMod.EVT_NAME_CHANGED);
	}

	@Override
	public boolean isEnabled() {
		return d_enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		d_enabled = enabled;
		changedEvt(PyroMod.EVT_ENABLED_CHANGED);
	}

	/** True when the object is written to FDS even where it would be left out. */
	public boolean isForceWrite() {
		return d_forceWrite;
	}

	public void setForceWrite(boolean forceWrite) {
		d_forceWrite = forceWrite;
		changedEvt(PyroMod.EVT_FORCEWRITE_CHANGED);
	}

	/** The ID under which the object's results are found. */
	public String getResultsId() {
		return d_resultsId;
	}

	public void setResultsId(String resultsId) {
		// Unlike the other setters, this announces no change.
		d_resultsId = resultsId;
	}

	@Override
	public boolean equals(Object obj) {
		// The exact class must match, so a subclass never equals its parent type. The enabled and
		// force-write flags count too.
		return obj instanceof NamedPyroObject other && other.getClass() == getClass()
			&& Objects.equals(d_name, other.d_name) && d_enabled == other.d_enabled
			&& d_forceWrite == other.d_forceWrite && Objects.equals(d_resultsId, other.d_resultsId);
	}

	@Override
	public int hashCode() {
		// Only the class and name are hashed, a subset of what equals compares. Renaming an object
		// that is a hash key changes its hash.
		return Objects.hash(getClass(), d_name);
	}

	@Override
	public String toString() {
		return d_name;
	}
}
