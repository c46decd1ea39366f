package eltabex.gui.devices;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.devices.detectors.IDetector;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.signals.SignalsUtil;
import eltabex.domain.devices.detectors.ALinkDetector;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.AMeasuringDevc;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.sprayers.ASprayer;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.output.OutputQuantities;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.PropsEditor;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiDialog;

/**
 * The editor of a device (FDS DEVC): its name, and of what it holds, the point it stands at, the
 * quantity it measures and the model (FDS PROP) it follows.
 */
public class DevcEditor extends guiDialog implements IDevcEditor {
	private static final long serialVersionUID = 1L;

	private final PyroMod d_mod;
	private final IDevice d_device;
	private final Mode d_mode;
	private final PropsEditor<IDevice> d_editor = new PropsEditor<>();

	public DevcEditor(PyroMod mod, IDevice device, Mode mode, String title) {
		super(EltaBex.getAppOpt().map(EltaBex::getMainFrame).orElse((JFrame) null), title, OK | CANCEL);
		d_mod = mod;
		d_device = device;
		d_mode = mode;
		d_editor.text(Intl.intl("Name"), IDevice::getName, IDevice::setName);
		if (device instanceof IFreePointDevice)
			d_editor.point(Intl.intl("Location"), d -> ((IFreePointDevice) d).getLocation().getLoc(),
				(d, p) -> ((IFreePointDevice) d).setLocation(
					new FreePointLoc(p, ((IFreePointDevice) d).getLocation().getOrientation())));
		if (device instanceof AMeasuringDevc && !(device instanceof Clock) && ((AMeasuringDevc) device).getQuantity() instanceof Quantity)
			d_editor.choice(Intl.intl("Quantity"), () -> OutputQuantities.simpleQuantities(Quantity.DEVC),
				d -> ((AMeasuringDevc) d).getQuantity().get(), (d, q) -> ((AMeasuringDevc) d).setQuantity(q));
		addModelChoice(device);
		if (device instanceof ISinkDevice sink && !(device instanceof IDetector || device instanceof IMeasurer))
			d_editor.choice(Intl.intl("Activated by"), () -> SignalsUtil.getChoicesFor(mod, sink),
				d -> SignalsUtil.Output.of(sink.getInputPin()), (d, out) -> SignalsUtil.connectOnly(sink, out));
		getDialogPane().add(d_editor.done());
		d_editor.init(device);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addModelChoice(IDevice device) {
		if (device instanceof ALinkDetector<?> link)
			d_editor.choice(Intl.intl("Model"), () -> models(link.getModel() == null ? IDeviceModel.class : link.getModel().getClass()),
				d -> ((ALinkDetector) d).getModel(), (d, m) -> ((ALinkDetector) d).setModel((IDeviceModel) m));
		else if (device instanceof SprinklerLink)
			d_editor.choice(Intl.intl("Model"), () -> models(SprinklerLinkModel.class), d -> ((SprinklerLink) d).getModel(),
				(d, m) -> ((SprinklerLink) d).setModel((SprinklerLinkModel) m));
		else if (device instanceof ASprayer)
			d_editor.choice(Intl.intl("Spray model"), () -> models(SprayModel.class), d -> ((ASprayer) d).getSprayModel(),
				(d, m) -> ((ASprayer) d).setSprayModel((SprayModel) m));
	}

	/** @return the model's device models of the type */
	private List<Object> models(Class<?> type) {
		return new ArrayList<>(Hierarchy.flatten(d_mod.getHiddenParts(), type));
	}

	@Override
	protected boolean buttonPressed(int id) {
		return id != OK || d_editor.validateData(true, true);
	}

	@Override
	public int doModal() {
		int result = super.doModal();
		if (result == OK)
			save();
		return result;
	}

	/** Saves the values entered; a new device is added to the model and chosen. */
	@Override
	public IDevice save() {
		d_mod.getTaskManager().exec(() -> {
			try (UndoSession undo = d_mod.undoStack().begin((d_mode == Mode.CREATE ? Intl.intl("New") : Intl.intl("Edit"))
				+ " " + d_device.getName())) {
				if (d_mode == Mode.CREATE) {
					d_editor.preview(d_device);
					AddTask.add(undo, d_mod.getDevices(), d_device);
					SelectTask.select(undo, d_mod, d_device);
				} else {
					d_editor.taskSave(undo, d_device);
				}
			}
		});
		return d_device;
	}
}
