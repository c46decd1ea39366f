/*
 * Exercises writing the model as FDS input text and reading that text back. buildModel fills the
 * shared model d_mod with one mesh, a burner surface, a block, a vent, a thermocouple and a
 * time-delay control. It does so inside a single run step that is handed an undo. write renders
 * the whole model into a string, and the tests then compare its lines, parse it into a new model,
 * and change what is enabled or force-written. They also check number and string formatting, and
 * that records the parser does not take in are kept.
 */
package eltabex.io.fds;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.tasks.AddTask;
import eltabex.geom.Geometry;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

class FdsWriterTest extends ModelTestBase {
	/**
	 * Held in a field so that the build, the block and the round-trip test all share one surface.
	 * The 500 per-area heat release is expected back as HRRPUA=500.0.
	 */
	private final Surface d_fire = new Surface("Fire", new Color(255, 0, 0), null, new BurnerSurfDesc(
		new HeatRelease(new HeatRelease.HRRPUA(SIUS.newud(500, UnitSystem.HEAT_FLUX))), null));
	/**
	 * The corners (0.2,0.2,0) and (0.6,0.4,0.5) are expected as XB=0.2,0.6,0.2,0.4,0.0,0.5, that
	 * is x min and max, then y, then z.
	 */
	private final Obstruction d_block = new Obstruction("Block", GeomNodeUtil.newNode(
		new AABoxGeom(new Point3d(0.2, 0.2, 0), new Point3d(0.6, 0.4, 0.5))), new Surface[] { d_fire });

	/** A model of a mesh, a burning block, a vent, a thermocouple and a control of its alarm. */
	private void buildModel() {
		GasPointMeasurer tc = new GasPointMeasurer("TC", Quantity.TEMPERATURE,
			new FreePointLoc(new Point3d(0.5, 0.5, 0.9), new Vector3d(0, 0, -1)));
		// The alarm setpoint of 60 temperature units is expected in the DEVC record as
		// SETPOINT=60.0.
		tc.getMsrInfo(0).setAlarmInfo(new AlarmInfo(SIUS.newud(60, UnitSystem.TEMPERATURE), TripFlags.toFlags(true, false, true)));
		// The chain runs from the thermocouple's alarm pin through a 5-unit delay into the bridge,
		// yet it is expected as one CTRL record with DELAY=5.0 and INPUT_ID='TC'.
		ControlBridge alarm = new ControlBridge("Alarm", ControlBridge.Kind.ACTIVATION);
		TimeDelayCtrl delay = new TimeDelayCtrl(SIUS.newud(5, UnitSystem.TIME));
		alarm.add(delay);
		delay.getInputPin().connect(tc.getMsrInfo(0).getAlarmPin());
		alarm.getInputPin().connect(delay.getOutputPins().get(0));
		run("Build", undo -> {
			AddTask.add(undo, d_mod.getDevices(), tc);
			AddTask.add(undo, d_mod.getControls(), alarm);
			// Spans 0 to 1 on each axis with 10 cells, so cells are 0.1 wide and the record is
			// IJK=10,10,10.
			AddTask.add(undo, d_mod.getGridManager(), new Grid("Mesh01", new UnitPoint3D(0, 0, 0, Geometry.LU),
				new UnitPoint3D(1, 1, 1, Geometry.LU), 10, 10, 10));
			AddTask.add(undo, d_mod.getSurfaceMgr(), d_fire);
			// The vent uses the model's existing "OPEN" surface, which is written as
			// SURF_ID='OPEN' with no SURF record of its own.
			AddTask.add(undo, d_mod.getObstructions(), d_block,
				new Vent("Door", d_mod.getSurfaceMgr().get("OPEN"), new AARectangle(0, 1.0, 0.2, 0, 0.6, 0.8, false)));
		});
	}

