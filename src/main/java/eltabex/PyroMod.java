package eltabex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import eltabex.domain.APyroObject;
import eltabex.domain.Composite;
import eltabex.domain.ExSpecList;
import eltabex.domain.FDSRun;
import eltabex.domain.Floor;
import eltabex.domain.GridList;
import eltabex.domain.GridRefinementResultsCache;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.RefinementZoneUtil;
import eltabex.domain.ResultsArchive;
import eltabex.domain.SimParams;
import eltabex.domain.appearance.MaterialDB;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.scenario.ScenarioList;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.view.ViewList;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.NameGenerator;

/**
 * The model: the root of every object the user builds, with its categories as members. It owns
 * the write lock, the events, the undo stack, the task manager and the selection.
 */
public class PyroMod extends APyroObject implements IDomainObject {
	private static final long serialVersionUID = 1L;

	public static final Object EVT_SEL = "EVT_SEL";
	public static final Object EVT_VISIBILITY_CHANGED = "EVT_VISIBILITY_CHANGED";
	public static final Object EVT_NAME_CHANGED = "EVT_NAME_CHANGED";
	public static final Object EVT_CHILDREN_CHANGED = "EVT_CHILDREN_CHANGED";
	public static final Object EVT_PARENT_CHANGED = "EVT_PARENT_CHANGED";
	public static final Object EVT_MODEL_CHANGED = "EVT_MODEL_CHANGED";
	public static final Object EVT_CHANGED = "EVT_CHANGED";
	public static final Object EVT_ENABLED_CHANGED = "EVT_ENABLED_CHANGED";
	public static final Object EVT_FDS_EVAC_CHANGED = "EVT_FDS_EVAC_CHANGED";
	public static final Object EVT_FILENAME_CHANGED = "EVT_FILENAME_CHANGED";
	public static final Object EVT_FORCEWRITE_CHANGED = "EVT_FORCEWRITE_CHANGED";

	/** The model's write lock, held until closed. */
	public class Lock implements AutoCloseable {
		@Override
		public void close() {
			d_writeLock.unlock();
		}
	}

	private final transient ReentrantLock d_writeLock = new ReentrantLock();
	private final transient DomainEvents d_events = new DomainEvents();
	private final transient UndoFramework d_undo = new UndoFramework(this);
	private final transient PyroTaskManager d_taskManager = new PyroTaskManager(this);
	private final transient EltaBexSelectionModel d_selection = new EltaBexSelectionModel();
	private final List<APyroObject> d_categories = new ArrayList<>();
	/** Parts of the model that the tree does not show (simulation parameters, scenarios). */
	private List<APyroObject> d_hiddenParts;
	private ReactionList d_reactions;
	private ParticleList d_particles;
	private TagRoot d_tags;
	private ViewList d_views;
	private WriteProtect d_writeProtect;

	/**
	 * Field initializers and the instance block that registers the refinement cache run before
	 * this body, so the rasterization store and the cache exist when createCategories attaches
	 * parts.
	 */
	public PyroMod() {
		// The selection is attached before any category, so it is already part of the model when
		// the categories announce themselves.
		attach(this, this, d_selection);
		createCategories();
	}

	/**
	 * Builds every part anew; the constructor calls it, and so does resetModel once the old parts
	 * are detached. Categories are attached as they are made, hidden parts only at the end, after
	 * the create methods have appended theirs.
	 */
	private void createCategories() {
		d_tags = new TagRoot();
		d_views = new ViewList();
		d_grids = new GridList();
		d_obstructions = new ModelComposite(Intl.intl("Model"));
		d_floors = new Composite<>(Intl.intl("Floors"));
		d_surfaces = new SurfaceManager();
		d_matls = new MaterialManager();
		d_appearances = new MaterialDB();
		d_reactions = new ReactionList();
		d_particles = new ParticleList();
		d_species = new ExSpecList();
		d_controls = new ControlMgr();
		// This is the order getMembers returns; the create methods below append their categories
		// after these.
		d_categories.addAll(List.of(d_floors, d_obstructions, d_grids, d_surfaces, d_matls, d_appearances,
			d_reactions, d_species, d_particles, d_views, d_tags, d_controls));
		for (APyroObject category : d_categories)
			attach(this, this, category);
		// parts of the model that the tree does not show
		d_simParams = new SimParams(d_surfaces.getDefaultSurfaceObj());
		d_scenarios = new ScenarioList();
		// An immutable list: each create method below copies it, appends its parts and replaces
		// it.
		d_hiddenParts = List.of(d_simParams, d_scenarios);
		createFdsParts();
		createDevcParts();
		createModelCheckParts();
		createOutputQuantities();
		// Attaches the hidden parts made here and those the create methods appended; those methods
		// attach only their categories.
		for (APyroObject part : d_hiddenParts)
			attach(this, this, part);
		// The results archive and the last run are never attached to the model.
		d_resultsArchive = new ResultsArchive();
		d_lastRun = new FDSRun();
	}

