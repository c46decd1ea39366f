/*
 * Adds a sprinkler link model to a sprayer. Each dependency method calls the sprayer's first and
 * then handles the link. taskReplaceDep takes the link itself and passes every other object on to
 * the sprayer. getRestoreObject builds a copy from the constructor's arguments and imprints this
 * object on it. imprint copies the sprayer state and then the link.
 */
package eltabex.domain.devices.sprayers;

import java.util.Objects;
import java.util.Set;

import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/**
 * A sprinkler: a sprayer set off by its own heated link (FDS DEVC QUANTITY='SPRINKLER LINK
 * TEMPERATURE', with a PROP of both the spray and the link). It needs its link model: when the
 * model goes, it must be replaced by another.
 */
public class Sprinkler extends ASprayer {
	private static final long serialVersionUID = 1L;

	private SprinklerLinkModel d_link;

	public Sprinkler(String name, SprayModel spray, SprinklerLinkModel link, FreePointLoc loc) {
		super(name, spray, loc);
		d_link = link;
	}

	public SprinklerLinkModel getLinkModel() {
		return d_link;
	}

	public void setLinkModel(SprinklerLinkModel link) {
		d_link = link;
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		// Strong, so deleting the link model forces a choice of replacement.
		deps.add(DLink.STRONG, d_link);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		super.removeInvalidReplacements(old, objs);
		if (old instanceof SprinklerLinkModel)
			Util.keepIfNullOrMatchesType(objs, SprinklerLinkModel.class);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		if (old != null && old == d_link) {
			// A sprinkler cannot be left without a link, so null is not a valid replacement here.
			assert replacement != null;
			Tasks.taskReplaceRef(undo, SprinklerLinkModel.class, old, replacement, this::setLinkModel);
		} else
			super.taskReplaceDep(undo, old, replacement);
	}

	@Override
	public IDevice getRestoreObject() {
		// The constructor takes only part of the state; imprinting this object onto the copy
		// brings over the rest.
		return IImprintable.imprintOn(new Sprinkler(getName(), getSprayModel(), d_link, getLocation()), this);
	}

	@Override
	public void imprint(IDevice refObject) {
		// The change events fired by the sprayer's imprint and by setLinkModel are held until
		// resumeUpdates.
		pauseUpdates();
		super.imprint(refObject);
		setLinkModel(((Sprinkler) refObject).d_link);
		resumeUpdates();
	}

	@Override
	public boolean equals(Object obj) {
		// The link is compared by equals, whereas the spray model's particle is compared by
		// identity.
		return super.equals(obj) && Objects.equals(d_link, ((Sprinkler) obj).d_link);
	}
}
