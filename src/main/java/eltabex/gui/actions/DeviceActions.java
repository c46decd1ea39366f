package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.swing.ImageIcon;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.hvac.DuctDevice;
import eltabex.domain.devices.hvac.NodeDevice;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.FEDMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.simctrl.KillDevice;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityStat;
import eltabex.geom.Geometry;
import eltabex.gui.devices.IDevcEditor;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.gui.guiAction;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitLineSeg3D;

/**
 * The actions that make devices (FDS DEVC): each makes a device of its kind with default values and
 * opens its editor, which adds it to the model when accepted.
 */
public class DeviceActions {
	private DeviceActions() {
	}

	/** Makes a new device of a class and opens its editor. */
	public static class NewDeviceAction<T extends IDevice> extends guiAction {
		private static final long serialVersionUID = 1L;

		private final Function<PyroMod, ? extends IDevcEditor> d_editor;

		public NewDeviceAction(String name, Class<T> type) {
			this(name, type, null);
		}

		public NewDeviceAction(String name, Class<T> type, ImageIcon icon) {
			// The function runs on each click, so every click makes a new device with a newly
			// generated name. Nothing is made when the action is built.
			this(name, type, icon, mod -> IDevcEditor.forDevice(mod, newDevice(mod, type), IDevcEditor.Mode.CREATE));
		}

		/** @param editor makes the editor of the new device */
		public NewDeviceAction(String name, Class<T> type, ImageIcon icon, Function<PyroMod, ? extends IDevcEditor> editor) {
			super(name, icon);
			d_editor = editor;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Devices are made on each click; whether one enters the model is up to the editor.
			d_editor.apply(EltaBex.getApp().getMediator()).doModal();
		}
	}

	/** Makes a device measuring the selected HVAC duct or node, and opens its editor. */
	public static class NewHvacDeviceAction extends guiAction {
		private static final long serialVersionUID = 1L;

		/** 0: of a duct, 1: of a node. */
		private final int d_kind;

		/** @param kind 0 for a device of a duct, 1 for one of a node */
		public NewHvacDeviceAction(String name, ImageIcon icon, int kind) {
			super(name, icon);
			d_kind = kind;
		}

		/** Enabled while exactly one duct (or node) is selected. */
		@Override
		public void updateEnabled() {
			setEnabled(getSelected(EltaBex.getApp().getMediator()) != null);
		}

		private Object getSelected(PyroMod mod) {
			Class<?> type = d_kind == 0 ? HvacDuct.class : HvacNode.class;
			Collection<?> sel = mod.getSelectionModel().getSelected(type);
			// None, or more than one, gives null, which disables the action.
			return sel.size() == 1 ? sel.iterator().next() : null;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PyroMod mod = EltaBex.getApp().getMediator();
			Object sel = getSelected(mod);
			// The selection may have changed since the action was enabled, so it is checked again
			// here.
			if (sel == null)
				return;
			IDevice device = d_kind == 0
				? new DuctDevice(mod.getNames(DuctDevice.class).generateName(),
					Quantity.HVAC_DUCT_VOLUME_FLOW.create((HvacDuct) sel))
				: new NodeDevice(mod.getNames(NodeDevice.class).generateName(),
					Quantity.HVAC_NODE_PRESSURE.create((HvacNode) sel));
			IDevcEditor.forDevice(mod, device, IDevcEditor.Mode.CREATE).doModal();
		}
	}

	/** Opens the editor of the device at the index among the devices. */
	public static void doEditDevice(Collection<IDevice> devices, int index) {
		// The index counts in the collection's iteration order. An index out of range throws
		// IndexOutOfBoundsException, and a null element makes List.copyOf throw.
		IDevice device = List.copyOf(devices).get(index);
		IDevcEditor.forDevice(EltaBex.getApp().getMediator(), device, IDevcEditor.Mode.EDIT).doModal();
	}

