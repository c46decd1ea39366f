package eltabex.domain.view;

import java.util.HashMap;

import eltabex.domain.NamedPyroObject;

import thunderheadeng.util.IPropertySet;

/** A saved view of the model: its camera and other view settings, by property. */
public class View extends NamedPyroObject implements IPropertySet {
	private static final long serialVersionUID = 1L;

	/** The tools of the 3D view. */
	public enum NavTool {
		SELECT
	}

	/** The camera of the view. */
	public static final IPropertySet.Prop<Object> PROP_CAMERA = new IPropertySet.Prop<>("camera");

	/**
	 * Not final, so clone can give the copy its own map.
	 */
	private HashMap<IPropertySet.Prop<?>, Object> d_props = new HashMap<>();

	public View(String name) {
		super(name);
	}

	/** The property's value, null when it is not defined. */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(IPropertySet.Prop<T> prop) {
		return (T) d_props.get(prop);
	}

	@Override
	public <T> void set(IPropertySet.Prop<T> prop, T value) {
		// A null value still defines the property: isDefined tells it apart from an absent one,
		// while get returns null for both.
		d_props.put(prop, value);
		changedEvt();
	}

	@Override
	public void remove(IPropertySet.Prop<?> prop) {
		d_props.remove(prop);
		changedEvt();
	}

	@Override
	public boolean isDefined(IPropertySet.Prop<?> prop) {
		return d_props.containsKey(prop);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View clone() {
		View clone = (View) super.clone();
		// Shallow copy: the clone has its own entries but shares the values.
		clone.d_props = (HashMap<IPropertySet.Prop<?>, Object>) d_props.clone();
		return clone;
	}
}