	/** Empties the model; with fireEvent, tells the observers that the whole model changed. */
	public void resetModel(boolean fireEvent) {
		// Detaching and rebuilding happen inside one pause, so observers get the whole batch at
		// once.
		try (EventPause pause = openPause()) {
			// Cleared before the detach, so the selection holds no object that has left the model.
			d_selection.clearSelection();
			for (APyroObject category : d_categories)
				detach(this, category);
			for (APyroObject part : d_hiddenParts)
				detach(this, part);
			// Must come before createCategories, which appends to this list; without it the old
			// categories would stay beside the new ones.
			d_categories.clear();
			// A reset always lifts the write protection.
			d_writeProtect = null;
			createCategories();
			if (fireEvent)
				changedEvt(EVT_MODEL_CHANGED);
		}
	}

	@Override
	public IDomainObject getDomain() {
		return this;
	}

	@Override
	public Collection<? extends IPyroObject> getMembers() {
		return d_categories;
	}

	@Override
	public boolean changedEvt(Object... evts) {
		d_events.changed(this, evts);
		return true;
	}

	@Override
	public boolean isEquiv(Object obj) {
		// Only the same instance is equivalent, so two models are never equivalent.
		return obj == this;
	}

	/**
	 * Blocks until the lock is free. The same thread may lock again, but each call must be closed
	 * exactly once, as in try-with-resources, or the lock stays held.
	 */
	public Lock beginWrite() {
		d_writeLock.lock();
		return new Lock();
	}

	public DomainEvents getEvents() {
		return d_events;
	}

	@Override
	public EventPause openPause() {
		pauseUpdates();
		// The returned pause resumes the updates; each pause opened must be closed once.
		return this::resumeUpdates;
	}

	@Override
	public void pauseUpdates() {
		d_events.pause(true);
	}

	@Override
	public void pauseUpdates(boolean record) {
		d_events.pause(record);
	}

	@Override
	public void resumeUpdates() {
		d_events.resume();
	}

	public UndoFramework undoStack() {
		return d_undo;
	}

	public PyroTaskManager getTaskManager() {
		return d_taskManager;
	}

	public EltaBexSelectionModel getSelectionModel() {
		return d_selection;
	}

	public ReactionList getReactions() {
		return d_reactions;
	}

	public ParticleList getPartList() {
		return d_particles;
	}

	public TagRoot getTags() {
		return d_tags;
	}

	public ViewList getViews() {
		return d_views;
	}

	public boolean isWriteProtected() {
		return d_writeProtect != null;
	}

	WriteProtect getWriteProtect() {
		return d_writeProtect;
	}

	void setWriteProtect(WriteProtect writeProtect) {
		d_writeProtect = writeProtect;
	}

	/** Makes names valid in the model, that no other object has. */
	public NameGenerator getNames() {
		// An empty prefix: the names are only checked against those already in the model.
		return new NameGenerator("", getUsedNames());
	}

	/** Makes new names for objects of the type, that no other object has. */
	public NameGenerator getNames(Class<?> type) {
		return new NameGenerator(type.getSimpleName(), getUsedNames());
	}

	private Set<String> getUsedNames() {
		// the device models live in the hidden parts
		return Hierarchy.flatten(Stream.concat(d_categories.stream(), d_hiddenParts.stream()).toList(), INamed.class).stream().map(INamed::getName)
			.collect(Collectors.toSet());
	}

	/** The references between the model's objects. */
	public DepSnapshot getDependencies() {
		DepSnapshot ds = new DepSnapshot();
		ds.takeSnapshot(this);
		for (APyroObject part : d_hiddenParts)
			ds.takeSnapshot(part);
		return ds;
	}

	/** The references to the given object, among all of the model's. */
	public DepSnapshot getDependencies(IPyroObject obj) {
		// obj is not used; the answer covers the whole model.
		return getDependencies();
	}

	public DepSnapshot getDependencies(Collection<? extends IPyroObject> objs) {
		// The objects are not used either; the whole model's references are returned.
		return getDependencies();
	}

	/** Converts objects to blocks, under the options of the model (one store for them). */
	private final FDSRasterization d_rasterizations = new FDSRasterization(this);

	public FDSRasterization getRasterizations() {
		return d_rasterizations;
	}

