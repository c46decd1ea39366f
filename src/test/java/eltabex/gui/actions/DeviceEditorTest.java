/*
 * Tests that each family of devices can be created through its editor and is written out as
 * entered. Each test makes a device the way the Devices menu does and opens its editor in CREATE
 * mode. It fills the editor's Swing fields by their position in the component tree, then saves. It
 * then checks the whole model rendered as FDS text, and sometimes reopens the device in EDIT mode
 * and undoes through the shared model's undo stack. Every test works on the inherited d_mod, so
 * devices saved earlier in a test stay in it and set the names later ones get.
 */
package eltabex.gui.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import eltabex.ModelTestBase;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.devices.statistics.StatisticsDevc;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityStat;
import eltabex.domain.quantity.QuantityType;
import eltabex.gui.devices.DevcEditor;
import eltabex.gui.devices.IDevcEditor;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;

import thunderheadeng.gui.guiDialog;

/** Each family of devices the Devices menu makes, placed and set in its editor, and written as entered. */
class DeviceEditorTest extends ModelTestBase {
	/** @return the editor of a device of the type, made as the Devices menu makes it */
	private DevcEditor create(Class<?> type) {
		// The cast throws ClassCastException if forDevice returns some other IDevcEditor for the
		// type, so a test fails at once rather than later when it reads the fields.
		return (DevcEditor) IDevcEditor.forDevice(d_mod, DeviceActions.newDevice(d_mod, type), IDevcEditor.Mode.CREATE);
	}

	/**
	 * Walks the tree depth-first and lists each component before its own descendants. Indexes
	 * given to type and combo therefore follow the order in which the editor adds its components,
	 * and any change to the editor's layout moves them.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		return Stream.of(c.getComponents()).flatMap(k -> Stream.concat(Stream.of(k).filter(type::isInstance).map(type::cast),
			k instanceof Container inner ? all(inner, type).stream() : Stream.empty())).toList();
	}

	/**
	 * The index counts every JTextComponent in the editor in tree order, so a text field added
	 * earlier in the layout shifts every later one. An index past the end throws
	 * IndexOutOfBoundsException.
	 */
	private static void type(DevcEditor editor, int field, String text) {
		all(editor, JTextComponent.class).get(field).setText(text);
	}

	private static JComboBox<?> combo(DevcEditor editor, int index) {
		return all(editor, JComboBox.class).get(index);
	}

	/**
	 * Reads the model through getItemAt one item at a time, because JComboBox offers no list of
	 * its items.
	 */
	private static List<Object> items(JComboBox<?> combo) {
		List<Object> items = new ArrayList<>();
		for (int m = 0; m < combo.getItemCount(); m++)
			items.add(combo.getItemAt(m));
		return items;
	}

