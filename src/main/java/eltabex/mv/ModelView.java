package eltabex.mv;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JPanel;

import eltabex.EltaBexColors;
import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.IHvacObject;
import eltabex.domain.output.Slice;
import eltabex.domain.view.View;
import eltabex.domain.view.Viewpoint;
import eltabex.domain.zones.Zone;
import eltabex.mv.displays.APyroDisplayMgr;
import eltabex.mv.displays.DisplayFilter;
import eltabex.mv.displays.EventResult;
import eltabex.mv.displays.GeomDisplayMgr;
import eltabex.mv.displays.GridDisplayManager;
import eltabex.mv.displays.IPyroDisplayMgr;
import eltabex.mv.displays.LabelMgr;
import eltabex.mv.displays.ToolLabelDisplayMgr;

import thunderheadeng.scene3d.nativebuffered.CameraRecord;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.text.IDisplayableTextSrc;
import thunderheadeng.util.Events;

/**
 * The 3D view of the model, with its navigation tool. Its display managers keep the scene's
 * objects (geometry, meshes, labels, tool labels) in step with the model's events and the view's
 * filters.
 */
public class ModelView extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of objects the user shows or hides in the view, with the model types each hides.
	 * FDSPREVIEW draws FDS objects as the blocks FDS makes of them.
	 */
	public enum Filter {
		/**
		 * FDSPREVIEW hides no model type; it only sets the draw props' preview flag.
		 */
		FDSPREVIEW, OBSTRUCTIONS(IObstruction.class), HOLES(IHole.class), VENTS(Vent.class),
		INIT(InitRegion.class), PARTCLOUDS(PartCloud.class), DEVICES(IDevice.class), HVAC(IHvacObject.class),
		ZONES(Zone.class), SLICES(Slice.class),
		LABELS(LabelMgr.Filter.class), CAD(GenericGeomSrc.class), CAMERAS(Viewpoint.class);

		private final List<Class<?>> d_types;

		Filter(Class<?>... types) {
			d_types = List.of(types);
		}
	}

	/** The kinds of objects the view shows, saved with the model. */
	public static final class ModelViewFilterProps implements Serializable {
		private static final long serialVersionUID = 1L;

		/** What a new model shows: all but the FDS preview, HVAC, zones, CAD and cameras */
		public static final ModelViewFilterProps DEFAULT = new ModelViewFilterProps(
			EnumSet.complementOf(EnumSet.of(Filter.FDSPREVIEW, Filter.HVAC, Filter.ZONES, Filter.CAD,
				Filter.CAMERAS)));

		private final EnumSet<Filter> d_shown;

		/** @param shown the kinds shown; the others are hidden */
		public ModelViewFilterProps(EnumSet<Filter> shown) {
			// The set is copied, so later changes to the caller's set do not change what is shown.
			d_shown = EnumSet.copyOf(shown);
		}

		public boolean isShown(Filter filter) {
			return d_shown.contains(filter);
		}
	}

	private final PyroDrawProps d_drawProps = new PyroDrawProps();
	private final EltaBexColors d_colors = new EltaBexColors();
	private final ModelScene d_scene = new ModelScene();
	private final DisplayFilter d_filter = new DisplayFilter();
	private final GeomDisplayMgr d_geomMgr;
	private final GridDisplayManager d_gridMgr;
	/** In the order they take a batch of events: labels after the geometry they hang under */
	private final List<IPyroDisplayMgr> d_mgrs;

	private ModelViewFilterProps d_filterProps = ModelViewFilterProps.DEFAULT;
	private View.NavTool d_navTool = View.NavTool.SELECT;
	private Floor d_activeFloor;
	private int d_snapper;
	/** The camera the view looks through. */
	private CameraRecord d_camera = new CameraRecord(new javax.vecmath.Point3d(-10, -10, 10),
		new javax.vecmath.Point3d(), new javax.vecmath.Vector3d(0, 0, 1));

	/** The view of the model, whose events it follows from now on. */
	public ModelView(PyroMod mod) {
		super(new BorderLayout());
		// The refinement preview is filtered from the start, so it stays hidden until the user
		// asks for it.
		d_filter.setFiltering(GridVis.RefinementPreview.class, true);
		// Filters are set before the managers are built, so their first displays already follow
		// them.
		applyFilters(d_filterProps);
		d_geomMgr = new GeomDisplayMgr(mod, this, d_scene, d_filter);
		d_gridMgr = new GridDisplayManager(mod, d_scene, this, d_filter);
		final LabelMgr labelMgr = new LabelMgr(mod, this, d_scene, d_filter,
			new IPyroDisplayMgr.ObjFilter<>(IDisplayableTextSrc.class, IPyroGeomSrc.class::isInstance), d_geomMgr);
		final ToolLabelDisplayMgr toolLabelMgr = new ToolLabelDisplayMgr(mod, this,
			APyroDisplayMgr.newSceneMap(d_scene), d_drawProps, d_filter, src -> true);
		// Labels come after the geometry they hang under, so a batch reaches the geometry displays
		// first.
		d_mgrs = List.of(d_geomMgr, d_gridMgr, labelMgr, toolLabelMgr);
		d_colors.addColorChangedListener(e -> labelMgr.updateColors(d_colors));
		// Displays are made only once every manager is built, as the display manager base
		// requires.
		d_mgrs.forEach(IPyroDisplayMgr::addAll);
		// The observer is added last, so no event reaches a manager before its displays exist.
		mod.getEvents().addObserver(this::processEvents);
	}

	private void processEvents(Events events) {
		final EventResult result = new EventResult();
		// All managers share one result, so a batch causes at most one repaint.
		for (IPyroDisplayMgr mgr : d_mgrs)
			mgr.processEvents(events, result);
		if (result.isRepaintRequested())
			getRenderComp().repaint();
	}

	/** @return the scene the view shows */
	public ModelScene getScene() {
		return d_scene;
	}

	/** @return the component the scene is drawn on */
	public Component getRenderComp() {
		return this;
	}

	public PyroDrawProps getDrawProps() {
		return d_drawProps;
	}

	public EltaBexColors getColors() {
		return d_colors;
	}

	public ModelViewFilterProps getModelViewFilters() {
		return d_filterProps;
	}

	/** Shows and hides kinds of objects (the filters saved with a model; null, as a model saved without them: the defaults). */
	public void setModelViewFilters(ModelViewFilterProps props) {
		// The preview flag is read before the filters change, so the geometry is made again only
		// when the flag actually flips.
		final boolean preview = d_drawProps.isFDSPreview();
		d_filterProps = props != null ? props : ModelViewFilterProps.DEFAULT;
		applyFilters(d_filterProps);
		if (preview != d_drawProps.isFDSPreview())
			d_geomMgr.updateAll();
		getRenderComp().repaint();
	}

	private void applyFilters(ModelViewFilterProps props) {
		// Every type is set each time, so a kind shown again is unfiltered, not left hidden.
		for (Filter filter : Filter.values())
			for (Class<?> type : filter.d_types)
				d_filter.setFiltering(type, !props.isShown(filter));
		d_drawProps.setFDSPreview(props.isShown(Filter.FDSPREVIEW));
	}

	/** @return the floor the view shows the meshes at, null for none */
	public Floor getActiveFloor() {
		return d_activeFloor;
	}

	public void setActiveFloor(Floor floor) {
		d_activeFloor = floor;
		d_gridMgr.setActiveFloor(floor);
	}

	/** @return the snapping mode of the view's tools (in orthographic views the meshes show only in mode 2) */
	public int getCurrentSnapper() {
		return d_snapper;
	}

	public void setActiveSnapper(int snapper) {
		d_snapper = snapper;
		// The snapping mode decides where meshes show, so the grid displays are made again.
		d_gridMgr.updateAll();
	}

	/** @return whether a tool of the view is editing the object (no tool of the view edits objects) */
	public boolean isInteractive(Object obj) {
		return false;
	}

	public void setNavTool(View.NavTool tool) {
		d_navTool = tool;
	}

	/** Stops a tool that is halfway through its work, going back to selecting. */
	public void cancelCurrentTool() {
		d_navTool = View.NavTool.SELECT;
	}

	/** Points the camera at the whole model (the scene is not drawn: nothing to move). */
	public void resetCurrentCamera() {
	}

	/** @return the camera the view looks through */
	public CameraRecord getCamera() {
		return d_camera;
	}

	/** Looks through the camera. */
	public void setCamera(CameraRecord camera) {
		d_camera = camera;
		getRenderComp().repaint();
	}
}