	public RasterizationOptions getRastOptions() {
		return d_rasterizations.getRastOptions();
	}

	public void setRastProps(RasterizationOptions options) {
		d_rasterizations.setRastOptions(options);
	}

	/** Holds events back until the returned pause is closed; with record false, they are dropped. */
	public EventPause openPause(boolean record) {
		pauseUpdates(record);
		return this::resumeUpdates;
	}

	/** The meshes and mesh refinement zones */
	private GridList d_grids;

	/** The refinement of the meshes, kept until a batch of events changes meshes or zones */
	private final transient GridRefinementResultsCache d_refinementCache = new GridRefinementResultsCache(this);

	{
		// registered first, so the results are current for every other observer of a batch
		d_events.addObserver(d_refinementCache::update);
	}

	public GridList getGridManager() {
		return d_grids;
	}

	/** The meshes FDS is given: the enabled meshes split by the enabled refinement zones. */
	public RefinementZoneUtil.RefinementResults getRefinementResults() {
		return d_refinementCache.getResults();
	}

	/** The model's geometry tree: obstructions, holes, vents and the other model objects, in groups */
	private ModelComposite d_obstructions;

	/** The building's floors */
	private Composite<Floor> d_floors;

	public ModelComposite getObstructions() {
		return d_obstructions;
	}

	/** Every geometry source in the model. */
	public Collection<? extends IPyroGeomSrc> getAllGeom() {
		// Only the categories are searched, so geometry in hidden parts is not returned.
		return Hierarchy.flatten(d_categories, IPyroGeomSrc.class);
	}

	public Composite<Floor> getFloorManager() {
		return d_floors;
	}

	/** The surfaces (FDS SURF), the predefined ones included */
	private SurfaceManager d_surfaces;

	/** The solid materials (FDS MATL) */
	private MaterialManager d_matls;

	/** The appearances: colours and textures objects are drawn with */
	private MaterialDB d_appearances;

	public SurfaceManager getSurfaceMgr() {
		return d_surfaces;
	}

	/** The surface of the faces that name none. */
	public Surface getDefaultSurface() {
		// Read from the MISC settings of the simulation parameters, not from the surface manager.
		// Those settings start with the surface manager's default surface.
		return d_simParams.getMisc().getSurfDefault();
	}

	public MaterialManager getMaterialMgr() {
		return d_matls;
	}

	public MaterialDB getAppearances() {
		return d_appearances;
	}

	/** The appearances that some object of the model refers to. */
	public Set<eltabex.domain.appearance.Material> getInUseAppearances() {
		Set<eltabex.domain.appearance.Material> used = new LinkedIdentityHashSet<>();
		for (IPyroObject obj : getDependencies().getAllDependedOn())
			if (obj instanceof eltabex.domain.appearance.Material appearance)
				used.add(appearance);
		return used;
	}

	/** The species */
	private ExSpecList d_species;

	/** The simulation parameters: time, MISC settings, OpenMP */
	private SimParams d_simParams;

	/** The scenarios, one of them active */
	private ScenarioList d_scenarios;

	/** The archives of the model's FDS results */
	private ResultsArchive d_resultsArchive;

	/** The last FDS run; never null */
	private FDSRun d_lastRun;

	public ExSpecList getExSpecList() {
		return d_species;
	}

	public SimParams getSimParams() {
		return d_simParams;
	}

	public ScenarioList getScenarios() {
		return d_scenarios;
	}

	public ResultsArchive getResultsArchive() {
		return d_resultsArchive;
	}

	public FDSRun getLastFDSRun() {
		return d_lastRun;
	}

	/** The parts of the model the tree does not show. */
	public List<APyroObject> getHiddenParts() {
		return d_hiddenParts;
	}

	/**
	 * Makes the parts of a read model this model's, as a new model's are made: each category and
	 * hidden part is replaced by the read part of its class (a part an older file lacks stays new,
	 * a read part this build no longer has is dropped); the write protection, results archives and
	 * last run are the read ones.
	 */
	public void takeParts(eltabex.domain.Serialized read) {
		// The whole replacement sits in one pause. resetModel(false) sends no event of its own, so
		// observers get the single EVT_MODEL_CHANGED at the end.
		try (EventPause pause = openPause()) {
			// The reset makes fresh parts first, so a part the file lacks is still present. It
			// also lifts any old protection before the read one is set.
			resetModel(false);
			List<APyroObject> categories = takeParts(d_categories, read.categories);
			// The list object is kept and only its contents are swapped; the create methods append
			// to it, so it must stay mutable.
			d_categories.clear();
			d_categories.addAll(categories);
			d_hiddenParts = takeParts(d_hiddenParts, read.hiddenParts);
			d_writeProtect = read.writeProtect;
			// Without a read archive, both the fresh archive and the fresh last run are kept; the
			// last run is only taken together with the archive.
			if (read.resultsArchive != null) {
				d_resultsArchive = read.resultsArchive;
				d_lastRun = read.lastRun;
			}
			changedEvt(EVT_MODEL_CHANGED);
		}
	}