	private static String write(PyroMod mod) {
		// Uses default render props and origin; the string renderer takes the writer's own props,
		// so both format alike.
		FDSRenderer writer = FDS.newRenderer(mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
		FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
		writer.renderModel(out);
		return out.toString();
	}

	private static List<String> lines(String text) {
		return text.lines().toList();
	}

	@Test
	void writesTheModelsRecords() {
		buildModel();
		// The expected order groups records by kind (MESH, SURF, DEVC, CTRL, OBST, VENT) rather
		// than following the order the build added them in, with HEAD, TIME and TAIL around them.
		assertEquals(List.of(
			"&HEAD CHID='untitled' /",
			"&TIME T_END=1.0 /",
			"&MESH ID='Mesh01', IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /",
			"&SURF ID='Fire', RGB=255,0,0, HRRPUA=500.0 /",
			"&DEVC ID='TC', XYZ=0.5,0.5,0.9, QUANTITY='TEMPERATURE', SETPOINT=60.0 /",
			"&CTRL ID='Alarm', FUNCTION_TYPE='TIME_DELAY', DELAY=5.0, INPUT_ID='TC', LATCH=.FALSE. /",
			"&OBST ID='Block', XB=0.2,0.6,0.2,0.4,0.0,0.5, SURF_ID='Fire' /",
			"&VENT ID='Door', XB=1.0,1.0,0.2,0.6,0.0,0.8, SURF_ID='OPEN' /",
			"&TAIL /"), lines(write(d_mod)));
	}

	@Test
	void readsTheRecordsBackIntoTheSameModel() throws FDSParseException {
		buildModel();
		String text = write(d_mod);
		PyroMod read = new PyroMod();
		// Parses into a fresh model, which is passed as both arguments.
		FDSParseResult result = FDS.newParser(6).parseBuffer(text, read, read);

		// A clean round trip is expected to raise no warnings at all.
		assertEquals(List.of(), result.warningReport.getWarnings());
		// read in the order in which records refer only to those read before
		assertEquals(List.of("Fire", "Mesh01", "TC", "Alarm", "Block", "Door"),
			result.extractedObjs.stream().map(obj -> ((INamed) obj).getName()).toList());
		Obstruction block = read.getObstructions().find("Block", Obstruction.class, false);
		// The block must refer to the same surface object the manager holds, not to a copy made
		// while parsing.
		assertSame(read.getSurfaceMgr().get("Fire"), block.getSurfaces()[0]);
		assertEquals(d_fire.getSurfDesc(), block.getSurfaces()[0].getSurfDesc());
		assertSame(read.getSurfaceMgr().get("OPEN"), read.getObstructions().find("Door", Vent.class, false).getSurface());
		// Sorting both sides compares the records while ignoring their order.
		assertEquals(lines(text).stream().sorted().toList(), lines(write(read)).stream().sorted().toList());
	}

	@Test
	void leavesOutWhatFDSIsNotGiven() {
		buildModel();
		// Added to the manager but never used by any object.
		Surface unused = new Surface("Unused");
		run("Edit", undo -> {
			AddTask.add(undo, d_mod.getSurfaceMgr(), unused);
			// Made in one step: the block is disabled while the unused surface is added.
			d_block.setEnabled(false);
		});
		String text = write(d_mod);
		assertFalse(text.contains("&OBST"));
		// the surface only the disabled block had is not written either
		assertFalse(text.contains("'Fire'"));
		assertFalse(text.contains("'Unused'"));

		// Forcing both makes them written again even though the block stays disabled.
		run("Force", undo -> {
			d_block.setForceWrite(true);
			unused.setForceWrite(true);
		});
		text = write(d_mod);
		assertTrue(text.contains("&OBST ID='Block'"));
		assertTrue(text.contains("&SURF ID='Fire'"));
		assertTrue(text.contains("&SURF ID='Unused'"));
	}

	@Test
	void formatsValuesAsFDSReadsThem() {
		// In double arithmetic 0.1 + 0.2 is 0.30000000000000004, yet it must be written as 0.3.
		assertEquals("0.3", FDSRenderRecord.formatNumber(0.1 + 0.2));
		assertEquals("100.0", FDSRenderRecord.formatNumber(100));
		assertEquals("1.5E-7", FDSRenderRecord.formatNumber(1.5e-7));
		assertEquals("2.5E12", FDSRenderRecord.formatNumber(2.5e12));
		// A negative zero is written without its sign.
		assertEquals("0.0", FDSRenderRecord.formatNumber(-0.0));
		// The lowercase name "devc" comes out as &DEVC.
		FDSRenderRecord rec = new FDSRenderRecord("devc");
		rec.setValue("XYZ", new double[] { 1, -0.25, 3 });
		// 373.15 K is expected as 100.0, the same temperature in degrees Celsius.
		rec.setValue("SETPOINT", new UnitDouble(373.15, SI.KELVIN));
		// Set this way, LATCH is left out of the written record.
		rec.setValue("LATCH", false, false);
		rec.setValue("INITIAL_STATE", true);
		// The single quote is doubled inside the quoted string, while the double quotes stay as
		// they are.
		rec.setValue("ID", "It's \"hot\"");
		assertEquals("&DEVC XYZ=1.0,-0.25,3.0, SETPOINT=100.0, INITIAL_STATE=.TRUE., ID='It''s \"hot\"' /", rec.toString());
	}

	@Test
	void keepsRecordOrderAndRecordsNotRead() throws FDSParseException {
		buildModel();
		// Free text before the first record and text after a closing slash are skipped. A slash
		// inside quotes does not end a record, a record may run over lines, and DT_RESTART=2*50.0
		// is not in a form the parser takes in.
		String text = "Comments & notes between records are skipped\n"
			+ "&DUMP NFRAMES=100, DT_RESTART=2*50.0 / comment\n"
			+ "&SURF ID='Bob''s / \"box\"',\n   COLOR='RED' /\n"
			+ "&OBST ID='b2', XB=0,0.1, 0,0.1, 0,0.1, SURF_ID='Bob''s / \"box\"' /\n";
		// Parsed into the already built model, so the new records join the existing ones.
		FDSParseResult result = FDS.newParser(6).parseBuffer(text, d_mod, d_mod);

		Surface bob = d_mod.getSurfaceMgr().get("Bob's / \"box\"");
		assertSame(bob, d_mod.getObstructions().find("b2", Obstruction.class, false).getSurfaces()[0]);
		// COLOR, which this surface does not take in, is kept as a custom SURF property with its
		// quotes.
		assertEquals("'RED'", bob.getCustomFDSProps("SURF").getProps().get("COLOR"));
		assertEquals(1, result.warningReport.getWarnings().size());
		// The record that is not taken in is kept verbatim, without its trailing comment.
		assertEquals("&DUMP NFRAMES=100, DT_RESTART=2*50.0 /", d_mod.getUnprocessedRecords());

		// Keeps only the first token of each line, splitting at a space or a comma.
		List<String> names = lines(write(d_mod)).stream().map(line -> line.split("[ ,]")[0]).toList();
		// The kept DUMP record is written after the VENT records and just before TAIL.
		assertEquals(List.of("&HEAD", "&TIME", "&MESH", "&SURF", "&SURF", "&DEVC", "&CTRL", "&OBST", "&OBST", "&VENT",
			"&DUMP", "&TAIL"), names);
		assertTrue(write(d_mod).contains("&SURF ID='Bob''s / \"box\"', COLOR='RED' /"));
		// A quote left open to the end of the text must fail the parse.
		assertThrows(FDSParseException.class, () -> FDS.newParser(6).parseBuffer("&OBST ID='open /", d_mod, d_mod));
	}
}
