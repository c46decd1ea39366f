package eltabex.gui.actions;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.IntUnaryOperator;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Accelerators;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.GeomUtil;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.gui.OpenMpDlg;
import eltabex.gui.PyroFindDlg;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.auditing.RunModelCheckDlg;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiProgressMonitor;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.io.TeciLogging;
import thunderheadeng.util.IFilteredCollection;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TaskProgress;
import thunderheadeng.util.theUtil;

public class Actions
{
	private static final Logger LOGGER = Logger.getLogger(Actions.class.getName());

	/** action that protects selected objects */
	public static final ProtectAction PROTECT_ACTION = new ProtectAction();

	/** action that allows translation of selected objects */
	public static final TranslateAction TRANSLATE_ACTION = new TranslateAction();

	/** action that allows mirroring of selected objects */
	public static final MirrorAction MIRROR_ACTION = new MirrorAction();

	/** action that allows scaling of selected objects */
	public static final ScaleAction SCALE_ACTION = new ScaleAction();

	/** action that allows rotation of selected objects */
	public static final RotateAction ROTATE_ACTION = new RotateAction();

	/** action that adds a wall object */
	public static final AddWallAction ADD_WALL_ACTION = new AddWallAction();

	/** action that adds a vent object */
	public static final AddVentAction ADD_VENT_ACTION = new AddVentAction();

	/** action that adds a slab object */
	public static final AddSlabAction ADD_SLAB_ACTION = new AddSlabAction();

	/** action that adds a hole object */
	public static final AddHoleAction ADD_HOLE_ACTION = new AddHoleAction();

	/** action that adds a particle cloud */
	public static final AddPartCloudAction ADD_PART_CLOUD_ACTION = new AddPartCloudAction();

	/** grid action for selected objects */
	public static final GridAction GRID_ACTION = new GridAction();

	/** action that subdivides mesh cells */
	public static final ActionsMesh.SplitMeshAction SPLIT_MESH_ACTION = new ActionsMesh.SplitMeshAction();
	
	/** action that partitions mesh cells */
	public static final ActionsMesh.PartitionMeshAction PARTITION_MESH_ACTION = new ActionsMesh.PartitionMeshAction();

	/** action that refines meshes */
	public static final ActionsMesh.RefineMeshAction REFINE_MESH_ACTION = new ActionsMesh.RefineMeshAction();

	/** action that merges meshes */
	public static final guiAction MERGE_MESH_ACTION = new ActionsMesh.MergeMeshAction();

	/** action that applies mesh refinements */
	public static final ActionsMesh.ApplyMeshRefinementsAction APPLY_MESH_REFINEMENTS_ACTION =
		new ActionsMesh.ApplyMeshRefinementsAction();

	/** action that imports geometry from a file */
	public static final Action IMPORT_ACTION = new ImportAction();

	/////////////////////////////////////////////////////////////////////////////////////////

	/** action that adds a wall to the model */
	private static class AddWallAction extends AddModelObjAction<Obstruction>
	{
		private static final long serialVersionUID = -4722144147954253932L;

