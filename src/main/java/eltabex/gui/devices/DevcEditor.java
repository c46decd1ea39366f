package eltabex.gui.devices;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.vecmath.Point3d;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IAttachedPointDevice;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.ALinkDetector;
import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.IDetector;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.AMeasuringDevc;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.FEDMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.simctrl.KillDevice;
import eltabex.domain.devices.simctrl.RestartFileDevc;
import eltabex.domain.devices.sprayers.ASprayer;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.output.OutputQuantities;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityStat;
import eltabex.domain.quantity.QuantityType;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.SignalsUtil;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.Tasks;
import eltabex.geom.Geometry;
import eltabex.gui.PropsEditor;
import eltabex.treeview.TVEntryPoints;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.units.UnitLineSeg3D;

/**
 * The editor of a device (FDS DEVC): its name, and of what its kind holds, where it measures (a
 * point, a point on a face, a line, a box or plane), the quantity it measures, the models (FDS PROP)
 * it follows, its other values and the alarm of each measurement.
 */
public class DevcEditor extends guiDialog implements IDevcEditor {
	private static final long serialVersionUID = 1L;

	private final PyroMod d_mod;
	private final IDevice d_device;
	private final Mode d_mode;
	private final PropsEditor<IDevice> d_editor = new PropsEditor<>();
	/** Shows no statistic over time. */
	private static final String NONE = Intl.intl("None");
	/** What a simulation control device does when its input turns on: FDS KILL, RESTART. */
	private static final List<String> SIM_CTRL = List.of(Intl.intl("Stop the simulation"), Intl.intl("Write restart files"));
	/** The kinds of measuring devices whose quantity is theirs. */
	private static final List<Class<?>> FIXED_QUANTITY = List.of(Clock.class, FEDMeasurer.class, Aspirator.class,
		PathObscurationMeasurer.class, Thermocouple.class);
	private final PropsEditor<IDevice>.Field<String> d_name;
	/** The line or box, as an XB. */
	private PropsEditor<IDevice>.Field<List<Double>> d_place;
	/** What a simulation control device does; null for other devices. */
	private PropsEditor<IDevice>.Field<String> d_simCtrl;
	/** The choices of the device models. */
	private final List<PropsEditor<IDevice>.Field<?>> d_models = new ArrayList<>();

	/**
	 * The fields show in the order they are added here, so place, quantity and models come before
	 * the values and alarms.
	 */
	public DevcEditor(PyroMod mod, IDevice device, Mode mode, String title) {
		super(EltaBex.getAppOpt().map(EltaBex::getMainFrame).orElse(null), title, OK | CANCEL);
		d_mod = mod;
		d_device = device;
		d_mode = mode;
		d_name = d_editor.text(Intl.intl("Name"), IDevice::getName, IDevice::setName);
		addPlace(device);
		addQuantity(device);
		addModelChoice(device);
		// Only a sink that is neither a detector nor a measurer gets a choice of the output that
		// activates it.
		if (device instanceof ISinkDevice sink && !(device instanceof IDetector || device instanceof IMeasurer))
			d_editor.choice(Intl.intl("Activated by"), () -> SignalsUtil.getChoicesFor(mod, sink),
				d -> SignalsUtil.Output.of(sink.getInputPin()), (d, out) -> SignalsUtil.connectOnly(sink, out));
		addValues(device);
		addAlarms(device);
		// done() comes only after every field is added, and init() fills them from the device.
		getDialogPane().add(d_editor.done());
		d_editor.init(device);
	}

