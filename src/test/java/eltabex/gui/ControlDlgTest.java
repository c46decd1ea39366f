/*
 * Builds controls of several function families by driving the controls dialog the way a user
 * would, saves each one through the dialog's preSave, and then checks the &CTRL records the FDS
 * writer produces. Further checks cover a read-back round trip, undo and the run check for
 * controls without inputs. Each test first parses a small model of two temperature detectors, a
 * door obstruction and an exhaust vent. The make helper then creates one control per call on the
 * event thread, so a later call can name an earlier control as its input.
 */
package eltabex.gui;

import static eltabex.gui.ManagerDialogsTest.fds;
import static eltabex.gui.ManagerDialogsTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import eltabex.ModelTestBase;
import eltabex.PyroMod;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.geom.Vent;
import eltabex.gui.actions.ControlInputValidation;
import eltabex.gui.controls.ControlDlg;
import eltabex.io.fds.FDS;

/** Controls of each family made in the controls dialog, through its own save path, and their FDS records. */
@Timeout(60)
class ControlDlgTest extends ModelTestBase {
	/**
	 * The two detectors with setpoints give the dialog its inputs, which the tests pick by row
	 * text such as "TC1 ALARM" or "TC1 OUT". The obstruction and the vent give the output lists
	 * their targets.
	 */
	private static final String MODEL = """
		&DEVC ID='TC1', XYZ=1.0,1.0,1.0, QUANTITY='TEMPERATURE', SETPOINT=60.0 /
		&DEVC ID='TC2', XYZ=2.0,1.0,1.0, QUANTITY='TEMPERATURE', SETPOINT=70.0 /
		&OBST ID='Door', XB=0.0,1.0,0.0,0.2,0.0,2.0 /
		&VENT ID='Exhaust', XB=0.0,1.0,0.0,1.0,3.0,3.0, SURF_ID='OPEN' /
		""";

	/** Makes a control of the kind (the n-th New button) with the function, values and inputs, saved by the dialog. */
	private ControlBridge make(int newButton, String fn, String values, String... inputs) throws Exception {
		// A one-element array lets the lambda run on the event thread hand the created control
		// back. It stays null when validation refuses the values.
		ControlBridge[] made = new ControlBridge[1];
		SwingUtilities.invokeAndWait(() -> {
			ControlDlg dlg = new ControlDlg(null, d_mod);
			dlg.init(d_mod.getControls(), null);
			// The newButton index counts only buttons whose action is a NewAction, in component
			// order. The tests use 0 for logic controls such as ANY and DEADBAND, 1 for LATCH and
			// 2 for SUM and PID.
			made[0] = (ControlBridge) ((ManagerDlg.NewAction<?>) find(dlg, JButton.class).stream()
				.map(AbstractButton::getAction).filter(ManagerDlg.NewAction.class::isInstance).toList().get(newButton)).create();
			JComboBox<?> function = find(dlg, JComboBox.class).get(0);
			// The function is matched by its display string. If no item matches, the combo keeps
			// whatever it had selected.
			for (int m = 0; m < function.getItemCount(); m++)
				if (function.getItemAt(m).toString().equals(fn))
					function.setSelectedIndex(m);
			// The first text field holds the function's values as comma-separated numbers, for
			// example "20, 80, 1" for a deadband or "1, 0.5, 0.25, 40" for a PID.
			find(dlg, JTextComponent.class).get(0).setText(values);
			// The second JList in component order is the input list; the first is not touched
			// here.
			choose(find(dlg, JList.class).get(1), inputs);
			// Refused values yield null instead of a failed save, which lets a test assert that a
			// DEADBAND given only one value is rejected.
			if (!find(dlg, PropsEditor.class).get(0).validateData(false, false))
				made[0] = null;
			else
				assertTrue(dlg.preSave());
		});
		return made[0];
	}

	/**
	 * Adds to the selection every row whose text equals one of the items. Names that are not in
	 * the list are ignored, and an empty items array leaves the selection unchanged.
	 */
	private static void choose(JList<?> list, String... items) {
		for (int m = 0; m < list.getModel().getSize(); m++)
			if (List.of(items).contains(list.getModel().getElementAt(m).toString()))
				list.addSelectionInterval(m, m);
	}

	private void read(PyroMod mod, String text) throws Exception {
		// Parses the FDS text into mod, which is passed for both model arguments.
		FDS.newParser(6).parseBuffer(text, mod, mod);
	}

