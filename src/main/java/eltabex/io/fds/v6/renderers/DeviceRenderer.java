/*
 * The render method sends each device down one of two paths. A measuring device gets one DEVC per
 * enabled measurement through renderMeasurement, preceded by a PROP of its own where it has one.
 * Any other device gets a single DEVC, to which render adds its kind's parameters. Both paths
 * start from newDevc, which sets the ID and location, and end by handing the record to the record
 * renderer. renderAlarm, renderFlags, renderFreeze and renderActivation turn alarms, trip flags
 * and input pins into parameters, using SignalIds to name what a pin is connected to. read goes
 * the other way and returns false for any DEVC it does not turn into a measurer.
 */
package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IAttachedPointDevice;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.ALinkDetector;
import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.hvac.HvacDevice;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.devices.measurers.InnerTempMeasurer;
import eltabex.domain.devices.measurers.PressureCoeffMeasurer;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.sprayers.ASprayer;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityStat;
import eltabex.domain.quantity.QuantityType;
import eltabex.domain.signals.IInPin;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.FDS6QuantityMap;
import eltabex.io.fds.v6.IFDS6Reader;
import eltabex.unitsystem.SIUS;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.units.UnitPoint3D;

/**
 * Writes devices as DEVC records: one for each measurement a measuring device makes (its ID with
 * the measurement's name where it makes several), with its quantity, where it measures (XYZ and
 * ORIENTATION or IOR, XB), its alarm (SETPOINT, TRIP_DIRECTION, INITIAL_STATE, LATCH=.FALSE. where
 * it does not stay on: FDS latches by default), whether it is relative, and what freezes it
 * (NO_UPDATE_DEVC_ID, NO_UPDATE_CTRL_ID). Detectors and sprayers name their model's PROP; a
 * thermocouple and a pressure coefficient measurer write a PROP of their own. A nozzle sprays while
 * what it is connected to is on (QUANTITY='CONTROL'), from the start where it is connected to
 * nothing. Read back, a DEVC of a quantity at a point or over a box, with no other object's ID,
 * is a measuring device; other DEVC records are kept as they stand.
 */
public class DeviceRenderer extends AFDS6Renderer implements IFDS6Reader {
	/** The direction a device points unless given another. */
	private static final Vector3d DOWN = new Vector3d(0, 0, -1);
	/** Parameters whose DEVC a measuring device does not stand for. */
	private static final List<String> NOT_READ = List.of("PROP_ID", "CTRL_ID", "DEVC_ID", "NO_UPDATE_DEVC_ID",
		"NO_UPDATE_CTRL_ID", "DUCT_ID", "NODE_ID", "DEPTH", "TEMPORAL_STATISTIC", "QUANTITY2", "INIT_ID");

	/**
	 * Turns a quantity into QUANTITY and its companion parameters, and back; both render and read
	 * go through it.
	 */
	private final FDS6QuantityMap d_quantityMap;

	public DeviceRenderer(FDS6QuantityMap quantityMap) {
		d_quantityMap = quantityMap;
	}

