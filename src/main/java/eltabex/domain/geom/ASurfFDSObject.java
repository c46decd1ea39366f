/*
 * Adds surfaces and a texture origin to an FDS object. Each dependency method runs the base class
 * first, which covers the control input pin, and then the shared ISurfObj helpers, which cover the
 * surfaces. The texture origin is copied on imprint.
 */
package eltabex.domain.geom;

import java.util.Objects;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepList;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * Base of the FDS objects whose faces have surfaces (obstructions, vents): they keep the origin of
 * the surfaces' textures, and cannot do without their surfaces. Subclasses keep the surfaces.
 */
public abstract class ASurfFDSObject extends AFDSObject implements ISurfObj {
	private static final long serialVersionUID = 1L;

	private TexOrigin d_texOrigin = TexOrigin.DEF_WORLD;

	protected ASurfFDSObject(String name) {
		super(name);
	}

	@Override
	public TexOrigin getTextureOrigin() {
		return d_texOrigin;
	}

	@Override
	public void setTextureOrigin(TexOrigin origin) {
		// Setting the same origin again fires no change event; Objects.equals also copes with
		// null.
		if (Objects.equals(origin, d_texOrigin))
			return;
		d_texOrigin = origin;
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		ISurfObj.addSurfsToDepSnapshot(this, deps);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		// When a surface is replaced, only the surfaces this object's filter accepts, and null,
		// stay as choices.
		ISurfObj.removeInvalidSurfReplacements(this, old, objs);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		super.taskReplaceDep(undo, old, replacement);
		// A null replacement gives the affected faces the model's default surface.
		ISurfObj.taskReplaceSurfDep(undo, this, old, replacement);
	}

	@Override
	public void imprint(IModelObj obj) {
		pauseUpdates();
		super.imprint(obj);
		if (obj instanceof ASurfFDSObject ref)
			d_texOrigin = ref.d_texOrigin;
		resumeUpdates();
	}
}
