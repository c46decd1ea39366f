package eltabex.gui.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Logger;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.Accelerators;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.EltaBexSelectionModel;
import eltabex.WriteProtect;
import eltabex.domain.Grid;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.RefinementZoneUtil;
import eltabex.domain.bridge.IBridgeObj;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.tasks.RasterizeTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.view.View;
import eltabex.domain.view.ViewList;
import eltabex.domain.view.Viewpoint;
import eltabex.domain.zones.Leak;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.geom.ModelObjectDialog;
import eltabex.gui.geom.RasterizationPropsDlg;
import eltabex.io.PyroDataContainer;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiSimpleError;
import thunderheadeng.io.ObjectSelection;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.Sets;
import thunderheadeng.util.theUtil;

public class Actions {
	private static final Logger LOGGER = Logger.getLogger(Actions.class.getName());
	
	public static DataFlavor PYRO_DATA_FLAVOR = new DataFlavor(PyroDataContainer.class, "Mixed EltaBex Data");
	public static DataFlavor FDS_DATA_FLAVOR = DataFlavor.stringFlavor;

	public static final ViewActions.SetActiveViewAction SET_ACTIVE_VIEW_ACTION = new ViewActions.SetActiveViewAction();
	public static final ViewActions.ShowViewpoint CONTEXT_SHOW_VIEW_CAMERA = new ViewActions.ShowViewpoint(true);
	public static final EditSelectedNodeAction EDIT_SELECTED_NODE_ACTION = new EditSelectedNodeAction();

	/** Creates a new model object from the factory and opens it in the object dialog. */
	private static class AddModelObjAction<T extends IModelObj> extends guiAction {
		private static final long serialVersionUID = -620358460530122662L;

		private final Function<PyroMod, T> d_factory;

		public AddModelObjAction(String title, String desc, String pyroIcon, Function<PyroMod, T> factory) {
			this(title, desc, PyroGuiUtil.createNewObjIcon(pyroIcon), factory);
		}

		public AddModelObjAction(String title, String desc, Icon icon, Function<PyroMod, T> factory) {
			super(title, icon);
			putValue(Action.SHORT_DESCRIPTION, desc);
			d_factory = factory;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			// The new object is not added to the model here; the dialog saves it only when it
			// returns 1.
			Collection<T> objs = Collections.singleton(d_factory.apply(app.getMediator()));
			ModelObjectDialog dlg = new ModelObjectDialog(app.getActiveFrame(), app.getMediator(), objs, getModelInsertLoc(), 0);
			if (dlg.doModal() == 1) {
				dlg.doSaveValues(objs);
			}
		}
	}
	
	private static class RasterizeObjectsAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = 8380453107532657945L;
		private static final ImageIcon ICON = null;

		public RasterizeObjectsAction() {
			super(Intl.intl("Convert to Blocks") + "...", ICON);
		}

