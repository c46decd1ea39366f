package eltabex.mv.displays;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.Hierarchy;
import eltabex.domain.IGridObj;
import eltabex.domain.IPyroGeomSrc;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.nativebuffered.GeomDisplay;
import thunderheadeng.scene3d.nativebuffered.IDisplayable;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;

/**
 * Shows the geometry of the model's objects (obstructions, holes, vents, regions, views' objects
 * and the others), all but the meshes, which {@link GridDisplayManager} shows. An object is shown
 * while it is visible, enabled and its kind is not filtered. With the FDS preview on, the objects
 * are drawn as the blocks FDS makes of them, so they are read again when the meshes or the
 * model's conversion options change.
 */
public class GeomDisplayMgr extends APyroDisplayMgr<IPyroGeomSrc, GeomDisplayMgr.CapDisplay> {

	/**
	 * The display of one object: its geometry node, which keeps its identity while the object
	 * changes, so that the labels hanging under it stay there.
	 */
	public static class CapDisplay implements IPyroDisplay {
		private final GeomDisplay d_geom;

		CapDisplay(GeomDisplay geom) {
			d_geom = geom;
		}

		@Override
		public void getDisplayObjs(RenderTarget target, Collection<? super IDisplayable> displays) {
			if (target == RenderTarget.NORMAL)
				displays.add(d_geom);
		}

		@Override
		public AABox getBounds() {
			return d_geom.getBoundingBox();
		}

		void update(boolean visible, boolean selected) {
			d_geom.update();
			d_geom.setVisible(visible);
			d_geom.setSelected(selected);
		}
	}

	public GeomDisplayMgr(PyroMod mod, ModelView mv, ModelScene scene, DisplayFilter df) {
		// Meshes (Grid) are refused here, both in addAll and in the event handling, because
		// another manager shows them.
		super(mod, mv, newSceneMap(scene), df,
			new IPyroDisplayMgr.ObjFilter<>(IPyroGeomSrc.class, obj -> !(obj instanceof Grid)));
	}

	@Override
	public void addAll() {
		// Uses the same filter as the constructor, so the first build and later events agree on
		// which objects get a display.
		addDisplays(Hierarchy.flatten(getMediator().getMembers(), IPyroGeomSrc.class, getObjFilter().filter()));
	}

	@Override
	protected boolean isVisible(IPyroGeomSrc obj) {
		return obj.isVisible() && obj.isEnabled() && !isFiltered(obj);
	}

	@Override
	protected CapDisplay createDisplay(IPyroGeomSrc obj, boolean visible, boolean selected) {
		final CapDisplay disp = new CapDisplay(new GeomDisplay(getMV().getDrawProps(), obj, null, null));
		disp.d_geom.setVisible(visible);
		disp.d_geom.setSelected(selected);
		return disp;
	}

	/** The display is updated in place. */
	@Override
	public void updateDisplay(IPyroGeomSrc obj, CapDisplay disp) {
		// Updating the node in place keeps its identity, so the labels hanging under it stay
		// attached.
		disp.update(isVisible(obj), isSelected(obj));
	}

	@Override
	public void processEvents(Events events, EventResult result) {
		// The base handling runs first, so displays added in this batch are read again with the
		// rest.
		super.processEvents(events, result);
		// With the preview off, the objects are drawn as they are, and changes to meshes or
		// conversion options do not touch them.
		if (getMV().getDrawProps().isFDSPreview() && changesPreview(events)) {
			updateAll();
			result.requestRepaint();
		}
	}

	/** @return whether the meshes (or refinement zones) or the model's conversion options changed */
	private static boolean changesPreview(Events events) {
		// && binds before ||, so an added or removed mesh always counts. A changed mesh counts
		// unless the change was only its selection or visibility; selecting a mesh rereads
		// nothing.
		for (EventChannel<? extends IGridObj> channel : events.getAffectedChannels(IGridObj.class))
			if (channel.hasAddedObjs() || channel.hasRemovedObjs() || channel.hasChangedObjs()
				&& !channel.areChangesExclusiveTo(PyroMod.EVT_SEL, PyroMod.EVT_VISIBILITY_CHANGED))
				return true;
		// Any event on the model itself counts, since the conversion options live there.
		return !events.getAffectedChannels(PyroMod.class).isEmpty();
	}
}