	/** Adds the fields of where the device measures: its point (and face), line or box. */
	private void addPlace(IDevice device) {
		// The location changes and the orientation is kept.
		if (device instanceof IFreePointDevice)
			d_editor.point(Intl.intl("Location"), d -> ((IFreePointDevice) d).getLocation().getLoc(),
				(d, p) -> ((IFreePointDevice) d).setLocation(
					new FreePointLoc(p, ((IFreePointDevice) d).getLocation().getOrientation())));
		else if (device instanceof IAttachedPointDevice) {
			// setLoc keeps the face the device is on.
			d_editor.point(Intl.intl("Location"), d -> ((IAttachedPointDevice) d).getAttachedLocation().getLoc(),
				(d, p) -> ((IAttachedPointDevice) d).setLocation(((IAttachedPointDevice) d).getAttachedLocation().setLoc(p)));
			// A face is one of ±1, ±2, ±3: the axis, and on which side. There is no 0.
			d_editor.choice(Intl.intl("Face (IOR)"), () -> List.of(-3, -2, -1, 1, 2, 3),
				d -> ((IAttachedPointDevice) d).getAttachedLocation().getIOR(), (d, ior) -> ((IAttachedPointDevice) d)
					.setLocation(new AttachedPointLoc(((IAttachedPointDevice) d).getAttachedLocation().getLoc(), ior)));
		} else if (device instanceof IBeamDevice)
			d_place = d_editor.numbers(Intl.intl("Line XB (x1, x2, y1, y2, z1, z2 m)"), 6,
				d -> xb(((IBeamDevice) d).getBeam().getP1(Geometry.LU), ((IBeamDevice) d).getBeam().getP2(Geometry.LU)),
				(d, xb) -> ((IBeamDevice) d).setBeam(
					new UnitLineSeg3D(xb.get(0), xb.get(2), xb.get(4), xb.get(1), xb.get(3), xb.get(5), Geometry.LU)));
		else if (device instanceof AABoxMeasurer)
			d_place = d_editor.numbers(device instanceof FlowMeasurer ? Intl.intl("Plane XB (x1, x2, y1, y2, z1, z2 m)")
				: Intl.intl("Box XB (x1, x2, y1, y2, z1, z2 m)"), 6, d -> xb(((AABoxMeasurer) d).getBox().min, ((AABoxMeasurer) d).getBox().max),
				(d, xb) -> ((AABoxMeasurer) d).setBox(new AABoxGeom(
					new Point3d(Math.min(xb.get(0), xb.get(1)), Math.min(xb.get(2), xb.get(3)), Math.min(xb.get(4), xb.get(5))),
					new Point3d(Math.max(xb.get(0), xb.get(1)), Math.max(xb.get(2), xb.get(3)), Math.max(xb.get(4), xb.get(5))))));
	}

	/** @return the two points as FDS writes them in an XB */
	private static List<Double> xb(Point3d p1, Point3d p2) {
		return List.of(p1.x, p2.x, p1.y, p2.y, p1.z, p2.z);
	}

	/**
	 * Adds the choice of the quantity where the device's kind lets it change: of the gas, or on a
	 * surface for a device on one, and a flow for a flow measurer.
	 */
	private void addQuantity(IDevice device) {
		// There is no choice unless the quantity is a plain Quantity of a measuring device whose
		// kind does not fix it.
		if (!(device instanceof AMeasuringDevc msr) || !(msr.getQuantity() instanceof Quantity)
			|| FIXED_QUANTITY.stream().anyMatch(type -> type.isInstance(device)))
			return;
		// A flow measurer takes a volume or mass flow, a device on a face takes a surface
		// quantity, and any other takes a gas quantity.
		Predicate<Quantity> kind = device instanceof FlowMeasurer ? q -> q == Quantity.VOLUME_FLOW || q == Quantity.MASS_FLOW
			: device instanceof IAttachedPointDevice ? SolidPointMeasurer.getQuantityFilter() : q -> q.quantityType == QuantityType.GAS;
		d_editor.choice(Intl.intl("Quantity"), () -> OutputQuantities.simpleQuantities(Quantity.DEVC).stream().filter(kind).toList(),
			d -> ((AMeasuringDevc) d).getQuantity().get(), (d, q) -> ((AMeasuringDevc) d).setQuantity(q));
	}

