package eltabex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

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

	public PyroMod() {
		attach(this, this, d_selection);
		createCategories();
	}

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
		d_categories.addAll(List.of(d_floors, d_obstructions, d_grids, d_surfaces, d_matls, d_appearances,
			d_reactions, d_species, d_particles, d_views, d_tags));
		for (APyroObject category : d_categories)
			attach(this, this, category);
		// parts of the model that the tree does not show
		d_simParams = new SimParams(d_surfaces.getDefaultSurfaceObj());
		d_scenarios = new ScenarioList();
		d_hiddenParts = List.of(d_simParams, d_scenarios);
		for (APyroObject part : d_hiddenParts)
			attach(this, this, part);
		d_resultsArchive = new ResultsArchive();
		d_lastRun = new FDSRun();
	}

	/** Empties the model; with fireEvent, tells the observers that the whole model changed. */
	public void resetModel(boolean fireEvent) {
		try (EventPause pause = openPause()) {
			d_selection.clearSelection();
			for (APyroObject category : d_categories)
				detach(this, category);
			for (APyroObject part : d_hiddenParts)
				detach(this, part);
			d_categories.clear();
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
		return obj == this;
	}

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
		return new NameGenerator("", getUsedNames());
	}

	/** Makes new names for objects of the type, that no other object has. */
	public NameGenerator getNames(Class<?> type) {
		return new NameGenerator(type.getSimpleName(), getUsedNames());
	}

	private Set<String> getUsedNames() {
		return Hierarchy.flatten(d_categories, INamed.class).stream().map(INamed::getName)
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
		return getDependencies();
	}

	public DepSnapshot getDependencies(Collection<? extends IPyroObject> objs) {
		return getDependencies();
	}

	// ---- rast ----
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

	// ---- grid ----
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

	// ---- geom ----
	/** The model's geometry tree: obstructions, holes, vents and the other model objects, in groups */
	private ModelComposite d_obstructions;

	/** The building's floors */
	private Composite<Floor> d_floors;

	public ModelComposite getObstructions() {
		return d_obstructions;
	}

	/** Every geometry source in the model. */
	public Collection<? extends IPyroGeomSrc> getAllGeom() {
		return Hierarchy.flatten(d_categories, IPyroGeomSrc.class);
	}

	public Composite<Floor> getFloorManager() {
		return d_floors;
	}

	// ---- surf ----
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

	// ---- spec ----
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
}
