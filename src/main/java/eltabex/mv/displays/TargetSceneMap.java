package eltabex.mv.displays;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import thunderheadeng.scene3d.nativebuffered.ModelScene;

/** The scene a display manager puts its displays in for each render pass it draws in. */
public final class TargetSceneMap implements Function<RenderTarget, Optional<ModelScene>> {
	/**
	 * One scene per pass; the constructor fills just one.
	 */
	private final Map<RenderTarget, ModelScene> d_scenes = new EnumMap<>(RenderTarget.class);

	TargetSceneMap(RenderTarget target, ModelScene scene) {
		d_scenes.put(target, scene);
	}

	/** @return the scene of the pass, empty when the manager does not draw in it */
	@Override
	public Optional<ModelScene> apply(RenderTarget target) {
		// A pass with no scene gives an empty Optional, never null.
		return Optional.ofNullable(d_scenes.get(target));
	}
}