	/**
	 * The choices are of Object, so each setter casts to the model type of its device.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addModelChoice(IDevice device) {
		// A link detector with no model is offered every device model; otherwise it is offered
		// those of its model's class.
		if (device instanceof ALinkDetector<?> link)
			d_models.add(d_editor.choice(Intl.intl("Model"), () -> models(link.getModel() == null ? IDeviceModel.class : link.getModel().getClass(), link.getModel()),
				d -> ((ALinkDetector) d).getModel(), (d, m) -> ((ALinkDetector) d).setModel((IDeviceModel) m)));
		else if (device instanceof SprinklerLink link)
			d_models.add(d_editor.choice(Intl.intl("Model"), () -> models(SprinklerLinkModel.class, link.getModel()), d -> ((SprinklerLink) d).getModel(),
				(d, m) -> ((SprinklerLink) d).setModel((SprinklerLinkModel) m)));
		else if (device instanceof ASprayer sprayer)
			d_models.add(d_editor.choice(Intl.intl("Spray model"), () -> models(SprayModel.class, sprayer.getSprayModel()), d -> ((ASprayer) d).getSprayModel(),
				(d, m) -> ((ASprayer) d).setSprayModel((SprayModel) m)));
		// This is not an else: a sprinkler that matched above also gets the choice of its link
		// model.
		if (device instanceof Sprinkler sprinkler)
			d_models.add(d_editor.choice(Intl.intl("Link model"), () -> models(SprinklerLinkModel.class, sprinkler.getLinkModel()),
				d -> ((Sprinkler) d).getLinkModel(), (d, m) -> ((Sprinkler) d).setLinkModel((SprinklerLinkModel) m)));
	}

	/** Adds the fields of the other values the device's kind holds. */
	private void addValues(IDevice device) {
		// Each setter passes on the other statistic as the device holds it, so that one is
		// unchanged.
		if (device instanceof StatisticsDevc) {
			d_editor.choice(Intl.intl("Statistic"), () -> stats(QuantityStat.Type.SPATIAL), d -> ((StatisticsDevc) d).getSpatialStat(),
				(d, s) -> ((StatisticsDevc) d).setStats((QuantityStat) s, ((StatisticsDevc) d).getTemporalStat()));
			// No temporal statistic is shown as NONE, and choosing NONE sets null.
			d_editor.choice(Intl.intl("Over time"), () -> stats(QuantityStat.Type.TEMPORAL), d -> Objects.requireNonNullElse(
				(Object) ((StatisticsDevc) d).getTemporalStat(), NONE), (d, s) -> ((StatisticsDevc) d)
					.setStats(((StatisticsDevc) d).getSpatialStat(), s instanceof QuantityStat stat ? stat : null));
		} else if (device instanceof AspiratorSampler) {
			// The aspirators are all those among the model's devices, in groups too.
			d_editor.choice(Intl.intl("Aspirator"), () -> new ArrayList<>(Hierarchy.flatten(d_mod.getDevices().getMembers(), Aspirator.class)),
				d -> ((AspiratorSampler) d).getAspirator(), (d, a) -> ((AspiratorSampler) d).setAspirator(a));
			d_editor.number(Intl.intl("Flow rate"), UnitSystem.MASS_FLOW, d -> ((AspiratorSampler) d).getFlowRate(),
				(d, v) -> ((AspiratorSampler) d).setFlowRate(v));
			d_editor.number(Intl.intl("Delay"), UnitSystem.TIME, d -> ((AspiratorSampler) d).getDelay(), (d, v) -> ((AspiratorSampler) d).setDelay(v));
		} else if (device instanceof Aspirator)
			d_editor.number(Intl.intl("Bypass flow rate"), UnitSystem.MASS_FLOW, d -> ((Aspirator) d).getBypassFlowRate(),
				(d, v) -> ((Aspirator) d).setBypassFlowRate(v));
		else if (device instanceof DryPipe)
			d_editor.number(Intl.intl("Delay"), UnitSystem.TIME, d -> ((DryPipe) d).getDelay(), (d, v) -> ((DryPipe) d).setDelay(v));
		else if (device instanceof CableFailDetector)
			d_editor.number(Intl.intl("Failure temperature"), UnitSystem.TEMPERATURE, d -> ((CableFailDetector) d).getFailureTemp(),
				(d, v) -> ((CableFailDetector) d).setFailureTemp(v));
		else if (device instanceof ASimCtrlDevice)
			d_simCtrl = d_editor.choice(Intl.intl("Action"), () -> SIM_CTRL, d -> SIM_CTRL.get(d instanceof RestartFileDevc ? 1 : 0), null);
	}

	/** @return the device, or in its place, with its name and input, one of the simulation control kind chosen */
	private IDevice ofKind(IDevice device) {
		// The action has no setter: a change of kind needs a new device, which is made here on
		// saving. If the action is unchanged, the same device is returned.
		boolean restart = d_simCtrl != null && SIM_CTRL.get(1).equals(d_simCtrl.value());
		if (d_simCtrl == null || restart == device instanceof RestartFileDevc)
			return device;
		// The new device takes the old one's values, its input among them.
		return IImprintable.imprintOn(restart ? new RestartFileDevc(device.getName()) : new KillDevice(device.getName()), device);
	}

	/** @return the statistics of the type; no statistic, too, over time */
	private static List<Object> stats(QuantityStat.Type type) {
		// Only a temporal statistic may be none, and NONE comes first.
		List<Object> stats = new ArrayList<>(type == QuantityStat.Type.TEMPORAL ? List.of(NONE) : List.of());
		stats.addAll(Arrays.stream(QuantityStat.values()).filter(s -> s.type == type).toList());
		return stats;
	}

