package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.view.SectionBox;
import eltabex.domain.view.View;
import eltabex.domain.view.ViewList;
import eltabex.domain.tasks.InsertTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetActiveViewTask;
import eltabex.domain.tasks.ViewPropTask;
import eltabex.util.GeomUtil;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiAction;
import thunderheadeng.scene3d.nativebuffered.CameraRecord;
import thunderheadeng.util.Events;
import thunderheadeng.util.IPropertySet;

/**
 * The actions of the model's views. A view keeps a camera (its viewpoint) and a section box, a box
 * outside which the model is not drawn. The context-menu versions of the actions work on the
 * selected view and the selected objects, the others on the active view and the whole model.
 */
public class ViewActions {
	/** The section box of a view: undefined when it has none. */
	public static final IPropertySet.Prop<SectionBox> PROP_SECTION_BOX = new IPropertySet.Prop<>("sectionBox");

	private ViewActions() {
	}

	/** Base of the view actions: enabled by a test of the model, worked out again when asked. */
	private abstract static class AViewAction extends guiAction {
		private static final long serialVersionUID = 1L;

		/** Whether this is the context-menu version. */
		protected final boolean d_context;

		protected AViewAction(String name, boolean context) {
			super(name);
			d_context = context;
		}

		/** Works out again whether the action can be carried out. */
		public void updateEnabled(PyroMod mod, Events events, boolean force) {
			// The events and force arguments are not used: the state is worked out from the model
			// again on every call.
			setEnabled(canRun(mod));
		}

		protected abstract boolean canRun(PyroMod mod);

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mod = EltaBex.getApp().getMediator();
			// run gets the undo session that exec passes in. The tasks it adds belong to that
			// session.
			ComponentSensitiveAction.exec(mod, getName(), undo -> run(undo, mod));
		}

		protected abstract void run(UndoSession undo, PyroMod mod);

		/** @return the one selected view in the context menu, otherwise (or with none) the active view */
		protected View getView(PyroMod mod) {
			Collection<View> views = mod.getSelectionModel().getSelected(View.class);
			// The selected view counts only in the context menu and only when exactly one is
			// selected; other selected objects do not matter here. Otherwise the active view is
			// used.
			return d_context && views.size() == 1 ? views.iterator().next() : mod.getViews().getActiveView();
		}

