/*
 * Tests devices in the model: replacing a deleted sprinkler link model, where HVAC devices stand,
 * how a control's bounds follow a change in the unit of the measurement wired to it, alarm output
 * pins and latching, events from restore copies, and which quantities each measuring device
 * accepts. Devices are added through ModelTestBase.run, and a deletion first points each dependent
 * at a replacement in the same session, so one undo reverses the whole step. A device's place is
 * read from its flattened geometry: a Point gives the location, and EmptyGeom means there is no
 * single place.
 */
package eltabex.domain.devices;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.hvac.DuctDevice;
import eltabex.domain.devices.hvac.HvacDevice;
import eltabex.domain.devices.hvac.NodeDevice;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.SignalsUtil;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.Tasks;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

class DevicesTest extends ModelTestBase {
	/**
	 * The local geometry of the device's flattened geometry node; in these tests it is a Point or
	 * EmptyGeom.
	 */
	private static IGeom location(IDevice devc) {
		return devc.getGeom().flatten().getLocalGeom();
	}

	/**
	 * Builds a node whose position, in meters, is set through its XYZ property.
	 */
	private HvacNode node(String name, double x, double y, double z) {
		HvacNode node = new HvacNode(name);
		node.setProp("XYZ", new UnitPoint3D(x, y, z, SI.METER));
		return node;
	}

	@Test
	void deletedSprinklerLinkModelIsReplacedAndUndone() {
		SprinklerLinkModel fast = new SprinklerLinkModel("fast"), slow = new SprinklerLinkModel("slow");
		SprayModel spray = new SprayModel("spray", null);
		Sprinkler sprinkler = new Sprinkler("sprk", spray, fast, new FreePointLoc());
		run("Add", undo -> {
			AddTask.add(undo, d_mod.getSprinklerLinkModels(), fast, slow);
			AddTask.add(undo, d_mod.getSprayModels(), spray);
			AddTask.add(undo, d_mod.getDevices(), sprinkler);
		});
		Set<IPyroObject> candidates = new HashSet<>(List.of(slow, spray, sprinkler));
		// Only another link model may replace fast, so the spray model and the sprinkler itself
		// are removed.
		sprinkler.removeInvalidReplacements(fast, candidates);
		assertEquals(Set.of(slow), candidates);

		DepSnapshot ds = d_mod.getDependencies();
		run("Delete", undo -> {
			// Each dependent of fast, here the sprinkler, is pointed at slow before fast is
			// deleted in the same session.
			for (Dependency dep : List.copyOf(ds.getDependents(fast)))
				DependencyTasks.replaceRef(undo, ds, dep.source, fast, slow);
			Tasks.taskDelete(undo, List.of(fast));
		});
		assertSame(slow, sprinkler.getLinkModel());
		assertEquals(List.of(slow), List.copyOf(d_mod.getSprinklerLinkModels().getMembers()));
		d_mod.undoStack().undo();
		assertSame(fast, sprinkler.getLinkModel());
		// Undo also puts fast back ahead of slow in the member order.
		assertEquals(List.of(fast, slow), List.copyOf(d_mod.getSprinklerLinkModels().getMembers()));
	}

	@Test
	void hvacDevicesStandAtTheirNodeOrDuctMiddle() {
		HvacNode a = node("a", 0, 0, 0), b = node("b", 4, 2, 0);
		HvacDuct duct = new HvacDuct("duct");
		// The duct runs from a at (0,0,0) to b at (4,2,0).
		duct.setNodes(a, b);
		run("Add", undo -> AddTask.add(undo, d_mod.getObstructions(), a, b, duct));
		DuctDevice ductDevc = new DuctDevice("v", Quantity.HVAC_DUCT_VELOCITY.create(duct));
		NodeDevice nodeDevc = new NodeDevice("p", Quantity.HVAC_NODE_PRESSURE.create(b));
		run("Add", undo -> AddTask.add(undo, d_mod.getDevices(), ductDevc, nodeDevc));

		// The duct device sits at the duct's middle, ((0+4)/2, (0+2)/2, 0) = (2,1,0), and the node
		// device sits at its node.
		assertEquals(new Point3d(2, 1, 0), ((Point) location(ductDevc)).loc);
		assertEquals(new Point3d(4, 2, 0), ((Point) location(nodeDevc)).loc);
		// Moving b to (4,4,2) moves the duct's middle to (2,2,1) with no further call.
		b.setProp("XYZ", new UnitPoint3D(4, 4, 2, SI.METER));
		assertEquals(new Point3d(2, 2, 1), ((Point) location(ductDevc)).loc);
		// a difference of two nodes has no one place, nor has a node without a point
		assertSame(EmptyGeom.INSTANCE, location(new NodeDevice("dp", Quantity.HVAC_NODE_PRESSURE_DIFFERENCE.create(a, b))));
		assertSame(EmptyGeom.INSTANCE, location(new NodeDevice("q", Quantity.HVAC_NODE_PRESSURE.create(new HvacNode("c")))));
	}

