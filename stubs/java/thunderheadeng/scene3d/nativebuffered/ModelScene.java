package thunderheadeng.scene3d.nativebuffered;

import java.util.Collections;
import java.util.Set;

import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Stand-in of the renderer's scene (the 3D renderer is not rebuilt): the drawables the display
 * managers add and remove, in the order added, each once, and the camera. Nothing is drawn.
 */
public class ModelScene {
	private final Set<IRenderable> d_objs = new LinkedIdentityHashSet<>();
	private final Camera d_camera = new Camera();

	/** Adds drawables; one already in the scene stays where it is. */
	public void addRenderableObjects(IRenderable... objs) {
		Collections.addAll(d_objs, objs);
	}

	/** Removes drawables; one not in the scene is ignored. */
	public void removeRenderableObjects(IRenderable... objs) {
		for (IRenderable obj : objs)
			d_objs.remove(obj);
	}

	/** @return the drawables of the scene, in the order added */
	public Set<IRenderable> getRenderableObjects() {
		return Collections.unmodifiableSet(d_objs);
	}

	public Camera getCamera() {
		return d_camera;
	}
}