	/**
	 * Renders the whole model, not just the newest device. Every run of whitespace becomes one
	 * space, so "SETPOINT=60.0,\n  TRIP" is matched as "SETPOINT=60.0, TRIP" and the expected
	 * strings do not depend on line wrapping or indentation.
	 */
	private String fds() {
		FDSRenderer writer = FDS.newRenderer(d_mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
		FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
		writer.renderModel(out);
		return out.toString().replaceAll("\\s+", " ");
	}

	@Test
	void pointDeviceMeasuresTheGasAndItsAlarmFeedsControls() {
		DevcEditor editor = create(GasPointMeasurer.class);
		// Every quantity the first combo offers must be of gas type, so no solid quantity can be
		// chosen for a point in the gas.
		assertTrue(items(combo(editor, 0)).stream().allMatch(q -> ((Quantity) q).quantityType == QuantityType.GAS));
		// Three comma-separated numbers are written out as XYZ=1.0,2.0,3.0.
		type(editor, 1, "1, 2, 3");
		type(editor, 2, "60");
		// Picking the second entry of this combo is what produces TRIP_DIRECTION=-1 in the output
		// checked below.
		combo(editor, 1).setSelectedIndex(1);
		GasPointMeasurer tc = (GasPointMeasurer) editor.save();
		assertTrue(fds().contains("&DEVC ID='GasPointMeasurer01', XYZ=1.0,2.0,3.0, QUANTITY='TEMPERATURE', SETPOINT=60.0, "
			+ "TRIP_DIRECTION=-1 /"), fds());
		// The alarm's pin must be one of the measurement's own pins, or controls could not be
		// wired to the alarm.
		assertTrue(tc.getMsrInfo(0).getPins().contains(tc.getMsrInfo(0).getAlarmPin()));
	}

	@Test
	void surfaceDeviceStandsOnAFaceAndMeasuresTheSolid() {
		DevcEditor editor = create(SolidPointMeasurer.class);
		assertTrue(items(combo(editor, 1)).stream().allMatch(q -> ((Quantity) q).quantityType == QuantityType.SOLID));
		type(editor, 1, "1.5, 2, 0.5");
		// The -2 is boxed to an Integer and matched against the combo's items by equals. It comes
		// out as IOR=-2.
		combo(editor, 0).setSelectedItem(-2);
		combo(editor, 1).setSelectedItem(Quantity.GAUGE_HEAT_FLUX);
		editor.save();
		assertTrue(fds().contains("XYZ=1.5,2.0,0.5, IOR=-2, QUANTITY='GAUGE HEAT FLUX' /"), fds());
	}

	@Test
	void boxDeviceTakesItsBoxAndStatistic() {
		DevcEditor editor = create(StatisticsDevc.class);
		// Each axis is entered as a pair in any order and written low then high. Here x "2, 0"
		// becomes 0.0,2.0, while y "0, 3" and z "1, 2" keep their order, which gives
		// XB=0.0,2.0,0.0,3.0,1.0,2.0.
		type(editor, 1, "2, 0, 0, 3, 1, 2");
		combo(editor, 1).setSelectedItem(QuantityStat.MAX);
		editor.save();
		assertTrue(fds().contains("XB=0.0,2.0,0.0,3.0,1.0,2.0, QUANTITY='TEMPERATURE', SPATIAL_STATISTIC='MAX' /"), fds());
	}

	@Test
	void lineDeviceTakesItsEndsAndTheAlarmOfEachMeasurement() {
		DevcEditor editor = create(LayerMeasurer.class);
		type(editor, 1, "2, 2, 3, 3, 0, 4");
		// Ticking the seventh check box and typing 150 into text field 4 is what gives the
		// upper-temperature output below its SETPOINT=150.0.
		all(editor, JCheckBox.class).get(6).setSelected(true);
		type(editor, 4, "150");
		LayerMeasurer layer = (LayerMeasurer) editor.save();
		assertTrue(fds().contains("&DEVC ID='LayerMeasurer01_UTEMP', XB=2.0,2.0,3.0,3.0,0.0,4.0, QUANTITY='UPPER TEMPERATURE', "
			+ "SETPOINT=150.0 /"), fds());

		// Reopens the same LayerMeasurer in EDIT mode. Clearing the setpoint removes the alarm
		// info, and one undo brings back 150, so the edit is a single undoable step.
		DevcEditor edit = (DevcEditor) IDevcEditor.forDevice(d_mod, layer, IDevcEditor.Mode.EDIT);
		type(edit, 4, "");
		edit.save();
		assertNull(layer.getUpperTempInfo().getAlarmInfo());
		d_mod.undoStack().undo();
		assertEquals(150, layer.getUpperTempInfo().getAlarmInfo().setpoint.getRawValue());
	}

	@Test
	void sinkAndSamplerTakeTheirDelaysAndFlow() {
		// A DryPipe's delay is written as a TIME_DELAY control. The sampler's flow rate and delay
		// are written on the sampler's own line.
		DevcEditor pipe = create(DryPipe.class);
		type(pipe, 1, "45");
		pipe.save();
		DevcEditor sampler = create(AspiratorSampler.class);
		type(sampler, 2, "0.002");
		type(sampler, 3, "4");
		sampler.save();
		assertTrue(fds().contains("&CTRL ID='DryPipe01', FUNCTION_TYPE='TIME_DELAY', DELAY=45.0 /"), fds());
		assertTrue(fds().contains("FLOWRATE=0.002, DELAY=4.0 /"), fds());
	}

	@Test
	void cableFailsAtItsTemperatureOnItsFace() {
		DevcEditor editor = create(CableFailDetector.class);
		// A name typed in field 0 replaces the generated one and becomes the ID. IOR=-3 comes out
		// without being chosen in the editor.
		type(editor, 0, "CABLE_1");
		type(editor, 1, "1, 9, 2.5");
		type(editor, 2, "350");
		editor.save();
		assertTrue(fds().contains("&DEVC ID='CABLE_1', XYZ=1.0,9.0,2.5, IOR=-3, QUANTITY='INSIDE WALL TEMPERATURE', SETPOINT=350.0 /"), fds());
	}

	@Test
	void simControlDeviceRestartsOrStopsAsChosen() {
		// A DryPipe is saved first so the control device has an input to pick; it appears as
		// INPUT_ID='DryPipe01'.
		create(DryPipe.class).save();
		DevcEditor editor = create(ASimCtrlDevice.class);
		type(editor, 0, "SIM");
		combo(editor, 0).setSelectedIndex(1);
		// Index 1 of the second combo gives FUNCTION_TYPE='RESTART'; in the edit below, index 0
		// gives 'KILL'.
		combo(editor, 1).setSelectedIndex(1);
		IDevice restart = editor.save();
		assertTrue(fds().contains("&CTRL ID='SIM', FUNCTION_TYPE='RESTART', INPUT_ID='DryPipe01' /"), fds());
		// The undo step is named after the device's chosen name.
		assertEquals("Undo New SIM", d_mod.undoStack().getUndoName(true));

		DevcEditor edit = (DevcEditor) IDevcEditor.forDevice(d_mod, restart, IDevcEditor.Mode.EDIT);
		combo(edit, 1).setSelectedIndex(0);
		edit.save();
		assertTrue(fds().contains("&CTRL ID='SIM', FUNCTION_TYPE='KILL', INPUT_ID='DryPipe01' /"), fds());
		d_mod.undoStack().undo();
		assertTrue(fds().contains("FUNCTION_TYPE='RESTART'"), fds());
	}

	@Test
	void modelBasedDevicesMadeWithNoModelBringADefaultOneAndTripAsSet() {
		// Saving a sprinkler with no models chosen adds a default link model and a default spray
		// model to the model. The sprinkler's PROP_ID joins both of their names.
		Sprinkler sprinkler = (Sprinkler) create(Sprinkler.class).save();
		assertTrue(d_mod.getSprinklerLinkModels().getMembers().contains(sprinkler.getLinkModel()));
		assertTrue(d_mod.getSprayModels().getMembers().contains(sprinkler.getSprayModel()));
		assertTrue(fds().contains("PROP_ID='SprayModel01_SprinklerLinkModel01' /"), fds());
		// The name generator has already moved past SprinklerLinkModel01.
		assertEquals("SprinklerLinkModel02", d_mod.getNames(SprinklerLinkModel.class).generateName());
		// A single undo removes the default models together with the sprinkler.
		d_mod.undoStack().undo();
		assertTrue(d_mod.getSprinklerLinkModels().getMembers().isEmpty());
		assertTrue(d_mod.getDevices().getMembers().isEmpty());

		DevcEditor detector = create(SmokeDetector.class);
		// Unchecking the first check box is what writes LATCH=.FALSE. for the smoke detector.
		all(detector, JCheckBox.class).get(0).setSelected(false);
		detector.save();
		assertTrue(fds().contains("&DEVC ID='SmokeDetector01', XYZ=0.0,0.0,0.0, PROP_ID='SmokeLinkModel01', LATCH=.FALSE. /"), fds());
	}

	@Test
	@Timeout(20)
	void emptyOrTakenNamesAndAFlowThroughNoPlaneAreRefused() throws Exception {
		// This first saved device supplies a name that is already taken for the second entry
		// below.
		IDevice first = create(FlowMeasurer.class).save();
		List<String> errors = new ArrayList<>();
		// The Timer fires on the event thread, which invokeAndWait is holding. So it can only run
		// while a modal dialog opened by an OK click is pumping events, which is exactly when an
		// error message is showing.
		SwingUtilities.invokeAndWait(() -> {
			Timer answer = new Timer(100, e -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog d && d.isShowing() && d.getContentPane().getComponent(0) instanceof JOptionPane pane) {
						errors.add(String.valueOf(pane.getMessage()));
						d.dispose();
					}
			});
			answer.start();
			DevcEditor editor = create(FlowMeasurer.class);
			// Each entry is refused: an empty name, the taken name, and then a free name whose
			// extent spans all three axes instead of being flat in z like the first two.
			for (String[] entry : new String[][] { { "", "0, 1, 0, 1, 0, 0" }, { first.getName(), "0, 1, 0, 1, 0, 0" },
				{ "Flow", "0, 1, 0, 1, 0, 1" } }) {
				type(editor, 0, entry[0]);
				type(editor, 1, entry[1]);
				editor.getButton(guiDialog.OK).doClick();
			}
			// Stops the timer before invokeAndWait returns, so it cannot close dialogs shown after
			// this block.
			answer.stop();
		});
		// One error per entry, the last naming the plane, and only the first device stored, which
		// shows that no refused entry was saved.
		assertEquals(3, errors.size(), errors.toString());
		assertTrue(errors.get(2).contains("plane"), errors.toString());
		assertEquals(1, d_mod.getDevices().getMembers().size());
	}
}