		/** Sets a property of the view, undoably. */
		protected static <T> void setProp(UndoSession undo, View view, IPropertySet.Prop<T> prop, T value) {
			ViewPropTask.set(undo, List.of(view), prop, (v, i) -> value);
		}
	}

	/** @return the one selected view, null unless exactly one view and nothing else is selected */
	private static View getSelectedView(PyroMod mod) {
		Collection<View> views = mod.getSelectionModel().getSelected(View.class);
		// A view selected together with anything else gives null, so the context actions that need
		// one view stay disabled.
		return views.size() == 1 && mod.getSelectionModel().getSelection().size() == 1 ? views.iterator().next() : null;
	}

	/** Adds the view after the given one (at the end: null), makes it active and selects it. */
	private static void taskAddView(UndoSession undo, PyroMod mod, View view, View after) {
		ViewList views = mod.getViews();
		// The search runs on a copy, so it sees the list as it was before the insert.
		List<View> members = List.copyOf(views.getMembers());
		int ix = 0;
		// ix stops at after. When after is null or is not a member, it runs on to the end.
		while (ix < members.size() && members.get(ix) != after)
			ix++;
		// For example, with 3 views and after at index 1, the new view goes in at 2. With after
		// not found, ix is 3 and min(4, 3) puts it at 3, the end. With no views it goes in at 0.
		InsertTask.insert(undo, views, Math.min(ix + 1, members.size()), List.of(view));
		// The view is inserted first, so it is already a member of the list when it is made active
		// and selected.
		SetActiveViewTask.setActiveView(undo, mod, view);
		SelectTask.select(undo, mod, view);
	}

	/** @return the camera of the 3D view */
	private static CameraRecord getCamera() {
		return EltaBex.getApp().get3DView().getCamera();
	}

	/** Adds a view with the camera the 3D view has now and makes it the active view. */
	public static class AddViewAction extends AViewAction {
		private static final long serialVersionUID = 1L;

		public AddViewAction(boolean context) {
			super(Intl.intl("New View"), context);
			putValue(SHORT_DESCRIPTION, Intl.intl("Adds a view with the current camera"));
		}

		/** The context version is offered on the views. */
		@Override
		protected boolean canRun(PyroMod mod) {
			// The main-menu version is always enabled.
			return !d_context || mod.getSelectionModel().getSelection().stream()
				.anyMatch(obj -> obj instanceof View || obj instanceof ViewList);
		}

		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			View view = new View(mod.getNames(View.class).generateName());
			view.set(View.PROP_CAMERA, getCamera());
			taskAddView(undo, mod, view, null);
		}
	}

	/** Makes the selected view the one shown. */
	public static class SetActiveViewAction extends AViewAction {
		private static final long serialVersionUID = 1L;

		public SetActiveViewAction() {
			super(Intl.intl("Activate View"), true);
		}

		@Override
		protected boolean canRun(PyroMod mod) {
			View view = getSelectedView(mod);
			return view != null && view != mod.getViews().getActiveView();
		}

		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			View view = getSelectedView(mod);
			SetActiveViewTask.setActiveView(undo, mod, view);
			// Making the view active is undoable; moving the camera goes through no task. A view
			// without a CameraRecord leaves the camera where it is.
			if (view.get(View.PROP_CAMERA) instanceof CameraRecord camera)
				EltaBex.getApp().get3DView().setCamera(camera);
		}
	}

	/** Adds a copy of the selected view after it, and makes it active. */
	public static class DuplicateView extends AViewAction {
		private static final long serialVersionUID = 1L;

		public DuplicateView() {
			super(Intl.intl("Duplicate View"), true);
		}

		@Override
		protected boolean canRun(PyroMod mod) {
			return getSelectedView(mod) != null;
		}

		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			View view = getSelectedView(mod);
			View copy = view.clone();
			// get(0) is the one name made for the one view, and it is used for the copy.
			copy.setName(mod.getNames().generateValidNames(List.of(view), true).get(0));
			// The copy goes right after the view it was made from.
			taskAddView(undo, mod, copy, view);
		}
	}

	/** Sets the section box of the view to the bounds of the selected objects, or of the whole model. */
	public static class AddSectionBox extends AViewAction {
		private static final long serialVersionUID = 1L;

		public AddSectionBox(boolean context) {
			super(Intl.intl("Add Section Box"), context);
		}

		@Override
		protected boolean canRun(PyroMod mod) {
			// The main-menu version is always enabled and boxes the whole model.
			return !d_context || !mod.getSelectionModel().flattenSel(IPyroGeomSrc.class).isEmpty();
		}

		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			// The context flag picks both the view (selected or active) and the objects (selected
			// or all).
			setProp(undo, getView(mod), PROP_SECTION_BOX, newSectionBox(mod, d_context));
		}
	}

	/** @return a section box around the selected objects (selected), or around all of the model's */
	private static SectionBox newSectionBox(PyroMod mod, boolean selected) {
		Collection<? extends IPyroGeomSrc> objs = selected ? mod.getSelectionModel().flattenSel(IPyroGeomSrc.class)
			: mod.getAllGeom();
		AABox bounds = GeomUtil.getBounds(objs);
		// Bounds that are not valid, as with no geometry, give a unit box from (0,0,0) to (1,1,1).
		// The view always gets a box.
		return new SectionBox(bounds.isValid() ? new AABoxGeom(bounds.getMin(), bounds.getMax())
			: new AABoxGeom(new Point3d(), new Point3d(1, 1, 1)));
	}

	/** Takes the section box off the view. */
	public static class ResetSectionBox extends AViewAction {
		private static final long serialVersionUID = 1L;

		public ResetSectionBox(boolean context) {
			super(Intl.intl("Reset Section Box"), context);
		}

		@Override
		protected boolean canRun(PyroMod mod) {
			// In the context menu this is the one selected view; otherwise, or with none, the
			// active view.
			return getView(mod).isDefined(PROP_SECTION_BOX);
		}

		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			ViewPropTask.remove(undo, List.of(getView(mod)), PROP_SECTION_BOX);
		}
	}

	/** Adds a view with the current camera and a section box around the selected objects. */
	public static class CreationSection extends AViewAction {
		private static final long serialVersionUID = 1L;

		public CreationSection() {
			super(Intl.intl("Create Section View"), true);
		}

		@Override
		protected boolean canRun(PyroMod mod) {
			return !mod.getSelectionModel().flattenSel(IPyroGeomSrc.class).isEmpty();
		}

		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			View view = new View(mod.getNames(View.class).generateName());
			view.set(View.PROP_CAMERA, getCamera());
			view.set(PROP_SECTION_BOX, newSectionBox(mod, true));
			taskAddView(undo, mod, view, null);
		}
	}

	/** Keeps the camera the 3D view has now as the view's viewpoint. */
	public static class SaveViewpoint extends AViewAction {
		private static final long serialVersionUID = 1L;

		public SaveViewpoint(boolean context) {
			super(Intl.intl("Save Viewpoint"), context);
		}

		@Override
		protected boolean canRun(PyroMod mod) {
			return !d_context || getSelectedView(mod) != null;
		}

		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			setProp(undo, getView(mod), View.PROP_CAMERA, getCamera());
		}
	}

	/** Points the 3D view's camera as the view's viewpoint has it. */
	public static class ShowViewpoint extends AViewAction {
		private static final long serialVersionUID = 1L;

		public ShowViewpoint(boolean context) {
			super(Intl.intl("Show Viewpoint"), context);
		}

		@Override
		protected boolean canRun(PyroMod mod) {
			// Enabled only when the view has a camera. In the context menu there must also be
			// exactly one view and nothing else selected.
			return (!d_context || getSelectedView(mod) != null) && getView(mod).get(View.PROP_CAMERA) != null;
		}

		/** Moves the camera only: no change of the model, nothing to undo. */
		@Override
		protected void run(UndoSession undo, PyroMod mod) {
			// Only a CameraRecord is applied. Any other value leaves the camera unchanged.
			if (getView(mod).get(View.PROP_CAMERA) instanceof CameraRecord camera)
				EltaBex.getApp().get3DView().setCamera(camera);
		}
	}
}