	private List<APyroObject> takeParts(List<APyroObject> parts, List<APyroObject> read) {
		List<APyroObject> unused = new ArrayList<>(read);
		List<APyroObject> taken = new ArrayList<>();
		for (APyroObject part : parts) {
			// Parts are matched by exact class, not by subtype. Of several read parts of one
			// class, the first is taken and the rest are dropped; with no match the fresh part
			// stays.
			APyroObject readPart = unused.stream().filter(r -> r.getClass() == part.getClass()).findFirst().orElse(part);
			// Removed by identity, so no read part is taken twice.
			unused.removeIf(r -> r == readPart);
			if (readPart != part) {
				detach(this, part);
				attach(this, this, readPart);
				// The getters read the fields, not the lists, so each field must follow the
				// replacement too.
				replaceField(part, readPart);
			}
			taken.add(readPart);
		}
		return List.copyOf(taken);
	}

	/** Points the field that holds the part (createCategories keeps each in one) at its replacement. */
	private void replaceField(APyroObject part, APyroObject replacement) {
		try {
			// Only fields declared in PyroMod itself are scanned, compared by identity. The caller
			// is PyroMod, so private fields need no setAccessible. A part kept in a final field
			// would make set throw, so part fields must not be final.
			for (java.lang.reflect.Field field : PyroMod.class.getDeclaredFields())
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.get(this) == part)
					field.set(this, replacement);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The controls the user defined, each a network of controls bridged to the model */
	private ControlMgr d_controls;

	public ControlMgr getControls() {
		return d_controls;
	}

	/** The output requests: slices over planes and boxes, isosurfaces (tree categories) */
	private eltabex.domain.output.SliceList d_slices;
	private eltabex.domain.output.Slice3dList d_slices3d;
	private Composite<eltabex.domain.output.Isosurface> d_isosurfaces;

	/** The solid profiles (FDS PROF) */
	private eltabex.domain.output.ProfList d_profList;

	/** The FDS records read that no object stands for, written back as they are */
	private eltabex.domain.tasks.InsertAdditionalRecordsTask.AdditionalRecords d_additionalRecords;

	/** Adds the output categories and the hidden parts of FDS writing to those just made. */
	private void createFdsParts() {
		d_slices = new eltabex.domain.output.SliceList();
		d_slices3d = new eltabex.domain.output.Slice3dList();
		d_isosurfaces = new Composite<>(Intl.intl("Isosurfaces"), eltabex.domain.output.Isosurface.class);
		for (APyroObject category : List.of(d_slices, d_slices3d, d_isosurfaces)) {
			d_categories.add(category);
			attach(this, this, category);
		}
		d_profList = new eltabex.domain.output.ProfList();
		d_additionalRecords = new eltabex.domain.tasks.InsertAdditionalRecordsTask.AdditionalRecords();
		// d_hiddenParts is immutable, so it is copied, extended and replaced. These hidden parts
		// are attached by createCategories after all the create methods have run, while the
		// categories above are attached at once.
		List<APyroObject> hidden = new ArrayList<>(d_hiddenParts);
		hidden.addAll(List.of(d_profList, d_additionalRecords));
		d_hiddenParts = List.copyOf(hidden);
	}

	public eltabex.domain.output.SliceList getSliceList() {
		return d_slices;
	}

	public eltabex.domain.output.Slice3dList getSlice3dList() {
		return d_slices3d;
	}

	public Composite<eltabex.domain.output.Isosurface> getIsosurfaces() {
		return d_isosurfaces;
	}

	public eltabex.domain.output.ProfList getProfList() {
		return d_profList;
	}

	public eltabex.domain.tasks.InsertAdditionalRecordsTask.AdditionalRecords getAdditionalRecords() {
		return d_additionalRecords;
	}

	/** The FDS records read that no object stands for, as text; empty when there are none. */
	public String getUnprocessedRecords() {
		return d_additionalRecords.getRecords();
	}

	/** The devices */
	private eltabex.domain.devices.DeviceManager d_devices;

	/** The HVAC parts that are not in the geometry (leaks, ...) */
	private eltabex.domain.hvac.HvacList d_hvac;

	/** The pressure zones and the leaks between them */
	private eltabex.domain.zones.ZoneMgr d_zones;

	/** The device models (FDS PROP), which the tree does not show */
	private eltabex.domain.devices.DeviceModels d_deviceModels;

	/** Adds the categories of devices, HVAC and zones, and the device models, to the parts just made. */
	private void createDevcParts() {
		d_devices = new eltabex.domain.devices.DeviceManager();
		d_hvac = new eltabex.domain.hvac.HvacList();
		d_zones = new eltabex.domain.zones.ZoneMgr();
		for (APyroObject category : List.of(d_devices, d_hvac, d_zones)) {
			d_categories.add(category);
			attach(this, this, category);
		}
		d_deviceModels = new eltabex.domain.devices.DeviceModels();
		// Copied, extended and replaced as in createFdsParts; createCategories attaches it later.
		List<APyroObject> hidden = new ArrayList<>(d_hiddenParts);
		hidden.add(d_deviceModels);
		d_hiddenParts = List.copyOf(hidden);
	}

	public eltabex.domain.devices.DeviceManager getDevices() {
		return d_devices;
	}

	public eltabex.domain.hvac.HvacList getHvacList() {
		return d_hvac;
	}

	public eltabex.domain.zones.ZoneMgr getZoneMgr() {
		return d_zones;
	}

	/** The objects that link others (leaks between zones, ...), wherever they are kept. */
	public eltabex.domain.bridge.BridgeList getBridges() {
		// A new list is made on each call, from the categories only; the hidden parts are not
		// passed.
		return new eltabex.domain.bridge.BridgeList(getMembers());
	}

	public Composite<eltabex.domain.devices.sprayers.SprayModel> getSprayModels() {
		return d_deviceModels.getSprayModels();
	}

	public Composite<eltabex.domain.devices.detectors.SprinklerLinkModel> getSprinklerLinkModels() {
		return d_deviceModels.getSprinklerLinkModels();
	}

	public Composite<eltabex.domain.devices.detectors.HeatLinkModel> getHeatLinkModels() {
		return d_deviceModels.getHeatLinkModels();
	}

	public Composite<eltabex.domain.devices.detectors.SmokeLinkModel> getSmokeLinkModels() {
		return d_deviceModels.getSmokeLinkModels();
	}

	/** The model checks (a tree category, saved with the model) */
	private eltabex.domain.auditing.ModelCheckManager d_modelChecks;

	/** Adds the category of model checks to those just made. */
	private void createModelCheckParts() {
		d_modelChecks = new eltabex.domain.auditing.ModelCheckManager();
		d_categories.add(d_modelChecks);
		attach(this, this, d_modelChecks);
	}

	public eltabex.domain.auditing.ModelCheckManager getModelCheckMgr() {
		return d_modelChecks;
	}

	/** The quantities of the whole model's output: boundary files, Plot3D, HVAC nodes and ducts */
	private eltabex.domain.output.OutputQuantities.Boundary d_boundaryQuantities;
	private eltabex.domain.output.OutputQuantities.Plot3d d_plot3d;
	private eltabex.domain.output.OutputQuantities.HvacNode d_hvacNodeOutput;
	private eltabex.domain.output.OutputQuantities.HvacDuct d_hvacDuctOutput;

	/** Adds the output quantities to the hidden parts just made. */
	private void createOutputQuantities() {
		d_boundaryQuantities = new eltabex.domain.output.OutputQuantities.Boundary();
		d_plot3d = new eltabex.domain.output.OutputQuantities.Plot3d();
		d_hvacNodeOutput = new eltabex.domain.output.OutputQuantities.HvacNode();
		d_hvacDuctOutput = new eltabex.domain.output.OutputQuantities.HvacDuct();
		// Copied, extended and replaced as in createFdsParts; createCategories attaches these
		// later.
		List<APyroObject> hidden = new ArrayList<>(d_hiddenParts);
		hidden.addAll(List.of(d_boundaryQuantities, d_plot3d, d_hvacNodeOutput, d_hvacDuctOutput));
		d_hiddenParts = List.copyOf(hidden);
	}

	public eltabex.domain.output.OutputQuantities.Boundary getBoundaryQuantities() {
		return d_boundaryQuantities;
	}

	public eltabex.domain.output.OutputQuantities.Plot3d getPlot3d() {
		return d_plot3d;
	}

	public eltabex.domain.output.OutputQuantities.HvacNode getHvacNodeOutput() {
		return d_hvacNodeOutput;
	}

	public eltabex.domain.output.OutputQuantities.HvacDuct getHvacDuctOutput() {
		return d_hvacDuctOutput;
	}
}
