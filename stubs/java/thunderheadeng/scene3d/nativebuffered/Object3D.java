package thunderheadeng.scene3d.nativebuffered;

import thunderheadeng.geometry.AABox;

/**
 * Stand-in of the renderer's scene node (the 3D renderer is not rebuilt): a display object that
 * may hang under another, and that is shown or hidden, selected or not. Nothing is drawn.
 */
public abstract class Object3D implements IDisplayable {
	private final Object3D d_parent;
	private boolean d_visible = true;
	private boolean d_selected;

	/** @param parent the node this one hangs under; null for none */
	protected Object3D(Object3D parent) {
		d_parent = parent;
	}

	/** @return the node this one hangs under, null for none */
	public Object3D getParent() {
		return d_parent;
	}

	/** @return the box around what this node shows */
	public abstract AABox getBoundingBox();

	public boolean isVisible() {
		return d_visible;
	}

	public void setVisible(boolean visible) {
		d_visible = visible;
	}

	public boolean isSelected() {
		return d_selected;
	}

	public void setSelected(boolean selected) {
		d_selected = selected;
	}
}
