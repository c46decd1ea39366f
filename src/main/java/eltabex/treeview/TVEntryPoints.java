/*
 * Decides how the model tree edits, shows and pastes objects. ep gives every model object the one
 * shared CompositeEntryPoint and anything else null; that entry point does each structural edit by
 * treating the parent as a Composite. For a paste it finds the object's category, from its place
 * in this model or, for an object from elsewhere, from the first entry of s_categories whose type
 * it is of. It then looks in that category for an object of the same class and name, and adds the
 * paste, renames it, or lets it take over that object and its references.
 */
package eltabex.treeview;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.Floor;
import eltabex.domain.Hierarchy;
import eltabex.domain.IGridObj;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.hvac.IHvacObject;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.VolumeSlice;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.signals.AInPin;
import eltabex.domain.tags.Tag;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.AutoRenameTask;
import eltabex.domain.tasks.Tasks;
import eltabex.domain.view.View;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.Zone;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;

/** Finds the tree entry point of an object. */
public class TVEntryPoints {
	/**
	 * A category of the model: the objects of the type go under its root. In a library category
	 * (surfaces, materials, ...) an object's name says what it is, so a pasted object that has the
	 * name of an existing one replaces it or gives way to it; elsewhere it is added under a new name.
	 */
	private record Category(Class<?> type, Function<PyroMod, IPyroObject> root, boolean library) {
	}

	/** The categories, the first whose type an object is of holding it. */
	private static final List<Category> s_categories = List.of(
		new Category(IModelObj.class, PyroMod::getObstructions, false),
		new Category(ModelComposite.class, PyroMod::getObstructions, false),
		new Category(IHvacObject.class, PyroMod::getHvacList, false),
		new Category(IGridObj.class, PyroMod::getGridManager, false),
		new Category(Floor.class, PyroMod::getFloorManager, false),
		new Category(IDevice.class, PyroMod::getDevices, false),
		new Category(ControlBridge.class, PyroMod::getControls, false),
		new Category(View.class, PyroMod::getViews, false),
		new Category(PlanarSlice.class, PyroMod::getSliceList, false),
		new Category(VolumeSlice.class, PyroMod::getSlice3dList, false),
		new Category(Isosurface.class, PyroMod::getIsosurfaces, false),
		new Category(Zone.class, PyroMod::getZoneMgr, false),
		new Category(Leak.class, PyroMod::getZoneMgr, false),
		new Category(ModelCheck.class, PyroMod::getModelCheckMgr, false),
		new Category(Surface.class, PyroMod::getSurfaceMgr, true),
		new Category(eltabex.domain.boundcond.mat.Material.class, PyroMod::getMaterialMgr, true),
		new Category(eltabex.domain.appearance.Material.class, PyroMod::getAppearances, true),
		new Category(Reaction.class, PyroMod::getReactions, true),
		new Category(ExSpec.class, PyroMod::getExSpecList, true),
		new Category(Particle.class, PyroMod::getPartList, true),
		new Category(Tag.class, PyroMod::getTags, true),
		new Category(SprayModel.class, PyroMod::getSprayModels, true),
		new Category(SprinklerLinkModel.class, PyroMod::getSprinklerLinkModels, true),
		new Category(HeatLinkModel.class, PyroMod::getHeatLinkModels, true),
		new Category(SmokeLinkModel.class, PyroMod::getSmokeLinkModels, true));