	@Test
	void logicControlOfTwoDetectorsActivatesAVentAndRemovesAnObstruction() throws Exception {
		read(d_mod, MODEL);
		ControlBridge all = make(0, "ALL", "", "TC1 ALARM", "TC2 ALARM");
		SwingUtilities.invokeAndWait(() -> {
			ControlDlg dlg = new ControlDlg(null, d_mod);
			// Reopens the dialog on the existing ALL control, so its third and fourth lists can
			// take the vent and the door and be saved as a second, separate edit.
			dlg.init(d_mod.getControls(), all);
			choose(find(dlg, JList.class).get(2), "Exhaust");
			choose(find(dlg, JList.class).get(3), "Door");
			assertTrue(dlg.preSave());
		});
		String text = fds(d_mod);
		assertTrue(text.contains("&CTRL ID='" + all.getName() + "', FUNCTION_TYPE='ALL', INPUT_ID='TC1','TC2', LATCH=.FALSE. /"), text);
		// Besides the ALL control, the writer is expected to emit a companion named with _OFF: an
		// ANY control fed by the first control and starting TRUE.
		assertTrue(text.contains("&CTRL ID='" + all.getName() + "_OFF', FUNCTION_TYPE='ANY', INPUT_ID='" + all.getName()
			+ "',\n      INITIAL_STATE=.TRUE., LATCH=.FALSE. /"), text);
		// One object refers to the control by its own name and the other by the _OFF companion.
		assertTrue(text.contains("CTRL_ID='" + all.getName() + "'") && text.contains("CTRL_ID='" + all.getName() + "_OFF'"), text);
		PyroMod read = new PyroMod();
		read(read, text);
		// Reading the written text back and writing it again must give identical text, so nothing
		// is lost or reordered in the round trip.
		assertEquals(text, fds(read));
		Vent vent = (Vent) read.getObstructions().getMembers().stream().filter(Vent.class::isInstance).findFirst().orElseThrow();
		// After re-reading, the vent's input must be connected to the first control's output pin,
		// showing that CTRL_ID became a wiring and was not kept as plain text.
		assertSame(read.getControls().getMembers().iterator().next().getOutputPins().get(0),
			vent.getInputPin().getConnections().iterator().next());
		// One undo reverts the second dialog save, and no CTRL_ID reference remains in the output.
		d_mod.undoStack().undo();
		assertFalse(fds(d_mod).contains("CTRL_ID"));
	}

	@Test
	void delayLatchAndDeadbandHoldTheirValues() throws Exception {
		read(d_mod, MODEL);
		ControlBridge any = make(0, "ANY", "", "TC1 ALARM", "TC2 ALARM");
		// Each control is chosen as an input by its name, so the chain runs from the detectors
		// through ANY and TIME_DELAY to LATCH.
		ControlBridge delay = make(0, "TIME_DELAY", "30", any.getName());
		// The latch comes from the second New button, and the assertion below expects it written
		// as an ANY control fed by the delay.
		ControlBridge latch = make(1, "LATCH", "", delay.getName());
		ControlBridge band = make(0, "DEADBAND", "20, 80, 1", "TC1 OUT");
		String text = fds(d_mod);
		assertTrue(text.contains("&CTRL ID='" + any.getName() + "', FUNCTION_TYPE='ANY', INPUT_ID='TC1','TC2' /"), text);
		assertTrue(text.contains("&CTRL ID='" + delay.getName() + "', FUNCTION_TYPE='TIME_DELAY', DELAY=30.0, INPUT_ID='" + any.getName()
			+ "'"), text);
		assertTrue(text.contains("&CTRL ID='" + latch.getName() + "', FUNCTION_TYPE='ANY', INPUT_ID='" + delay.getName() + "' /"), text);
		// The test expects the values "20, 80, 1" to become SETPOINT=20.0,80.0 with
		// ON_BOUND='UPPER', the third value choosing the bound.
		assertTrue(text.contains("FUNCTION_TYPE='DEADBAND', SETPOINT=20.0,80.0, ON_BOUND='UPPER',\n      INPUT_ID='TC1'"), text);
		// One value is too few for a deadband, so validation refuses it and make returns null.
		assertNull(make(0, "DEADBAND", "20", "TC1 OUT"));
	}

	@Test
	void controlWithoutInputIsNotWrittenAsTheRunCheckTells() throws Exception {
		read(d_mod, MODEL);
		// No inputs are given, so the time delay is created but left unwired.
		ControlBridge delay = make(0, "TIME_DELAY", "10");
		// The input check lists exactly this one control, and the writer leaves the control's name
		// out of the output entirely.
		assertEquals(List.of(delay), List.copyOf(new ControlInputValidation(null, d_mod).validateModel()));
		assertFalse(fds(d_mod).contains("'" + delay.getName() + "'"), fds(d_mod));
	}

	@Test
	void mathControlSumsTwoMeasurements() throws Exception {
		read(d_mod, MODEL);
		ControlBridge sum = make(2, "SUM", "", "TC1 OUT", "TC2 OUT");
		// PID takes four values in order: proportional gain, integral gain, differential gain and
		// then target value, as the expected record shows.
		ControlBridge pid = make(2, "PID", "1, 0.5, 0.25, 40", sum.getName());
		String text = fds(d_mod);
		assertTrue(text.contains("&CTRL ID='" + sum.getName() + "', FUNCTION_TYPE='SUM', INPUT_ID='TC1','TC2' /"), text);
		assertTrue(text.contains("&CTRL ID='" + pid.getName() + "', FUNCTION_TYPE='PID', PROPORTIONAL_GAIN=1.0, INTEGRAL_GAIN=0.5,\n      "
			+ "DIFFERENTIAL_GAIN=0.25, TARGET_VALUE=40.0, INPUT_ID='" + sum.getName() + "' /"), text);
	}
}