	@Test
	void measurementWiredToAControlTakesItsUnitChanges() {
		GasPointMeasurer devc = new GasPointMeasurer("fed", Quantity.FED.create(), new FreePointLoc());
		Unit one = SIUS.unit(UnitSystem.UNITLESS);
		// Trips on the upper side, with bounds of 0.2 and 0.5 in the unitless unit.
		DeadbandCtrl deadband = new DeadbandCtrl(DeadbandCtrl.TRIP_UPPER, new UnitDouble(0.2, one), new UnitDouble(0.5, one));
		ControlBridge bridge = new ControlBridge("alarm", ControlBridge.Kind.DETECTOR);
		bridge.add(deadband);
		run("Add", undo -> {
			AddTask.add(undo, d_mod.getDevices(), devc);
			AddTask.add(undo, d_mod.getControls(), bridge);
		});
		// The deadband had no source before and has the device after; the task connects the
		// device's first measurement pin to the deadband's input in an undo session.
		Map<ISignalSink, ISignalSource> unwired = new HashMap<>(), wired = new HashMap<>();
		unwired.put(deadband, null);
		wired.put(deadband, devc);
		run("Wire", undo -> SignalsUtil.taskUpdateActivationPinsOp(undo, unwired, wired));
		assertEquals(Set.of(devc.getMsrInfo(0).getPin()), deadband.getInputPin().getConnections());

		// the value is now a percentage: the bounds are given in it, and keep their meaning
		devc.setQuantity(Quantity.PATH_OBSCURATION.create());
		// 0.2 as a fraction is 20 percent and 0.5 is 50, and read in the unitless unit the upper
		// bound is still 0.5.
		assertEquals(20, deadband.getLowerBound().getValueNoUnit(), 1e-9);
		assertEquals(50, deadband.getUpperBound().getValueNoUnit(), 1e-9);
		assertEquals(0.5, deadband.getUpperBound().getValue(one), 1e-9);

		// Undo reverses the last session, the wiring, so the input has no connection again.
		d_mod.undoStack().undo();
		assertTrue(deadband.getInputPin().getConnections().isEmpty());
	}

	@Test
	void alarmPinIsOfferedWhileSetAndLatchesByItsFlags() {
		// In every case here, latch follows the third flag given to toFlags.
		assertTrue(TripFlags.latch(TripFlags.toFlags(false, false, true)));
		assertFalse(TripFlags.latch(TripFlags.toFlags(true, true, false)));

		GasPointMeasurer devc = new GasPointMeasurer("t", Quantity.TEMPERATURE.create(), new FreePointLoc());
		MeasureOutInfo info = devc.getMsrInfo(0);
		// Without alarm info, only the measurement pin is offered.
		assertEquals(List.of(info.getPin()), devc.getOutputPins());
		assertFalse(info.getAlarmPin().latches());

		AlarmInfo latching = new AlarmInfo(new UnitDouble(60, SI.CELSIUS), TripFlags.toFlags(true, false, true));
		info.setAlarmInfo(latching);
		// With alarm info, the alarm pin is offered after the measurement pin.
		assertEquals(List.of(info.getPin(), info.getAlarmPin()), devc.getOutputPins());
		assertTrue(info.getAlarmPin().latches());
		// true for null, and false for the info already set.
		assertTrue(info.testAlarmWillDisable(null));
		assertFalse(info.testAlarmWillDisable(latching));
		// Same setpoint with the third flag cleared, so the pin no longer latches.
		info.setAlarmInfo(new AlarmInfo(latching.setpoint, TripFlags.toFlags(true, false, false)));
		assertFalse(info.getAlarmPin().latches());
	}

	@Test
	void restoreCopyKeepsItsOwnEvents() {
		GasPointMeasurer devc = new GasPointMeasurer("t", Quantity.TEMPERATURE.create(), new FreePointLoc());
		run("Add", undo -> AddTask.add(undo, d_mod.getDevices(), devc));
		// getRestoreObject gives a separate device; the observer collects changed objects of every
		// type.
		GasPointMeasurer copy = (GasPointMeasurer) devc.getRestoreObject();
		List<Object> changed = new ArrayList<>();
		d_mod.getEvents().addObserver(events -> changed.addAll(events.getEvents(Object.class).getChangedObjs()));
		// Editing the copy's alarm must not report the model's device as changed.
		copy.getMsrInfo(0).setAlarmInfo(new AlarmInfo(new UnitDouble(60, SI.CELSIUS), 0));
		assertFalse(changed.contains(devc));
	}

	@Test
	void quantityFiltersOfferOnlyWhatTheDeviceMeasures() {
		// SolidPointMeasurer accepts wall temperatures but not plain TEMPERATURE or duct
		// temperature, SolidDensityMeasurer accepts solid density but not wall temperature, and
		// HVAC devices accept an HVAC pressure difference but not plain TEMPERATURE.
		assertTrue(SolidPointMeasurer.getQuantityFilter().test(Quantity.INSIDE_WALL_TEMPERATURE));
		assertTrue(SolidPointMeasurer.getQuantityFilter().test(Quantity.WALL_TEMPERATURE));
		assertFalse(SolidPointMeasurer.getQuantityFilter().test(Quantity.TEMPERATURE));
		assertFalse(SolidPointMeasurer.getQuantityFilter().test(Quantity.HVAC_DUCT_TEMPERATURE));
		assertTrue(SolidDensityMeasurer.getQuantityFilter().test(Quantity.MATL_SOLID_DENSITY));
		assertFalse(SolidDensityMeasurer.getQuantityFilter().test(Quantity.INSIDE_WALL_TEMPERATURE));
		assertTrue(HvacDevice.isValidQuantity(Quantity.HVAC_NODE_PRESSURE_DIFFERENCE));
		assertFalse(HvacDevice.isValidQuantity(Quantity.TEMPERATURE));
	}
}