		/**
		 * The new obstruction is a unit box from (0,0,0) to (1,1,1) that uses the model's default
		 * surface.
		 */
		public AddWallAction()
		{
			super(Intl.intl("New Obstruction")+"...", Intl.intl("New Obstruction"), PyroGuiUtil.loadEltaBexIcon("newblock16_2.gif"),
				mediator ->
				{
					AABoxGeom geom = new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1));
					return new Obstruction(Intl.intl("Obstruction"), GeomNodeUtil.newNode(geom), 
						new Surface[]{mediator.getDefaultSurface()});
				}
				);
		}
	}

	/** action that adds a slab to the model */
	private static class AddSlabAction extends AddModelObjAction<Obstruction>
	{
		private static final long serialVersionUID = 647205419302082191L;

		/**
		 * The slab is a unit square at z = 0, extruded 0.2 downward to z = -0.2, and uses the
		 * default surface.
		 */
		public AddSlabAction()
		{
			super(Intl.intl("New Slab")+"...", Intl.intl("New Slab"), PyroGuiUtil.loadEltaBexIcon("new_triangle.png"),
				mediator ->
				{
					IGeom geom = new ExtrudedPoly(
						new Quad(new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0)),
						new Vector3d(0, 0, -0.2)
						);
					return new Obstruction(Intl.intl("Slab"), GeomNodeUtil.newNode(geom)
					, new Surface[]{mediator.getDefaultSurface()});
				}
				);
		}
	}
	
	/** action that adds a vent to the model */
	private static class AddVentAction extends AddModelObjAction<Vent>
	{
		private static final long serialVersionUID = 2560652193221572890L;

		/**
		 * The vent name is generated by the model's name registry for Vent, so each new vent gets
		 * its own name.
		 */
		public AddVentAction()
		{
			super(Intl.intl("New Vent")+"...", Intl.intl("New Vent"), PyroGuiUtil.loadEltaBexIcon("newvent16.gif"),
				mediator -> new Vent(mediator.getNames(Vent.class).generateName(),
					mediator.getDefaultSurface(), new AARectangle())
				);
		}
	}

	/** action that adds a hole to the model */
	private static class AddHoleAction extends AddModelObjAction<Hole>
	{
		private static final long serialVersionUID = -4133691410946173213L;

		/**
		 * The hole is a unit box with no surface, since Hole is built from geometry alone.
		 */
		public AddHoleAction()
		{
			super(Intl.intl("New Hole")+"...", Intl.intl("New Hole"), PyroGuiUtil.loadEltaBexIcon("newhole16.gif"),
				mod ->
				{
					AABoxGeom geom = new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1));
					return new Hole(Intl.intl("Hole"), GeomNodeUtil.newNode(geom));
				}
				);
		}
	}

	/**
	 * Result of validating one obstruction for GEOM output; newGeom, newSurfaces and newColors are
	 * null when validation failed.
	 */
	public static class GEOMValidation<T extends IObstruction>
	{
		/** the object that is being converted */
		public final T obst;

		/** the new GEOM that results from the conversion (null if the conversion is incompatible) */
		public final IGeomNode newGeom;

		/** the corresponding surfaces of the new GEOM (null if the conversion is incompatible) */
		public final Surface[] newSurfaces;

		/** the corresponding colors of the new GEOM (null if the conversion is incompatible) */
		public final Color[] newColors;

		public GEOMValidation(T obst, IGeomNode newGeom, Surface[] newSurfaces, Color[] newColors)
		{
			this.obst = obst;
			this.newGeom = newGeom;
			this.newSurfaces = newSurfaces;
			this.newColors = newColors;
		}
	}

	/**
	 * Validates the obstructions for writing as GEOM, when GEOM validation is enabled in the
	 * preferences. This may prompt the user for validation options and for how to handle
	 * obstructions that fail validation.
	 *
	 * @param parent parent window to use for GUI dialogs
	 * @param obstructions the obstructions to validate
	 * @return the validation result for each obstruction, or null if the user canceled
	 */
	public static <T extends IObstruction> Collection<GEOMValidation<T>> validateGEOM(Window parent, Collection<T> obstructions)
	{
		// With nothing to validate, or validation turned off in the preferences, each obstruction
		// is returned with its current geometry, surfaces and colors and no dialog is shown.
		if ((obstructions.isEmpty()) || (!PyroPrefs.getBoolean(PyroPrefs.VALIDATE_GEOM)))
		{
			return theUtil.map(obstructions, obst -> new GEOMValidation<>(obst, obst.getGeom()
				, obst.getSurfaces(), obst.getColors()));
		}

		ValidateGEOMDlg dlg = new ValidateGEOMDlg(parent);
		// Options from the previous run are loaded so the dialog shows the user's last choices.
		dlg.load(s_geomValidateOptions);
		int ret = dlg.doModal();
		// Any dialog result other than 1 counts as a cancel and returns null, so callers must
		// check for null.
		if (ret != 1)
		{
			return null;
		}
		// Saved options are stored in a static field, so they persist across calls for the whole
		// session and are read by every parallel worker below.
		s_geomValidateOptions = dlg.save();
		final TaskProgress progress = new TaskProgress();
		// The total equals the number of obstructions; the worker advances the progress once per
		// obstruction.
		progress.reset(obstructions.size());
		final guiProgressMonitor pmonitor = new guiProgressMonitor(parent, Intl.intl("Validating GEOM objects"), true, progress, 0, true);

		Callable<Collection<GEOMValidation<T>>> getGeoms = () ->
		{
			try
			{
				// The parallel stream needs a List; an ArrayList argument is reused as is and any
				// other collection is copied once.
				List<T> obsts = (obstructions instanceof ArrayList) ? (List<T>)obstructions : new ArrayList<>(obstructions);
				List<GEOMValidation<T>> result = obsts.parallelStream().map(obst ->
				{
					// A null result means the obstruction failed validation; the stream runs in
					// parallel, so this call and the shared options must tolerate concurrent use.
					Pair<IGeomNode, IntUnaryOperator> conversion = GeomUtil.validateGEOM(s_geomValidateOptions, obst);
					// Progress is advanced before the null check so failed obstructions still
					// count toward the total set by reset(obstructions.size()).
					progress.incrementAndCheck();
					if (conversion == null) return new GEOMValidation<>(obst, null, null, null);
					
					Surface[] newSurfs = obst.getSurfaces();
					Color[] newColors = obst.getColors();
					// Remapping is skipped when the geometry object is unchanged, or when both the
					// surfaces and the colors are single values that apply to every face.
					if ((conversion.v1 != obst.getGeom()) && ((newSurfs.length != 1) || (newColors.length != 1)))
					{
						// remap the per-face surfaces and colors onto the faces of the new geometry
						Surface[] oldSurfs = newSurfs;
						Color[] oldColors = newColors;
						// Faces are the primitives of dimension 1 on the new geometry; each new
						// face m takes the attributes of old face fmap = v2(m).
						int  numFaces = conversion.v1.getNumPrims(1);
						 newSurfs = new Surface[numFaces];
						 newColors = new Color[numFaces];
						for (int m = 0; m < numFaces; ++m)
						{
							 int fmap = conversion.v2.applyAsInt(m);
							 // A single-entry array applies to all faces, so it is repeated rather
							 // than indexed; for example, one surface and four faces gives four
							 // copies of that surface.
							 newSurfs[m] = (oldSurfs.length > 1) ? oldSurfs[fmap] : oldSurfs[0];
							 newColors[m] = (oldColors.length > 1) ? oldColors[fmap] : oldColors[0];
						}

						// The per-face arrays are passed through optimize after remapping, so
						// their final length may differ from numFaces.
						newSurfs = GeomUtil.optimize(newSurfs);
						newColors = GeomUtil.optimize(newColors);
					}
					return new GEOMValidation<>(obst, conversion.v1, newSurfs, newColors);
				}).collect(Collectors.toList());

				IFilteredCollection<GEOMValidation<T>> filtered = theUtil.filter(
					result, entry -> entry.newGeom != null);
				// When the filter excluded nothing, every obstruction passed and the user is not
				// prompted.
				if (filtered.isExclusive()) return filtered;

				int invalidCount = obsts.size() - filtered.size();
				String msg;
				// The wording depends on whether the single selected obstruction failed, exactly
				// one of several failed, or several failed; for example, 5 obstructions with 3
				// valid gives invalidCount 2 and the plural message.
				if (filtered.isEmpty() && (obsts.size() == 1))
				{
					msg = Intl.intl("The selected obstruction appears to be invalid to write as GEOM.\nDo you want to write it as GEOM anyway? This may lead to FDS errors.");
				}
				else if (invalidCount == 1)
				{
					msg = Intl.intl("One of the selected obstructions appears to be invalid to write as GEOM.\nDo you want to write it as GEOM anyway? This may lead to FDS errors.");
				}
				else
				{
					msg = String.format(Intl.intl("%d of the selected obstructions appear to be invalid to write as GEOM.\nDo you want to write them as GEOM anyway? This may lead to FDS errors."), invalidCount);
				}

				// The dialog result is written from the event thread into this one-element array;
				// it stays -1 if the dialog could not be shown, which falls through to the cancel
				// branch.
				int[] opt =new int[]{ -1 };
				try
				{
					// This callable runs off the event thread under the progress monitor, so the
					// confirmation dialog must be shown on the event thread and awaited.
					EventQueue.invokeAndWait(() ->
					{
						opt[0] = guiUtil.showNegativeConfirmDialog(parent, msg, Intl.intl("GEOM Conversion Failed"), 1);
					});
				}
				catch (Throwable t)
				{
					TeciLogging.log(LOGGER, t);
				}
				int option = opt[0];
				switch (option)
				{
				// Option 1 keeps only the obstructions that passed, dropping the failed ones from
				// the result.
				case 1:
				{
					// keep only the objects that passed validation
					return filtered;
				}

				// Option 0 keeps every obstruction, giving failed ones their current geometry,
				// surfaces and colors unchanged.
				case 0:
				{
					// keep the original geometry for the objects that failed validation
					return theUtil.map(result, entry ->
					{
						if (entry.newGeom != null) return entry;
						return new GEOMValidation<>(entry.obst, entry.obst.getGeom()
							, entry.obst.getSurfaces(), entry.obst.getColors());
					});
				}

				default: // including canceled and closed
				{
					return null;
				}
				}
			}
			catch (CancellationException expCAE)
			{
				return null;
			}
		};

		try
		{
			return pmonitor.exec(getGeoms);
		}
		catch (ExecutionException exp)
		{
			// Failures inside the callable are rethrown unchecked with the original cause, so
			// callers do not handle ExecutionException.
			throw new RuntimeException(exp.getCause());
		}
	}

	/**
	 * Shared validation options for validateGEOM, replaced each time the user confirms the options
	 * dialog.
	 */
	private static GeomUtil.GEOMValidateParams s_geomValidateOptions = new GeomUtil.GEOMValidateParams(47);

	/////////////////////////////////////////////////////////////////////////////////////////

	/** action that finds objects matching a search string */
	private static class FindObjectsAction extends guiAction
	{
		private static final long serialVersionUID = -6112121873537434014L;

		public FindObjectsAction()
		{
			super(Intl.intl("Find..."));
			putValue(SHORT_DESCRIPTION, Intl.intl("Find objects matching a search string"));
			putValue(ACCELERATOR_KEY, Accelerators.FIND);
		}

		public void actionPerformed(ActionEvent evt)
		{
			EltaBex app = EltaBex.getApp();
			PyroFindDlg find = new PyroFindDlg(app.getActiveFrame(), app.getMediator());
			find.doModeless();
		}
	}

	/** action that modifies OpenMP environment settings for solving */
	private static class EditOpenMpAction extends guiAction
	{
		private static final long serialVersionUID = 1903040629493204595L;

		public EditOpenMpAction()
		{
			super(Intl.intl("OpenMP Environment..."));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			PyroMod pyMod = EltaBex.getApp().getMediator();
			final SimParams sp = pyMod.getSimParams();

			OpenMpDlg dlg = new OpenMpDlg(EltaBex.getApp().getMainFrame());
			dlg.initFrom(sp.getOpenMp());
			// Settings are saved only when the dialog returns 1; the save runs as a task inside an
			// undo session, so the edit can be undone.
			if (dlg.doModal() == 1)
			{
				Task tsk = () ->
				{
					try (UndoFramework.UndoSession undo = pyMod.undoStack().begin(Intl.intl("Edit OpenMP Environment")))
					{
						dlg.taskSave(undo, sp.getOpenMp());
					}
				};
				pyMod.getTaskManager().exec(tsk);
			}
		}
	}

	private static class RunModelChecksAction extends guiAction
	{
		private static final long serialVersionUID = 568156272829037278L;

		public RunModelChecksAction()
		{
			super(Intl.intl("Run Model Checks..."));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			RunModelCheckDlg dlg = new RunModelCheckDlg(EltaBex.getApp().getMainFrame(),
				EltaBex.getApp().getMediator());
			// The dialog is shown modeless before process is called, so it is already visible
			// while the checks run.
			dlg.doModeless();
			dlg.process();
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////

	public static Action getImportDXFAction()
	{
		return IMPORT_ACTION;
	}

	public static Action getProtectAction()
	{
		return PROTECT_ACTION;
	}

	public static Action getTranslateAction()
	{
		return TRANSLATE_ACTION;
	}

	public static Action getMirrorAction()
	{
		return MIRROR_ACTION;
	}

	public static Action getScaleAction()
	{
		return SCALE_ACTION;
	}

	public static Action getRotateAction()
	{
		return ROTATE_ACTION;
	}

	public static Action getGridAction()
	{
		return GRID_ACTION;
	}
	
	public static Action getSubdivideMeshAction()
	{
		return SPLIT_MESH_ACTION;
	}
	
	public static Action getPartitionMeshAction()
	{
		return PARTITION_MESH_ACTION;
	}
	
	public static Action getRefineMeshAction()
	{
		return REFINE_MESH_ACTION;
	}

	public static Action getMergeMeshAction()
	{
		return MERGE_MESH_ACTION;
	}

	public static Action getApplyMeshRefinementsAction()
	{
		return APPLY_MESH_REFINEMENTS_ACTION;
	}

	public static AddWallAction getAddWallAction()
	{
		return ADD_WALL_ACTION;
	}

	public static AddVentAction getAddVentAction()
	{
		return ADD_VENT_ACTION;
	}

	public static AddSlabAction getAddSlabAction()
	{
		return ADD_SLAB_ACTION;
	}

	public static AAddPartCloudAction getAddPartCloudAction()
	{
		return ADD_PART_CLOUD_ACTION;
	}

	public static AddHoleAction getAddHoleAction()
	{
		return ADD_HOLE_ACTION;
	}

	public static RasterizeObjectsAction getRasterizeAction()
	{
		return RASTERIZE_OBJECTS_ACTION;
	}

	public static guiAction getCopyAction()
	{
		return COPY_ACTION;
	}

	public static Action getCopyFDSAction()
	{
		return COPY_FDS_ACTION;
	}

	public static guiAction getCutAction()
	{
		return CUT_ACTION;
	}

	public static RemoveSelectedNodeAction getDeleteAction()
	{
		return REMOVE_SELECTED_NODE_ACTION;
	}

	public static EditSelectedNodeAction getEditNodeAction()
	{
		return EDIT_SELECTED_NODE_ACTION;
	}

	public static Action getEnableNodeAction()
	{
		return ENABLE_NODE_ACTION;
	}

	public static Action getDisableNodeAction()
	{
		return DISABLE_NODE_ACTION;
	}

	public static Action getToggleNodePerScenarioAction()
	{
		return TOGGLE_NODE_PER_SCENARIO_ACTION;
	}

	public static Action getHideNodeAction()
	{
		return HIDE_NODE_ACTION;
	}

	public static Action getHideUnselectedNodeAction()
	{
		return HIDE_UNSELECTED_NODE_ACTION;
	}

	public static guiAction getPasteAction()
	{
		return PASTE_ACTION;
	}

	public static Action getShowAllNodesAction()
	{
		return SHOW_ALL_NODES_ACTION;
	}

	public static Action getShowNodeAction()
	{
		return SHOW_NODE_ACTION;
	}

	public static AddFloorFromGeomAction getAddFloorFromGeomAction()
	{
		return ADD_FLOOR_FROM_GEOM_ACTION;
	}

	public static OpenGridsAction getOpenGridsAction()
	{
		return OPEN_GRIDS_ACTION;
	}

	public static MaterialManagerAction getMaterialManagerAction()
	{
		return MATERIAL_MANAGER_ACTION;
	}

	public static SurfaceManagerAction getSurfaceManagerAction()
	{
		return SURFACE_MANAGER_ACTION;
	}

	public static ReactionManagerAction getReactionManagerAction()
	{
		return REACTION_MANAGER_ACTION;
	}

	public static SprayModelManagerAction getSprayModelManagerAction()
	{
		return SPRAY_MODEL_MANAGER_ACTION;
	}

	public static SprinklerLinkModelManagerAction getSprinklerLinkModelManagerAction()
	{
		return SPRINKLER_LINK_MODEL_MANAGER_ACTION;
	}

	public static HeatLinkModelManagerAction getHeatLinkModelManagerAction()
	{
		return HEAT_LINK_MODEL_MANAGER_ACTION;
	}

	public static SelectByColorAction getSelectByColorAction()
	{
		return SELECT_BY_COLOR_ACTION;
	}
	
	public static SelectByBIMTypeAction getSelectByBimAction()
	{
		return SELECT_BY_BIM_TYPE_ACTION;
	}

	public static Action getResultsPreviewAction()
	{
		return RESULTS_PREVIEW_ACTION;
	}

	public static Action getEditSimulationPropertiesAction()
	{
		return EDIT_SIMULATION_PROPERTIES_ACTION;
	}

	public static BoundaryQuantityAction getBoundaryConditionAction()
	{
		return BOUNDARYQUANTITY_ACTION;
	}

	public static IsosurfaceAction getIsosurfaceAction()
	{
		return ISOSURFACE_ACTION;
	}

	public static Plot3DAction getPlot3DAction()
	{
		return PLOT3D_ACTION;
	}

	public static HVACOutputAction getHVACOutputAction()
	{
		return HVAC_OUTPUT_ACTION;
	}

	public static SliceAction getSliceAction()
	{
		return SLICE_ACTION;
	}

	public static Slice3DAction getSlice3DAction()
	{
		return SLICE3D_ACTION;
	}

	public static ProfListAction getProfListAction()
	{
		return PROF_ACTION;
	}

	public static ParticleAction getParticleAction()
	{
		return PARTICLE_ACTION;
	}

	public static SmodLinkModelsAction getSmokeDetectorModelsAction()
	{
		return SMOD_MODELS_ACTION;
	}

	public static Action getSortAction()
	{
		return SORT_ACTION;
	}

	public static Action getTCPlotsAction()
	{
		return TC_PLOTS_ACTION;
	}

	public static Action getExSpecListAction()
	{
		return EXSPEC_LIST_ACTION;
	}

	public static Action getHvacListAction()
	{
		return EDIT_HVAC;
	}

	public static Action getModelCheckManagerAction()
	{
		return MODEL_CHECK_MANAGER_ACTION;
	}

	public static Action getCrashAction()
	{
		return CRASH_ELTABEX;
	}

	public static Action getEditOpenMpAction()
	{
		return EDIT_OPENMP_ACTION;
	}

	public static Action getFindAction()
	{
		return FIND_ACTION;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Action getNewViewAction()
	{
		return GLOBAL_ADD_VIEW;
	}

	public static Action getNewSectionBoxAction()
	{
		return GLOBAL_ADD_SECTION_BOX;
	}

	public static Action getResetSectionBoxAction()
	{
		return GLOBAL_RESET_SECTION_BOX;
	}

	public static Action getSaveViewpointAction()
	{
		return GLOBAL_SAVE_VIEW_CAMERA;
	}

	public static Action getResetViewpointAction()
	{
		return GLOBAL_SHOW_VIEW_CAMERA;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Action getEditTagsAction()
	{
		return EDIT_TAGS_ACTION;
	}

	public static Action getAddTagsAction()
	{
		return ADD_TAGS_ACTION;
	}

	public static Action getRemoveTagsAction()
	{
		return REMOVE_TAGS_ACTION;
	}

	public static Action getSelectReferencingObjsAction()
	{
		return SELECT_REFERENCING_OBJECTS_ACTION;
	}

	public static Action getShowReferencingObjsAction()
	{
		return SHOW_REFERENCING_OBJECTS_ACTION;
	}

	public static Action getShowTagsAction()
	{
		return SHOW_TAGGED_OBJECTS_ACTION;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Action getClearSelectionAction()
	{
		return CLEAR_SELECTION;
	}
}