	/**
	 * Adds the alarm of each measurement: FDS SETPOINT, TRIP_DIRECTION, LATCH, INITIAL_STATE; of a
	 * detector, whose model sets when it trips, how it trips.
	 */
	private void addAlarms(IDevice device) {
		// With several measurements, each gets a check of whether it is made, and its alarm is
		// labelled with its quantity.
		if (device instanceof IMeasurer measurer)
			for (int m = 0; m < measurer.getNumMeasurements(); m++) {
				String name = measurer.getQuantity(m).get().toString();
				if (measurer.getNumMeasurements() > 1)
					addMeasured(name, m);
				addAlarm(measurer.getNumMeasurements() == 1 ? Intl.intl("Setpoint") : name + " " + Intl.intl("setpoint"), m);
			}
		else if (device instanceof APointDetector) {
			// A point detector's model sets which way it trips, so only latch and the initial
			// state are offered.
			addFlag(Intl.intl("Latch"), TripFlags.toFlags(false, false, true));
			addFlag(Intl.intl("Initially on"), TripFlags.toFlags(false, true, false));
		}
	}

	/** Adds whether a detector's trip flag is set. */
	private void addFlag(String label, int flag) {
		// Only this flag's bit is set or cleared; the others are kept.
		d_editor.check(label, d -> (((APointDetector) d).getTripFlags() & flag) != 0, (d, on) -> ((APointDetector) d)
			.setTripFlags(on ? ((APointDetector) d).getTripFlags() | flag : ((APointDetector) d).getTripFlags() & ~flag));
	}

	/** Adds whether measurement {@code m} is made (of a device that makes several). */
	private void addMeasured(String label, int m) {
		// Turning a measurement off disconnects what its pins fed, and turning it on disconnects
		// nothing.
		d_editor.check(label, d -> ((IMeasurer) d).getMsrInfo(m).isEnabled(), (d, on) -> ((IMeasurer) d).getMsrInfo(m).setEnabled(on))
			.setInTask((undo, d, on) -> taskSet(undo, d, on ? Set.of() : Set.copyOf(((IMeasurer) d).getMsrInfo(m).getPins()), !on, on,
				v -> ((IMeasurer) d).getMsrInfo(m).setEnabled(v)));
	}

	/** Sets the value undoably; first disconnects what the pins, which the device will no longer offer, fed. */
	private <V> void taskSet(UndoSession undo, IDevice device, Set<IOutPin> pins, V old, V value, Consumer<V> set) {
		// The pins are disconnected before the value is set.
		SignalsUtil.taskDisconnectDisabledPins(undo, d_mod, device, pins);
		Tasks.taskReplaceRef(undo, old, value, set);
	}

	/** An alarm as entered: no setpoint for none. */
	private record Alarm(Double setpoint, int flags) {
	}

	private void addAlarm(String label, int m) {
		guiTextField setpoint = d_editor.textField();
		guiComboBox<String> rising = new guiComboBox<>(new String[] { Intl.intl("when rising above"), Intl.intl("when falling below") });
		guiCheckBox latch = new guiCheckBox(Intl.intl("Latch")), initial = new guiCheckBox(Intl.intl("Initially on"));
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		for (JComponent comp : List.of(setpoint, rising, latch, initial))
			row.add(comp);
		// The combo and the checks are not fields of the editor, so they mark it modified
		// themselves.
		rising.addActionListener(e -> d_editor.setModified(true));
		latch.addActionListener(e -> d_editor.setModified(true));
		initial.addActionListener(e -> d_editor.setModified(true));
		int risingFlag = TripFlags.toFlags(true, false, false), initialFlag = TripFlags.toFlags(false, true, false);
		d_editor.new Field<Alarm>(label, row, d -> {
			AlarmInfo alarm = ((IMeasurer) d).getMsrInfo(m).getAlarmInfo();
			// A measurement with no alarm shows as none.
			return alarm == null ? null : new Alarm(alarm.setpoint.getRawValue(), alarm.tripFlags);
		}, (d, alarm) -> ((IMeasurer) d).getMsrInfo(m).setAlarmInfo(alarmInfo((IMeasurer) d, m, alarm))) {
			@Override
			protected void show(Alarm alarm) {
				setpoint.setText(alarm == null ? "" : alarm.setpoint().toString());
				// No alarm shows the defaults: rising and latched.
				int flags = alarm == null ? TripFlags.toFlags(true, false, true) : alarm.flags();
				rising.setSelectedIndex((flags & risingFlag) != 0 ? 0 : 1);
				latch.setSelected(TripFlags.latch(flags));
				initial.setSelected((flags & initialFlag) != 0);
			}

			@Override
			public Alarm value() {
				// A blank setpoint means no alarm, whatever the flags are.
				if (setpoint.getText().isBlank())
					return null;
				try {
					return new Alarm(Double.parseDouble(setpoint.getText().trim()),
						TripFlags.toFlags(rising.getSelectedIndex() == 0, initial.isSelected(), latch.isSelected()));
				} catch (NumberFormatException e) {
					// The message names the field whose text is not a number.
					throw new IllegalArgumentException(String.format(Intl.intl("%s must be a number"), label));
				}
			}
		}.setInTask((undo, d, alarm) -> taskSet(undo, d, alarm == null ? Set.of(((IMeasurer) d).getMsrInfo(m).getAlarmPin()) : Set.of(),
			((IMeasurer) d).getMsrInfo(m).getAlarmInfo(), alarmInfo((IMeasurer) d, m, alarm), ((IMeasurer) d).getMsrInfo(m)::setAlarmInfo));
	}