	/**
	 * @return a device of the class, not in the model, named for it: at the origin, measuring a
	 *         quantity of its kind, following the first model (spray, link) of its kind there is, or
	 *         a new one
	 */
	static IDevice newDevice(PyroMod mod, Class<?> type) {
		// The name is generated among the names of this class, whatever class is then built.
		String name = mod.getNames(type).generateName();
		FreePointLoc at = new FreePointLoc();
		// A unit box from the origin to (1, 1, 1), used by the statistics and box measurers. Only
		// one device is built per call, so no two devices share it.
		AABoxGeom box = new AABoxGeom(new Point3d(), new Point3d(1, 1, 1));
		// Looked up only for nozzles and sprinklers, so no other type makes a spray model as a
		// side effect. A new spray model sprays the WATER particle.
		SprayModel spray = type == Nozzle.class || type == Sprinkler.class
			? model(mod, SprayModel.class, n -> new SprayModel(n, mod.getPartList().get(ParticleList.WATER))) : null;
		if (type == GasPointMeasurer.class)
			return new GasPointMeasurer(name, Quantity.TEMPERATURE.create(), at);
		if (type == SolidPointMeasurer.class)
			return new SolidPointMeasurer(name, Quantity.WALL_TEMPERATURE.create(), new AttachedPointLoc());
		if (type == Thermocouple.class)
			return new Thermocouple(name, at);
		if (type == FEDMeasurer.class)
			return new FEDMeasurer(name, at);
		if (type == StatisticsDevc.class)
			return new StatisticsDevc(name, Quantity.TEMPERATURE.create(), box, QuantityStat.MEAN, null);
		if (type == PathObscurationMeasurer.class)
			return new PathObscurationMeasurer(name, new UnitLineSeg3D(0, 0, 0, 1, 0, 0, Geometry.LU));
		if (type == LayerMeasurer.class)
			return new LayerMeasurer(name);
		if (type == AABoxMeasurer.class)
			return new AABoxMeasurer(name, Quantity.HRR.create(), box);
		if (type == FlowMeasurer.class)
			return new FlowMeasurer(name, Quantity.VOLUME_FLOW, new AABoxGeom(new Point3d(), new Point3d(1, 1, 0)));
		if (type == Aspirator.class)
			return new Aspirator(name, at);
		// The sampler follows the first aspirator found, or null when there is none.
		if (type == AspiratorSampler.class)
			return new AspiratorSampler(name, first(mod, Aspirator.class), at);
		if (type == SmokeDetector.class)
			return new SmokeDetector(name, model(mod, SmokeLinkModel.class, SmokeLinkModel::new), at);
		if (type == HeatDetector.class)
			return new HeatDetector(name, model(mod, HeatLinkModel.class, HeatLinkModel::new), at);
		if (type == SprinklerLink.class)
			return new SprinklerLink(name, model(mod, SprinklerLinkModel.class, SprinklerLinkModel::new), at);
		if (type == Nozzle.class)
			return new Nozzle(name, spray, at);
		// A sprinkler takes both the spray model and a sprinkler link model.
		if (type == Sprinkler.class)
			return new Sprinkler(name, spray, model(mod, SprinklerLinkModel.class, SprinklerLinkModel::new), at);
		if (type == DryPipe.class)
			return new DryPipe(name);
		// Fails at 400 °C.
		if (type == CableFailDetector.class)
			return new CableFailDetector(name, new UnitDouble(400, SI.CELSIUS), at);
		// The abstract class stands for the kill device, the only one built for it.
		if (type == ASimCtrlDevice.class)
			return new KillDevice(name);
		// Any other class is refused, naming the class.
		throw new IllegalArgumentException(type.getName());
	}

	/**
	 * @return the model's first device model of the type, else a new one (not in the model: the
	 *         device's editor adds it with the device)
	 */
	private static <T> T model(PyroMod mod, Class<T> type, Function<String, T> factory) {
		// A new model is not added to the model here; its name is generated among that type's
		// names.
		T model = first(mod, type);
		return model != null ? model : factory.apply(mod.getNames(type).generateName());
	}

	/** @return the model's first object of the type (devices, device models), null if none */
	private static <T> T first(PyroMod mod, Class<T> type) {
		// Devices are searched before hidden parts, so a match among devices always wins. Hidden
		// parts are searched only when there is none.
		return Hierarchy.flatten(mod.getDevices().getMembers(), type).stream().findFirst()
			.orElseGet(() -> Hierarchy.flatten(mod.getHiddenParts(), type).stream().findFirst().orElse(null));
	}
}