	/** The entry point of groups and of the objects in them. */
	private static class CompositeEntryPoint implements TVEntryPoint<IPyroObject> {
		/**
		 * Each structural edit takes the parent to be a group; any other parent makes the cast
		 * throw ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		private static Composite<IPyroObject> group(IPyroObject parent) {
			return (Composite<IPyroObject>) parent;
		}

		@Override
		public boolean add(IPyroObject parent, IPyroObject obj) {
			return group(parent).add(obj);
		}

		@Override
		public boolean addAll(IPyroObject parent, Collection<? extends IPyroObject> objs) {
			return group(parent).addAll(objs);
		}

		@Override
		public boolean remove(IPyroObject parent, IPyroObject obj) {
			return group(parent).remove(obj);
		}

		@Override
		public void reorder(IPyroObject parent, Collection<? extends IPyroObject> newOrder) {
			group(parent).reorder(newOrder);
		}

		@Override
		public boolean showInTree(PyroMod mod, Object obj) {
			// Objects of another model, objects with no parent (the model root among them) and
			// input pins are hidden.
			return obj instanceof IPyroObject o && o.getDomain() == mod && o.getParent() != null
				&& !(o instanceof AInPin);
		}

		@Override
		public boolean preserveIndexOnDelete(PyroMod mod, IPyroObject parent, IPyroObject obj) {
			return true;
		}

		@Override
		public boolean canPaste(PyroMod mod, Object parent, Object obj) {
			// The group must accept the object, and a model object must also belong in the group's
			// category; pasting a surface into a group under the obstructions fails the second
			// test. Objects that are not model objects need only the first.
			return parent instanceof Composite<?> group && group.canAdd(obj)
				&& (!(obj instanceof IPyroObject o) || getCategoryRoot(mod, o) == Hierarchy.getCategoryRoot(group));
		}

		@Override
		public Object getCategoryRoot(PyroMod mod, IPyroObject obj) {
			// An object already in this model keeps the category it sits in; one from elsewhere is
			// placed by type, so a Surface from another model goes to this model's surface
			// manager, and a type in no entry gives null.
			if (obj.getDomain() == mod)
				return Hierarchy.getCategoryRoot(obj);
			Category category = category(obj);
			return category == null ? null : category.root().apply(mod);
		}

		@Override
		public Object getPasteLocation(PyroMod mod, Object obj) {
			return obj instanceof IPyroObject o ? getCategoryRoot(mod, o) : null;
		}

		@Override
		public Object getConflict(PyroMod mod, Object root, IPyroObject obj) {
			// Groups and unnamed objects never clash. A clash needs the exact same class and an
			// equal name, so a subclass of the same name does not clash; the same class is also
			// what makes the cast of existing to INamed hold.
			if (!(obj instanceof INamed named) || obj instanceof Composite)
				return null;
			for (IPyroObject existing : Hierarchy.flatten(List.of(root), IPyroObject.class))
				if (existing.getClass() == obj.getClass() && named.getName().equals(((INamed) existing).getName()))
					return existing;
			return null;
		}

		@Override
		public boolean isEquivalent(PyroMod mod, Object root, IPyroObject existing, IPyroObject pasted) {
			return existing.isEquiv(pasted);
		}

		@Override
		public boolean isDependentSingleton(PyroMod mod, IPyroObject obj) {
			// Only an ExSpec that some reaction uses as its fuel counts.
			return obj instanceof ExSpec spec && spec.getReactionForFuel() != null;
		}

		@Override
		public boolean canRename(PyroMod mod, IPyroObject obj) {
			Category category = category(obj);
			// Renaming is allowed outside library categories, for objects in no category, and for
			// fuel species even in a library: a pasted obstruction named like an existing one is
			// renamed, while a same-named pasted Surface is not.
			return category == null || !category.library() || isDependentSingleton(mod, obj);
		}

		@Override
		public boolean canMerge(PyroMod mod, IPyroObject obj) {
			// No object is merged, which matches mergeToRoot giving null for all.
			return false;
		}

		@Override
		public IPyroObject mergeToRoot(PyroMod mod, IPyroObject obj) {
			return null;
		}

		@Override
		public boolean mayBeReferenced(PyroMod mod, IPyroObject obj) {
			// Any object may be referenced, so each delete looks for replacements.
			return true;
		}

		@Override
		public String getCategoryName(IPyroObject obj) {
			IPyroObject root = Hierarchy.getCategoryRoot(obj);
			// Falls back to the object's own name when it has no category root.
			return Util.getName(root != null ? root : obj);
		}

		@Override
		public void taskPaste(UndoSession undo, PyroMod mod, Object loc, IPyroObject obj, IPyroObject replaced,
			ConflictResolution resolution, DepSnapshot deps) {
			// With no clash the object is added at loc, which must be a model object; with
			// RENAME_NEW it is renamed first so it enters under a free name; otherwise every
			// reference to the replaced object is pointed at the pasted one and then the replaced
			// object is swapped for it.
			if (replaced == null) {
				AddTask.add(undo, (IPyroObject) loc, obj);
			} else if (resolution == ConflictResolution.RENAME_NEW) {
				AutoRenameTask.autoRename(undo, mod, List.of((INamed) obj));
				AddTask.add(undo, (IPyroObject) loc, obj);
			} else {
				// Iterates over a copy of the dependents, since replaceRef is given the same
				// snapshot and may change them during the loop.
				for (Dependency dep : List.copyOf(deps.getDependents(replaced)))
					DependencyTasks.replaceRef(undo, deps, dep.source, replaced, obj);
				Tasks.taskReplace(undo, List.of(replaced), List.of(obj), true);
			}
		}

		private static Category category(IPyroObject obj) {
			// The first matching entry wins, so the list's order decides the category of an object
			// of two listed types; null when none matches.
			for (Category category : s_categories)
				if (category.type().isInstance(obj))
					return category;
			return null;
		}
	}

	/**
	 * Holds no state, so one instance serves every object.
	 */
	private static final CompositeEntryPoint s_composite = new CompositeEntryPoint();

	/** The entry point of the object, null for an object that is not in the tree. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> TVEntryPoint<T> ep(Object obj) {
		// Every model object, of any type, gets the same entry point and a non-model object gets
		// null, which children in ModelTree uses to leave it out; the cast to the caller's T is
		// not checked.
		return obj instanceof IPyroObject ? (TVEntryPoint) s_composite : null;
	}
}