	/** @return the alarm of measurement {@code m}, its setpoint in the unit of the value measured; null for none */
	private static AlarmInfo alarmInfo(IMeasurer measurer, int m, Alarm alarm) {
		// The setpoint is in the device's unit type; if it is not a measuring device, the
		// measurement's quantity gives it.
		int unitType = measurer instanceof AMeasuringDevc msr ? msr.getUnitType() : measurer.getQuantity(m).get().unitType;
		return alarm == null ? null : new AlarmInfo(SIUS.newud(alarm.setpoint(), unitType), alarm.flags());
	}

	/** @return the model's device models of the type, and the device's own when it is not one of them yet */
	private List<Object> models(Class<?> type, Object current) {
		// The current model is matched by identity. If it is not among them, as with one made for
		// this device, it is added so it can be shown.
		List<Object> models = new ArrayList<>(Hierarchy.flatten(d_mod.getHiddenParts(), type));
		if (current != null && models.stream().noneMatch(model -> model == current))
			models.add(current);
		return models;
	}

	@Override
	protected boolean buttonPressed(int id) {
		// Only OK is checked; check() runs only when the fields are valid.
		return id != OK || d_editor.validateData(true, true) && check();
	}

	/**
	 * @return whether the name is one no other device has, and a flow measurer's box a plane: else
	 *         the user is told
	 */
	private boolean check() {
		// The device's own name does not count as taken.
		String name = d_name.value(), error = null;
		if (name.isEmpty() || Hierarchy.flatten(d_mod.getDevices().getMembers(), IDevice.class).stream()
			.anyMatch(other -> other != d_device && name.equals(other.getName())))
			error = String.format(Intl.intl("The name \"%s\" cannot be used."), name);
		else if (d_device instanceof FlowMeasurer && IntStream.range(0, 3)
			.filter(ix -> d_place.value().get(2 * ix).equals(d_place.value().get(2 * ix + 1))).count() != 1)
			error = Intl.intl("A flow is measured through a plane: one pair of the bounds must be equal.");
		if (error != null)
			guiUtil.showError(this, Intl.intl("Invalid Value"), error, null);
		return error == null;
	}

	@Override
	public int doModal() {
		int result = super.doModal();
		// Nothing is saved unless the dialog was accepted.
		if (result == OK)
			save();
		return result;
	}

	/** Saves the values entered; a new device is added to the model and chosen. */
	@Override
	public IDevice save() {
		// This is a list so that the task can set what is returned.
		List<IDevice> saved = new ArrayList<>(List.of(d_device));
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin((d_mode == Mode.CREATE ? Intl.intl("New") : Intl.intl("Edit"))
				+ " " + d_name.value())) {
				// a device model made for the device joins the model with it
				for (PropsEditor<IDevice>.Field<?> field : d_models)
					if (field.value() instanceof IPyroObject model && model.getDomain() != d_mod)
						AddTask.add(undo, (IPyroObject) TVEntryPoints.ep(model).getCategoryRoot(d_mod, model), model);
				// The new device takes the values before it is added, chosen and possibly
				// replaced.
				if (d_mode == Mode.CREATE) {
					d_editor.preview(d_device);
					saved.set(0, ofKind(d_device));
					AddTask.add(undo, d_mod.getDevices(), saved.get(0));
					SelectTask.select(undo, d_mod, saved.get(0));
				} else {
					d_editor.taskSave(undo, d_device);
					saved.set(0, ofKind(d_device));
					// Only a change of the simulation control kind makes a new device, which then
					// replaces the old one.
					if (saved.get(0) != d_device)
						Tasks.taskReplace(undo, List.of(d_device), saved, true);
				}
			}
		});
		// This is the replacing device when the kind changed.
		return saved.get(0);
	}
}