		@Override
		public void updateEnabled() {
			PyroMod pyMod = EltaBex.getApp().getMediator();
			// Enabled only when the flattened selection holds at least one FDSObject.
			setEnabled(!pyMod.getSelectionModel().flattenSel(FDSObject.class).isEmpty());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod pyMod = ((EltaBex)Application.getApp()).getMediator();
			
			// Rasterizing needs at least one grid, so the dialog is not opened when there are
			// none.
			if (pyMod.getGridManager().flatten(Grid.class).isEmpty()) {
				EltaBex.getApp().error(new guiSimpleError(Intl.intl("There are currently no grids to rasterize the selected objects against.")));
				return;
			}
			
			RasterizationPropsDlg dlg = new RasterizationPropsDlg();
			dlg.load(pyMod.getRasterizations().getRastOptions());
			
			// Any dialog result other than 1 is treated as cancel and changes nothing.
			if (dlg.doModal() != 1) return;
			
			RasterizationOptions props = dlg.save();
			
			Collection<FDSObject> objs = pyMod.getSelectionModel().flattenSel(FDSObject.class);
			RasterizeTask tsk = new RasterizeTask(pyMod, objs, props);
			pyMod.getTaskManager().exec(tsk);
		}
	}
	private static class ProtectAction extends guiAction {
		private static final long serialVersionUID = -7803068167094385248L;

		public static final ImageIcon ICON = null;

		public ProtectAction() {
			super(Intl.intl("Write Protection..."), ICON);
			putValue(SHORT_DESCRIPTION, Intl.intl("Prevent changes to the model."));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EltaBex app = EltaBex.getApp();
			PyroMod mod = app.getMediator();
			// Removing protection asks for the password only if one was set when protection was
			// added.
			if (mod.isWriteProtected()) {
				boolean checkPassword = WriteProtect.isPasswordProtected(mod);
				
				WriteProtect.RemoveProtectionDlg dlg = new WriteProtect.RemoveProtectionDlg(app.getMainFrame(), checkPassword);
				if (dlg.doModal() == 1) {
					WriteProtect.removeProtection(mod);
					// The change event is fired so views refresh after the protection state
					// changes.
					mod.getEvents().changed(mod, PyroMod.EVT_CHANGED);
				}
			}
			else {
				WriteProtect.AddProtectionDlg dlg = new WriteProtect.AddProtectionDlg(app.getMainFrame());
				if (dlg.doModal() == 1) {
					// A null password adds protection without a password.
					String strPass = null;
					if (dlg.getPasswordProtection()) strPass = dlg.getPassword();
					WriteProtect.addProtection(mod, strPass);
					mod.getEvents().changed(mod, PyroMod.EVT_CHANGED);
				}
			}
		}
	}
	/** Clears the current selection. */
	private static class ClearSelectionAction extends ComponentSensitiveAction
	{
		private static final long serialVersionUID = 1L;

		public ClearSelectionAction()
		{
			super(Intl.intl("Clear Selection"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			final PyroMod mediator = EltaBex.getApp().getMediator();
			// Runs through the task manager inside an undo session, so clearing the selection can
			// be undone.
			mediator.getTaskManager().exec(() -> {
				try(UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("Clear Selection")))
				{
					SelectTask.select(undo, mediator, List.of());
				}
			});
		}
	}

	/** Action that just throws a RuntimeException. */
	private static class CrashAction extends guiAction
	{
		private static final long serialVersionUID = 1519871291030549471L;

		public CrashAction()
		{
			super("x_x", (e) -> { throw new RuntimeException(); });
		}
	}
	
	private static class CopyAction extends guiAction {
		private static final long serialVersionUID = -7907213396355322043L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Copy16.gif");

		public CopyAction() {
			super(Intl.intl("Copy"), ICON);
			putValue(Action.ACCELERATOR_KEY, Accelerators.COPY);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Copy"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
			doCopy(mediator, Toolkit.getDefaultToolkit().getSystemClipboard(), PYRO_DATA_FLAVOR);
		}
	}
	
	private static class CopyFDSRecordsAction extends guiAction {
		private static final long serialVersionUID = -827474727532744310L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Copy16.gif");

		public CopyFDSRecordsAction() {
			super(Intl.intl("Copy FDS Records"), ICON);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Copy FDS Records"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
			doCopy(mediator, Toolkit.getDefaultToolkit().getSystemClipboard(), FDS_DATA_FLAVOR);
		}
	}
	
	public static void doCopy(final PyroMod srcContainer, Clipboard c, DataFlavor... copyFlavors) {
		LOGGER.info("Copying...");
		Application.getApp().beginWaitCursor();

		Collection<IPyroObject> sel = srcContainer.getSelectionModel().getSelected(IPyroObject.class);
		
		// The transferable:
		try {
			ObjectSelection os = copyObjects(srcContainer, sel, true, copyFlavors);
			c.setContents(os, os);
		}
		catch(IllegalStateException e) {
			PyroGuiUtil.showError(Application.getApp(),
					Intl.intl("Clipboard Unavailable"),
					Intl.intl("The clipboard is unavailable."), e);
		}
		catch(IOException e) {
			PyroGuiUtil.showError(Application.getApp(),
					Intl.intl("Cannot Copy Objects"),
					Intl.intl("Cannot copy selected objects."), e);
		}
		// Not in a finally block, so an unexpected runtime exception above leaves the wait cursor
		// on.
		Application.getApp().endWaitCursor();
	}

	/**
	 * An identity set, so a flavor matches only when it is one of these exact instances, not an
	 * equal DataFlavor.
	 */
	public static Set<DataFlavor> getSupportedCopyFlavors() {
		DataFlavor[] flavors = {PYRO_DATA_FLAVOR, FDS_DATA_FLAVOR};
		return new IdentityHashSet<>(Arrays.asList(flavors));
	}
	
	public static Set<DataFlavor> getSupportedPasteFlavors() {
		return getSupportedCopyFlavors();
	}

	public static ObjectSelection copyObjects(PyroMod container, Collection<? extends IPyroObject> objectsToCopy, boolean includeBridgeObjs, DataFlavor... flavors) throws IOException {

		// Add each bridge whose bridged objects are all being copied.
		if(includeBridgeObjs) {
			Set<? extends IPyroObject> copySet = null;
			if(objectsToCopy instanceof Set) {
				copySet = (Set<? extends IPyroObject>)objectsToCopy;
			}
			
			boolean modified = false;
			List<IPyroObject> bridgedObjs = new ArrayList<>();
			for(IBridgeObj bridge : container.getBridges().flatten()) {
				bridgedObjs.clear();
				bridge.getBridgedObjects(bridgedObjs);
				if(bridgedObjs.isEmpty()) continue;

				// A leak does not require the outer zone to be copied.
				if(bridge instanceof Leak) {
					bridgedObjs.remove(container.getZoneMgr().getOuter());
				}
				
				// The identity set is built lazily, on the first bridge with bridged objects, and
				// reused for every later bridge; a caller's Set is used as given.
				if(copySet == null) copySet = new IdentityHashSet<>(objectsToCopy);
				// Composites are flattened so that an object nested inside a copied composite
				// counts as copied.
				if(Hierarchy.flattenComposites(copySet).containsAll(bridgedObjs)) {
					// The caller's collection is copied once, on the first added bridge, so it is
					// never modified; later bridges are appended to the same list.
					if(!modified) {
						objectsToCopy = new ArrayList<>(objectsToCopy);
					}
					modified = true;
					((List<IPyroObject>)objectsToCopy).add(bridge);
				}
			}
		}

		PyroDataContainer pyroRenData = null;
		if(theUtil.contains(PYRO_DATA_FLAVOR, flavors)) {
			// serialCopy needs a Serializable root, so other collection types are wrapped in an
			// ArrayList first.
			if(!(objectsToCopy instanceof Serializable)) {
				objectsToCopy = new ArrayList<>(objectsToCopy);
			}
			// The serialized copy detaches the clipboard data from the live model, so later edits
			// to the model do not change what was copied.
			Collection<? extends IPyroObject> copy = (Collection<? extends IPyroObject>)theUtil.serialCopy(objectsToCopy);
			pyroRenData = new PyroDataContainer(copy);
		}
		
		String fdsRenData = null;
		if(theUtil.contains(FDS_DATA_FLAVOR, flavors)) {
			Collection<IPyroObject> fdsObjectsToCopy = Hierarchy.flatten(objectsToCopy, IPyroObject.class);
			
			FDSRenderer writer = FDS.newRenderer(container, EltaBex.getFdsRenderPropsNullSafe(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
			// Refinement errors are discarded so a copy of FDS records still succeeds when meshes
			// cannot be refined.
			writer.getProps().setRasterGridSupplier((objs) -> RefinementZoneUtil.refineMeshesNoInterrupt(container, (err) -> {}).streamLeaves().toList()); // errors are ignored
			FDSStringRenderer rend = new FDSStringRenderer(writer.getProps());
			
			writer.renderObjects(rend, fdsObjectsToCopy, Collections.emptyMap());
			fdsRenData = rend.toString();
		}
		
		// Either payload is null when its flavor was not requested.
		return new ObjectSelection(pyroRenData, fdsRenData, PYRO_DATA_FLAVOR);
	}
	
	private static class CutAction extends guiAction {
		private static final long serialVersionUID = -6546742384472571267L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Cut16.gif");

		public CutAction() {
			super(Intl.intl("Cut"), ICON);
			putValue(Action.ACCELERATOR_KEY, Accelerators.CUT);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Cut"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
			doCut(mediator, Toolkit.getDefaultToolkit().getSystemClipboard());
		}
	}

	/**
	 * The copy happens before the delete; if the copy fails, the error is shown and the selection
	 * is still deleted.
	 */
	public static void doCut(final PyroMod srcContainer, Clipboard c) {
		Application.getApp().beginWaitCursor();

		// Only the EltaBex flavor is placed on the clipboard for a cut, not FDS text.
		doCopy(srcContainer, c, PYRO_DATA_FLAVOR);
		doDelete(srcContainer);

		Application.getApp().endWaitCursor();
	}

	private static final List<guiAction> DEFAULT_ACTIONS = Arrays.asList(
		SET_ACTIVE_VIEW_ACTION,
		CONTEXT_SHOW_VIEW_CAMERA,
		EDIT_SELECTED_NODE_ACTION
	);

	public static final int PASTEOPT_SELECT_INSERTED_OBJS = 1;
	public static final int PASTEOPT_INSERT_ALL_AS_IMPLICIT = 2;
	public static final int PASTEOPT_INSERT_ALL_AS_EXPLICIT = 4;

	/**
	 * The first enabled action in DEFAULT_ACTIONS order wins, so the order of that list sets
	 * priority; null means no default action applies.
	 */
	public static guiAction getDefaultAction(PyroMod domain) {
		for (guiAction action : DEFAULT_ACTIONS) {
			if (action.isEnabled()) return action;
		}

		return null;
	}

	
	private static class EditSelectedNodeAction extends ComponentSensitiveAction {
		private static final long serialVersionUID = -564450018016717491L;
		
		private static final ImageIcon ICON = Actions.createIcon("thunderheadeng/gui/graphics/Edit16.gif");

		public EditSelectedNodeAction() {
			super(Intl.intl("Properties") + "...", ICON);

			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Properties"));
		}

		private static final Set<Class> NONEDIT_TYPES = Sets.fromArrayHS(
			Viewpoint.class,
			DeviceManager.class,
			View.class,
			ViewList.class,
			TagRoot.class
		);
		private static final Set<Class> EDIT_TYPES = Sets.fromArrayHS(
			// none yet
		);
		private static final Map<Class, Boolean> EDIT_CACHE = new HashMap<>();
		private static final Function<Class, Boolean> EDIT_FUNC = type -> {
			// Prohibit non-IPyroObjects.
			if (!IPyroObject.class.isAssignableFrom(type)) return false;

			// Look up the editability registered for the class or its supertypes.
			Boolean result = (Boolean)theUtil.findObjectForClass(EDIT_CACHE, type);

			// A type with no registered entry for itself or any supertype is editable, so only the
			// types in NONEDIT_TYPES and their subclasses are blocked.
			return result == null ? true : result;
		};

		private static Predicate<Object> EDIT_FILTER = o -> EDIT_CACHE.computeIfAbsent(o.getClass(), EDIT_FUNC);

		static {
			for (Class type : NONEDIT_TYPES) EDIT_CACHE.put(type, false);
			for (Class type : EDIT_TYPES) EDIT_CACHE.put(type, true);
		}

		public void updateEnabled(PyroMod mediator) {
			EltaBexSelectionModel sm = mediator.getSelectionModel();
			IPyroObject editCategory = null;
			for (Object o : sm.getSelection()) {
				// If its class is not allowed, bail.
				if (!EDIT_FILTER.test(o)) {
					editCategory = null;
					break;
				}

				// If it's from another category, bail.
				IPyroObject category = Hierarchy.getCategoryRoot((IPyroObject)o);
				if (editCategory == null) editCategory = category;
				else if (category != editCategory) {
					editCategory = null;
					break;
				}
			}

			// Editable only if all selected objects are allowed and share one category.
			EDIT_SELECTED_NODE_ACTION.setEnabled(editCategory != null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			doEditSelectedNode();
		}
	}

	/** @return Count of inputs which are > 0. */
	private static int countNonZero(int...counts)
	{
		int num = 0;
		for(int count : counts)
		{
			if(count > 0) num++;
		}
		return num;
	}
}