	/**
	 * render casts each of these to IDevice, so every type added here must be a device.
	 */
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(IMeasurer.class);
		types.add(APointDetector.class);
		types.add(Timer.class);
		types.add(ASprayer.class);
		types.add(AspiratorSampler.class);
	}

	/**
	 * Hands on the model objects whose IDs the DEVC records name through PROP_ID.
	 */
	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		if (o instanceof ALinkDetector<?> detector)
			refs.accept(detector.getModel());
		if (o instanceof SprinklerLink link)
			refs.accept(link.getModel());
		// a sprinkler's link is written with its spray
		if (o instanceof ASprayer sprayer)
			refs.accept(sprayer.getSprayModel());
	}

	/**
	 * A measurer is handled entirely by renderMeasurement: measurements that are not enabled are
	 * skipped, so a measurer with none enabled writes nothing but still counts as rendered.
	 */
	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		IDevice device = (IDevice) o;
		if (device instanceof IMeasurer measurer) {
			for (int m = 0; m < measurer.getNumMeasurements(); m++)
				if (measurer.getMsrInfo(m).isEnabled())
					renderMeasurement(props, measurer, m);
			return true;
		}
		// A device that is not a measurer has a single signal, so its DEVC takes the ID of index
		// 0.
		FDSRenderRecord rec = newDevc(props, SignalIds.devcId(props, device, 0), device);
		if (device instanceof APointDetector detector) {
			if (detector instanceof ALinkDetector<?> link)
				rec.setValue("PROP_ID", id(props, link.getModel()));
			else if (detector instanceof SprinklerLink link)
				rec.setValue("PROP_ID", id(props, link.getModel()));
			else if (detector instanceof CableFailDetector cable) {
				// A cable fail detector has no model PROP; it measures inside-wall temperature
				// facing its IOR and trips at the failure temperature.
				rec.setValue("IOR", VentRenderer.ior(cable.getLocation().getOrientation()));
				rec.setValue("QUANTITY", Quantity.INSIDE_WALL_TEMPERATURE.id);
				rec.setValue("SETPOINT", cable.getFailureTemp());
			}
			// Every point detector writes its trip flags and freeze inputs, whichever of the
			// branches above it took.
			renderFlags(rec, detector.getTripFlags());
			renderFreeze(props, rec, detector.getFreezePin());
		} else if (device instanceof Timer timer) {
			rec.setValue("QUANTITY", Quantity.TIME.id);
			renderAlarm(rec, timer.getAlarmInfo());
			renderFreeze(props, rec, timer.getFreezePin());
		} else if (device instanceof Sprinkler sprinkler) {
			// A sprinkler's PROP ID is built from both its spray model and its link model.
			rec.setValue("PROP_ID", PropRenderer.sprinklerPropId(props, sprinkler.getSprayModel(), sprinkler.getLinkModel()));
		} else if (device instanceof Nozzle nozzle) {
			rec.setValue("PROP_ID", id(props, nozzle.getSprayModel()));
			renderActivation(props, rec, nozzle.getInputPin());
		} else if (device instanceof AspiratorSampler sampler) {
			rec.setValue("QUANTITY", Quantity.DENSITY.id);
			rec.setValue("SPEC_ID", "SOOT");
			// A sampler with no aspirator is written without DEVC_ID.
			if (sampler.getAspirator() != null)
				rec.setValue("DEVC_ID", SignalIds.devcId(props, sampler.getAspirator(), 0));
			rec.setValue("FLOWRATE", sampler.getFlowRate());
			rec.setValue("DELAY", sampler.getDelay());
		}
		// The record is handed on only after every parameter is set.
		props.render(rec, o);
		return true;
	}

	/**
	 * Writes one measurement m of the measurer as a DEVC, with a PROP of its own written just
	 * before it where the measurer has bead or velocity properties.
	 */
	private void renderMeasurement(IFDSRecordRenderer props, IMeasurer measurer, int m) {
		String id = SignalIds.devcId(props, (IDevice) measurer, m);
		String propId = null;
		if (measurer instanceof Thermocouple tc) {
			// The PROP ID is the DEVC ID plus "_PROP"; for example, a thermocouple measurement
			// with the ID TC1 gets TC1_PROP.
			FDSRenderRecord prop = newProp(id);
			prop.setValue("BEAD_DIAMETER", tc.getBeadDiameter());
			prop.setValue("BEAD_EMISSIVITY", tc.getEmissivity());
			prop.setValue("BEAD_DENSITY", tc.getBeadDensity());
			prop.setValue("BEAD_SPECIFIC_HEAT", tc.getBeadSpecHeat());
			// The PROP has no owning object; it must be rendered before the DEVC that names it.
			props.render(prop, null);
			propId = prop.getString("ID");
		} else if (measurer instanceof PressureCoeffMeasurer pc) {
			FDSRenderRecord prop = newProp(id);
			prop.setValue("CHARACTERISTIC_VELOCITY", pc.getCharacteristicVel());
			props.render(prop, null);
			propId = prop.getString("ID");
		}
		FDSRenderRecord rec = newDevc(props, id, (IDevice) measurer);
		rec.setValue("PROP_ID", propId);
		// The quantity fills only the named parameters it needs; for example, a species quantity
		// also sets SPEC_ID.
		d_quantityMap.renderQuantity(rec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID", "DUCT_ID", "NODE_ID", "CTRL_ID",
			measurer.getQuantity(m));
		if (measurer instanceof StatisticsDevc stats) {
			rec.setValue("SPATIAL_STATISTIC", stats.getSpatialStat() == null ? null : stats.getSpatialStat().id);
			rec.setValue("TEMPORAL_STATISTIC", stats.getTemporalStat() == null ? null : stats.getTemporalStat().id);
		} else if (measurer instanceof HvacDevice hvac) {
			rec.setValue("TEMPORAL_STATISTIC", hvac.getTemporalStat() == null ? null : hvac.getTemporalStat().id);
		} else if (measurer instanceof InnerTempMeasurer inner) {
			rec.setValue("DEPTH", inner.getDepth());
		} else if (measurer instanceof SolidDensityMeasurer density) {
			rec.setValue("DEPTH", density.getDepth());
		} else if (measurer instanceof Aspirator aspirator) {
			rec.setValue("BYPASS_FLOWRATE", aspirator.getBypassFlowRate());
		}
		// Only measurement m's own alarm is written; a measurement without one gets no SETPOINT.
		AlarmInfo alarm = measurer.getMsrInfo(m).getAlarmInfo();
		if (alarm != null)
			renderAlarm(rec, alarm);
		rec.setValue("RELATIVE", measurer.isRelative(), false);
		renderFreeze(props, rec, measurer.getFreezePin());
		props.render(rec, measurer);
	}

	private static FDSRenderRecord newProp(String deviceId) {
		FDSRenderRecord prop = FDS6Const.newRenderRecord("PROP");
		prop.setValue("ID", deviceId + "_PROP");
		return prop;
	}

	/** @return a DEVC of the ID at where the device measures */
	private static FDSRenderRecord newDevc(IFDSRecordRenderer props, String id, IDevice device) {
		// The location cases are tried in order, so a device matching several kinds is placed by
		// the first one.
		FDSRenderRecord rec = FDS6Const.newRenderRecord("DEVC");
		rec.setValue("ID", id);
		if (device instanceof IAttachedPointDevice attached) {
			AttachedPointLoc loc = attached.getAttachedLocation();
			renderXYZ(rec, "XYZ", new UnitPoint3D(loc.getLoc(), Geometry.LU));
			rec.setValue("IOR", loc.getIOR());
		} else if (device instanceof IFreePointDevice free) {
			FreePointLoc loc = free.getLocation();
			renderXYZ(rec, "XYZ", new UnitPoint3D(loc.getLoc(), Geometry.LU));
			Vector3d dir = loc.getOrientation();
			// Pointing down within 1e-9 writes no ORIENTATION; for example, (0,0,-1) is left out,
			// while (0,0,1) is written as 0,0,1.
			if (!dir.epsilonEquals(DOWN, 1e-9))
				rec.setValue("ORIENTATION", new double[] { dir.x, dir.y, dir.z });
		} else if (device instanceof IBeamDevice beam) {
			Point3d p1 = beam.getBeam().getP1(FDS_LENGTH), p2 = beam.getBeam().getP2(FDS_LENGTH);
			// The end points are not sorted into min and max, so the record keeps which end is P1.
			rec.setValue("XB", new double[] { p1.x, p2.x, p1.y, p2.y, p1.z, p2.z });
		} else if (device instanceof AABoxMeasurer box) {
			renderXB(rec, "XB", box.getBox().min, box.getBox().max);
		} else if (!(device instanceof HvacDevice) && !props.getProps().getRasterGrids().isEmpty()) {
			// a device measuring no place (time) still stands in the domain
			Grid mesh = props.getProps().getRasterGrids().get(0);
			renderXYZ(rec, "XYZ", mesh.getMinPoint());
		}
		return rec;
	}

	/** Writes the alarm: its setpoint and how it trips. */
	static void renderAlarm(FDSRenderRecord rec, AlarmInfo alarm) {
		rec.setValue("SETPOINT", alarm.setpoint);
		if ((alarm.tripFlags & TripFlags.toFlags(true, false, false)) == 0)
			rec.setValue("TRIP_DIRECTION", -1);
		renderFlags(rec, alarm.tripFlags);
	}

	private static void renderFlags(FDSRenderRecord rec, int tripFlags) {
		// The second flag is the initial state; the third, tested through TripFlags.latch, is
		// latching. LATCH is written only when it is off.
		rec.setValue("INITIAL_STATE", (tripFlags & TripFlags.toFlags(false, true, false)) != 0, false);
		if (!TripFlags.latch(tripFlags))
			rec.setValue("LATCH", false);
	}

	/** Writes what freezes the device's values while it is on. */
	private static void renderFreeze(IFDSRecordRenderer props, FDSRenderRecord rec, IInPin freeze) {
		// A control input is named by NO_UPDATE_CTRL_ID, and a device input by NO_UPDATE_DEVC_ID.
		for (SignalIds.Ref ref : SignalIds.inputs(props, freeze))
			rec.setValue(ref.ctrl() ? "NO_UPDATE_CTRL_ID" : "NO_UPDATE_DEVC_ID", ref.id());
	}

	/**
	 * Writes that the device is on while what it is connected to is on: a control directly, else a
	 * control of its own of any of them; from the start when it is connected to nothing.
	 */
	private static void renderActivation(IFDSRecordRenderer props, FDSRenderRecord rec, IInPin input) {
		List<SignalIds.Ref> refs = SignalIds.inputs(props, input);
		// With no inputs, a TIME alarm at setpoint 0 switches the device on at the start.
		if (refs.isEmpty()) {
			rec.setValue("QUANTITY", Quantity.TIME.id);
			rec.setValue("SETPOINT", 0.0);
			return;
		}
		String ctrlId = refs.get(0).id();
		// A single control is named directly; a single device or several inputs get a CTRL of
		// FUNCTION_TYPE ANY. For example, nozzle N1 connected to D1 and D2 gets N1_CTRL with
		// INPUT_ID D1,D2.
		if (refs.size() > 1 || !refs.get(0).ctrl()) {
			// Needs the ID that newDevc already set; the CTRL is written before the DEVC that
			// names it.
			ctrlId = rec.getString("ID") + "_CTRL";
			FDSRenderRecord ctrl = FDS6Const.newRenderRecord("CTRL");
			ctrl.setValue("ID", ctrlId);
			ctrl.setValue("FUNCTION_TYPE", "ANY");
			ctrl.setValue("INPUT_ID", ControlRenderer.ids(refs));
			props.render(ctrl, null);
		}
		rec.setValue("QUANTITY", "CONTROL");
		rec.setValue("CTRL_ID", ctrlId);
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("DEVC");
	}

	/**
	 * Returning false leaves the record to be kept as it stands.
	 */
	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		// A DEVC naming another object or holding any parameter in NOT_READ is left alone.
		if (NOT_READ.stream().anyMatch(rec::has))
			return false;
		IQuantity quantity = d_quantityMap.readQuantity(ctx, rec, "QUANTITY", "SPEC_ID", "MATL_ID");
		String name = rec.getString("ID");
		if (quantity == null || name == null)
			return false;
		UnitPoint3D xyz = readXYZ(rec, "XYZ");
		AABoxGeom box = readXB(rec, "XB");
		Double ior = rec.getDouble("IOR");
		double[] orient = rec.getDoubles("ORIENTATION");
		ADevice device;
		// IOR with a solid quantity gives a measurer on a surface. XYZ with IOR but no solid
		// quantity falls to the box cases and, having no XB, returns false.
		if (xyz != null && ior != null && quantity.get().quantityType == QuantityType.SOLID) {
			device = new SolidPointMeasurer(name, quantity, new AttachedPointLoc(xyz.getPoint3dValue(Geometry.LU), ior.intValue()));
		} else if (xyz != null && ior == null) {
			device = new GasPointMeasurer(name, quantity, new FreePointLoc(xyz.getPoint3dValue(Geometry.LU),
				orient != null && orient.length == 3 ? new Vector3d(orient) : DOWN));
		} else if (box != null && rec.has("SPATIAL_STATISTIC")) {
			QuantityStat stat = stat(rec.getString("SPATIAL_STATISTIC"));
			// An unknown statistic name leaves the record unread.
			if (stat == null)
				return false;
			device = new StatisticsDevc(name, quantity, box, stat, null);
		} else if (box != null) {
			device = new AABoxMeasurer(name, quantity, box);
		} else {
			return false;
		}
		// Every branch above creates a measurer, so this cast holds.
		IMeasurer measurer = (IMeasurer) device;
		Double setpoint = rec.getDouble("SETPOINT");
		if (setpoint != null) {
			Double dir = rec.getDouble("TRIP_DIRECTION");
			// The setpoint is taken in the quantity's unit type. A missing TRIP_DIRECTION counts
			// as rising, INITIAL_STATE defaults to off and LATCH to on. For example, SETPOINT=60
			// with TRIP_DIRECTION=-1 gives a falling, latching alarm.
			measurer.getMsrInfo(0).setAlarmInfo(new AlarmInfo(SIUS.newud(setpoint, quantity.get().unitType),
				TripFlags.toFlags(dir == null || dir > 0, rec.getBoolean("INITIAL_STATE", false), rec.getBoolean("LATCH", true))));
		}
		measurer.setIsRelative(rec.getBoolean("RELATIVE", false));
		// Keeps the record's other parameters on the device.
		readCustomProps(rec, device);
		ctx.add(ctx.getModel().getDevices(), device);
		return true;
	}

	/**
	 * Looks the name up across every statistic; an unknown or null name gives null.
	 */
	private static QuantityStat stat(String id) {
		for (QuantityStat stat : QuantityStat.values())
			if (stat.id.equals(id))
				return stat;
		return null;
	}
}
