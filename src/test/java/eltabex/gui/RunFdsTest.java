/*
 * Covers running FDS from the application. The tests take in the pre-run checks, a run of the
 * program at stubs/bin/fds through the run monitor with its CSV output read back, the smokeview
 * launch, archiving and restoring results, the cloud job list from a local Python service, and the
 * time-history reader. Fields build shared model pieces before each test: two touching meshes, a
 * fire surface and burner vent, an open vent and a simple propane reaction, which buildCleanModel
 * adds in one undo step. assertFlags compares the set of objects a rule reports with the expected
 * set. Preferences changed through setPref are put back after each test.
 */
package eltabex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eltabex.EltaBex;
import eltabex.ModelTestBase;
import eltabex.PyroPrefs;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.Grid;
import eltabex.domain.GridProcessUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.RefinementZoneUtil;
import eltabex.domain.ResultsArchive;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.HeatTransfer3D;
import eltabex.domain.boundcond.surf.IGeometry;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.AddTask;
import eltabex.geom.Geometry;
import eltabex.gui.actions.ARunFDSValidation;
import eltabex.gui.actions.AspiratorSamplerValidation;
import eltabex.gui.actions.CloudFDSUtil;
import eltabex.gui.actions.DefaultStopTimeValidation;
import eltabex.gui.actions.Domain3DHeatTransferModelValidation;
import eltabex.gui.actions.DomainSealedValidation;
import eltabex.gui.actions.ExposedOverlapValidation;
import eltabex.gui.actions.FdsIoUtil;
import eltabex.gui.actions.FlameConditionValidation;
import eltabex.gui.actions.FuelMolecularWeightValidation;
import eltabex.gui.actions.GeomNamelistValidation;
import eltabex.gui.actions.MPIProcessConflictValidation;
import eltabex.gui.actions.MultipleSimpleReactionValidation;
import eltabex.gui.actions.SimpleChemReactionValidation;
import eltabex.gui.actions.VentCollapseValidation;
import eltabex.gui.fds.ArchiveResultsDlg;
import eltabex.gui.fds.RestoreResultsDlg;
import eltabex.io.TimeHistoryData;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/** Running FDS: the checks before, the run through the FDS stand-in, and its results after. */
class RunFdsTest extends ModelTestBase {
	/**
	 * JUnit creates this directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path d_dir;

	/**
	 * Keeps the first value seen for each key, so several setPref calls on one key still restore
	 * the value from before the test.
	 */
	private final Map<String, String> d_savedPrefs = new HashMap<>();
	private final EltaBex d_app;
	/**
	 * M1 spans x from 0 to 2 and M2 from 2 to 4, each 2 by 2 in y and z, so the two meshes touch
	 * at x = 2.
	 */
	private final Grid d_m1 = grid("M1", 0, 2), d_m2 = grid("M2", 2, 4);
	private final Surface d_fire = new Surface("Fire", Color.RED, null,
		new BurnerSurfDesc(new HeatRelease(new HeatRelease.HRRPUA(SIUS.newud(500, UnitSystem.HEAT_FLUX))), null));
	private final Vent d_open = new Vent("Open", d_mod.getSurfaceMgr().get("OPEN"), new AARectangle(0, 4, 0, 0, 2, 2, false));
	private final Vent d_burner = new Vent("Burner", d_fire, new AARectangle(2, 0, 0.5, 0.5, 1, 1, false));
	private final Reaction d_propane = new Reaction("Propane", Reaction.ReacType.SIMPLE);

	/**
	 * The constructor body runs after the field initializers and sets d_app, which every
	 * validation rule takes.
	 */
	RunFdsTest() {
		EltaBex.initSharedTestInstance();
		d_app = EltaBex.getApp();
	}

	@AfterEach
	void restorePrefs() {
		d_savedPrefs.forEach(PyroPrefs::set);
	}

	private void setPref(String key, String value) {
		d_savedPrefs.putIfAbsent(key, PyroPrefs.getString(key));
		PyroPrefs.set(key, value);
	}

	private static Grid grid(String name, double x0, double x1) {
		// Ten cells per unit of x length, rounded, so a mesh 2 long gets 20 cells, the same as its
		// y and z counts over a length of 2.
		return new Grid(name, new UnitPoint3D(x0, 0, 0, Geometry.LU), new UnitPoint3D(x1, 2, 2, Geometry.LU),
			(int) Math.round(10 * (x1 - x0)), 20, 20);
	}

	private static Surface layered(String name, boolean burnAway, boolean ht3d) {
		// The layer list is empty and the backing is exposed. Only burn-away and the optional 3D
		// heat-transfer setting of 0.1 length units vary.
		return new Surface(name, Color.GRAY, null, new LayeredSurfDesc(IGeometry.DEFAULT, null, null,
			new SurfComposition(SurfComposition.TEMP_RAMP_INTERNAL.getDefault(), new Backing.Exposed(), null, List.of()),
			null, null, burnAway, null, new TempRegulation(null),
			ht3d ? new HeatTransfer3D(SIUS.newud(0.1, UnitSystem.LENGTH)) : null));
	}

	private static Obstruction box(String name, Surface surf, double x0, double x1, boolean geom) {
		// A box from (x0, 0.5, 0.5) to (x1, 1, 1). The geom flag sets the OPT_GEOM option, which
		// the GEOM rules look at.
		Obstruction obst = new Obstruction(name, GeomNodeUtil.newNode(new AABoxGeom(new Point3d(x0, 0.5, 0.5),
			new Point3d(x1, 1, 1))), new Surface[] { surf });
		obst.setOptions(IObstruction.OPT_GEOM, geom);
		return obst;
	}

	private static ExSpec fuel(String name, String formula, Double molWt, Reaction reac) {
		ExSpec spec = new ExSpec(name, ExSpec.TYPE_FORMULA);
		spec.setChemFormula(formula);
		// A null weight leaves the species with only its formula.
		spec.setMolecularWeight(molWt == null ? null : new UnitDouble(molWt, SI.GRAM.divide(SI.MOLE)));
		// Makes the species the fuel of the reaction.
		spec.setReactionForFuel(reac);
		return spec;
	}

	/**
	 * Two touching meshes, an open vent, a burner with its propane reaction, an aspirator and its
	 * sampler, an HT3D block inside the domain, a GEOM block, and 60 s to simulate.
	 */
	private void buildCleanModel() {
		// The aspirator and its sampler are added together, so the aspirator check has nothing to
		// flag in the clean model.
		Aspirator asp = new Aspirator("Asp", new FreePointLoc(new Point3d(1, 1, 1.5), new Vector3d(0, 0, -1)));
		run("Build", undo -> {
			AddTask.add(undo, d_mod.getGridManager(), d_m1, d_m2);
			Surface ht3d = layered("Conducting", false, true);
			AddTask.add(undo, d_mod.getSurfaceMgr(), d_fire, ht3d);
			AddTask.add(undo, d_mod.getObstructions(), d_open, d_burner, box("Core", ht3d, 1, 1.5, false),
				box("Shape", d_mod.getDefaultSurface(), 2.5, 3, true));
			AddTask.add(undo, d_mod.getReactions(), d_propane);
			// Propane is the only active reaction in the clean model.
			d_mod.getReactions().taskSetActiveReaction(undo, d_propane);
			AddTask.add(undo, d_mod.getExSpecList(), fuel("C3H8", "C3H8", 44.1, d_propane));
			AddTask.add(undo, d_mod.getDevices(), asp,
				new AspiratorSampler("Sampler", asp, new FreePointLoc(new Point3d(3, 1, 1.9), new Vector3d(0, 0, -1))));
		});
		// The 60 s stop time keeps DefaultStopTimeValidation quiet; the first test later sets 1 s
		// so that the rule flags it.
		d_mod.getSimParams().getTime().setStopTime(new UnitDouble(60, SI.SECOND));
	}

	private static void assertFlags(ARunFDSValidation rule, IPyroObject... expected) {
		// Compares as sets, so order and repeats in the rule's result do not matter; the rule's
		// description is used as the failure message.
		assertEquals(Set.of(expected), Set.copyOf(rule.validateModel()), rule.getValidationDescription());
	}

	@Test
	void cleanModelPassesAndFireWithoutReactionOrOpenVentIsFlagged() {
		buildCleanModel();
		// The full run check passes with the RUN_FDS origin, so no rule objects to the clean
		// model.
		assertTrue(FdsIoUtil.validateModel(d_app, d_mod, FDSRenderer.RENDER_ORIGIN.RUN_FDS));

		// With no active reaction the burner is flagged, with the open vent disabled both meshes
		// are flagged, and at 1 s the time settings are flagged.
		run("Faults", undo -> d_mod.getReactions().taskSetActiveReactions(undo, List.of()));
		d_open.setEnabled(false);
		d_mod.getSimParams().getTime().setStopTime(new UnitDouble(1, SI.SECOND));
		assertFlags(new FlameConditionValidation(d_app, d_mod), d_burner);
		assertFlags(new DomainSealedValidation(d_app, d_mod), d_m1, d_m2);
		assertFlags(new DefaultStopTimeValidation(d_app, d_mod), d_mod.getSimParams().getTime());
	}

	@Test
	void eachRuleFlagsTheObjectsItLooksFor() {
		buildCleanModel();
		// Spans x from 1.5 to 2.5, so it overlaps both M1 and M2.
		Grid overlap = new Grid("Overlap", new UnitPoint3D(1.5, 0, 0, Geometry.LU),
			new UnitPoint3D(2.5, 1, 1, Geometry.LU), 10, 10, 10);
		// Slit and Narrow differ only in one extent, 0.04 against 0.06, on cells 0.1 wide; only
		// Slit is expected to be flagged.
		Vent slit = new Vent("Slit", d_mod.getDefaultSurface(), new AARectangle(2, 0, 1.0, 1.0, 1.04, 1.5, false));
		Vent narrow = new Vent("Narrow", d_mod.getDefaultSurface(), new AARectangle(2, 0, 1.0, 1.6, 1.06, 1.9, false));
		// Lonely has no sampler, and Orphan samples from a disabled aspirator; the aspirator rule
		// flags both.
		Aspirator lonely = new Aspirator("Lonely", new FreePointLoc(new Point3d(1, 1, 1), new Vector3d(0, 0, -1)));
		Aspirator off = new Aspirator("Off", new FreePointLoc(new Point3d(1, 1, 1), new Vector3d(0, 0, -1)));
		off.setEnabled(false);
		AspiratorSampler orphan = new AspiratorSampler("Orphan", off, new FreePointLoc(new Point3d(1, 1, 1), new Vector3d()));
		Surface ht3d = layered("HT3D", false, true), burning = layered("BurnAway", true, false);
		Obstruction wall = box("Wall", ht3d, 0, 0.5, false), geomHt3d = box("GeomHT3D", ht3d, 3, 3.5, true);
		Obstruction geomBurn = box("GeomBurn", burning, 3, 3.5, true), switched = box("Switched", burning, 3, 3.5, false);
		// Switched has OPT_GEOM on and carries a CTRL_ID as a custom property, which the GEOM
		// control rule flags.
		switched.setOptions(IObstruction.OPT_GEOM, true);
		switched.setCustomFDSProps(new CustomFDSProps(Map.of("CTRL_ID", "Alarm")));
		Reaction methane = new Reaction("Methane", Reaction.ReacType.SIMPLE);
		Reaction noFuel = new Reaction("NoFuel", Reaction.ReacType.SIMPLE);
		// A weight of 30 g/mol disagrees with the CH4 formula, so the weight rule flags this
		// species.
		ExSpec wrongWt = fuel("CH4", "CH4", 30.0, methane);
		// A custom MESH property puts M2 on MPI process 0. The conflict rule is expected to flag
		// it only for the MPI run origin with the per-core rule.
		d_m2.setCustomFDSProps("MESH", new CustomFDSProps(Map.of("MPI_PROCESS", "0")));
		run("Faults", undo -> {
			AddTask.add(undo, d_mod.getGridManager(), overlap);
			AddTask.add(undo, d_mod.getSurfaceMgr(), ht3d, burning);
			AddTask.add(undo, d_mod.getObstructions(), slit, narrow, wall, geomHt3d, geomBurn, switched);
			AddTask.add(undo, d_mod.getDevices(), lonely, off, orphan);
			AddTask.add(undo, d_mod.getReactions(), methane, noFuel);
			// Three simple reactions are active, and the multiple-reaction rule flags all of them.
			// No species names NoFuel as its reaction, so the simple-chemistry rule flags it.
			d_mod.getReactions().taskSetActiveReactions(undo, List.of(d_propane, methane, noFuel));
			AddTask.add(undo, d_mod.getExSpecList(), wrongWt);
		});

		// The refinement is computed here with an empty progress callback and handed to the rule;
		// M1 and M2 are flagged together with Overlap.
		assertFlags(new ExposedOverlapValidation(d_app, d_mod, RefinementZoneUtil.refineMeshesNoInterrupt(d_mod, w -> {
		})), d_m1, d_m2, overlap);
		assertFlags(new VentCollapseValidation(d_app, d_mod), slit);
		assertFlags(new AspiratorSamplerValidation(d_app, d_mod), lonely, orphan);
		// Wall reaches x = 0, the edge of the domain. Core from the clean model lies inside the
		// domain and is not flagged.
		assertFlags(new Domain3DHeatTransferModelValidation(d_app, d_mod), wall);
		GeomNamelistValidation geom = new GeomNamelistValidation(d_app, d_mod);
		assertFlags(new GeomNamelistValidation.GeomControlValidation(geom, d_app, d_mod), switched);
		assertFlags(new GeomNamelistValidation.GeomHt3dValidation(geom, d_app, d_mod), geomHt3d);
		// Switched also burns away, so it appears under both the control rule and the burn-away
		// rule.
		assertFlags(new GeomNamelistValidation.GeomBurnAwayValidation(geom, d_app, d_mod), geomBurn, switched);
		assertFlags(new FuelMolecularWeightValidation(d_app, d_mod), wrongWt);
		assertFlags(new SimpleChemReactionValidation(d_app, d_mod), noFuel);
		assertFlags(new MultipleSimpleReactionValidation(d_app, d_mod), d_propane, methane, noFuel);
		FDSRenderProps props = d_app.getFDSRenderProps();
		// The render properties belong to the application, so the rule is set back to PER_MESH in
		// finally for the tests that follow.
		props.setMPIProcessRule(GridProcessUtil.PROC_COUNT.PER_CORE);
		try {
			assertFlags(new MPIProcessConflictValidation(d_app, d_mod, FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI), d_m2);
			// With the plain RUN_FDS origin nothing is flagged.
			assertFlags(new MPIProcessConflictValidation(d_app, d_mod, FDSRenderer.RENDER_ORIGIN.RUN_FDS));
		} finally {
			props.setMPIProcessRule(GridProcessUtil.PROC_COUNT.PER_MESH);
		}
	}

	@Test
	void runsTheFdsStandInAndPlotsItsResults() throws Exception {
		// Points the application at the executables under stubs/bin, and setPref records the old
		// paths for restoring.
		setPref(PyroPrefs.FDS_PATH, new File("stubs/bin/fds").getAbsolutePath());
		setPref(PyroPrefs.SMOKEVIEW_PATH, new File("stubs/bin/smokeview").getAbsolutePath());
		GasPointMeasurer tc = new GasPointMeasurer("TC", Quantity.TEMPERATURE,
			new FreePointLoc(new Point3d(1, 1, 1), new Vector3d(0, 0, -1)));
		// TC's alarm feeds a 5 s delay, which feeds Alarm's input, so the run's control output has
		// a column named Alarm.
		ControlBridge alarm = new ControlBridge("Alarm", ControlBridge.Kind.ACTIVATION);
		TimeDelayCtrl delay = new TimeDelayCtrl(SIUS.newud(5, UnitSystem.TIME));
		alarm.add(delay);
		delay.getInputPin().connect(tc.getMsrInfo(0).getAlarmPin());
		alarm.getInputPin().connect(delay.getOutputPins().get(0));
		run("Build", undo -> {
			AddTask.add(undo, d_mod.getGridManager(), d_m1);
			AddTask.add(undo, d_mod.getDevices(), tc);
			AddTask.add(undo, d_mod.getControls(), alarm);
		});
		d_mod.getSimParams().getTime().setStopTime(new UnitDouble(20, SI.SECOND));
		// case/case.fds in the temporary directory; mkdirs must create the case folder and returns
		// false if it already exists.
		File input = d_dir.resolve("case").resolve("case.fds").toFile();
		assertTrue(input.getParentFile().mkdirs());
		FDSRenderer writer = FDS.newRenderer(d_mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.RUN_FDS);
		// CHID "case" names the output files that FdsIoUtil.getFDSFiles looks up.
		writer.getProps().setChid("case");
		writer.renderFile(input);

		FDSRunMonitor monitor = new FDSRunMonitor("case", input.getPath());
		try {
			// run returns a future whose result must be 0, waited for at most 60 s.
			assertEquals(0, monitor.run(d_mod.getSimParams().getOpenMp(), 0).get(60, TimeUnit.SECONDS));
		} finally {
			// dispose runs on the event thread even when the run fails.
			SwingUtilities.invokeAndWait(monitor::dispose);
		}
		// Every file listed for the input must exist after the run.
		File[] files = FdsIoUtil.getFDSFiles(input);
		for (File f : files)
			assertTrue(f.isFile(), f.getName());
		TimeHistoryData devc = new TimeHistoryData(files[FdsIoUtil.FDSFILE_DEVC]);
		// Column 0 is time. TC's unit is C, and the last time equals the 20 s stop time.
		assertEquals(List.of("Time", "TC"), List.of(devc.getName(0), devc.getName(1)));
		assertEquals("C", devc.getUnit(1));
		assertEquals(20.0, devc.getValues(0)[devc.getValues(0).length - 1]);
		assertEquals("Alarm", new TimeHistoryData(files[FdsIoUtil.FDSFILE_CTRL]).getName(1));

		TimeHistoryPlotDlg plot = new TimeHistoryPlotDlg(null, new TimeHistoryData(files[FdsIoUtil.FDSFILE_HRR]));
		// The image takes the content pane's current size, which must be positive because
		// BufferedImage rejects a zero width or height.
		BufferedImage img = new BufferedImage(plot.getContentPane().getWidth(), plot.getContentPane().getHeight(),
			BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			plot.getContentPane().paint(img.createGraphics());
			plot.dispose();
		});
		// Counts strongly red pixels, those with red above 200 and green and blue below 100. More
		// than 100 of them shows the HRR curve was drawn.
		int red = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) {
				Color c = new Color(img.getRGB(x, y));
				if (c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100)
					red++;
			}
		assertTrue(red > 100, "the HRR is drawn in red: " + red + " pixels");

		// Launches smokeview on the .smv file; the program under stubs/bin is expected to write
		// viewers.log beside the input.
		FDSRunMonitor.showResults(FDSRunMonitor.ResultsApp.SMOKEVIEW, null, files[FdsIoUtil.FDSFILE_SMOKEVIEW]);
		File log = new File(input.getParentFile(), "viewers.log");
		// Polls up to 100 times at 50 ms, about 5 s, because the viewer runs in another process.
		for (int wait = 0; wait < 100 && !log.exists(); wait++)
			Thread.sleep(50);
		assertEquals(List.of("smokeview " + files[FdsIoUtil.FDSFILE_SMOKEVIEW].getAbsolutePath()),
			Files.readAllLines(log.toPath()));
	}

	@Test
	void archivesResultsAndRestoresThem() throws IOException {
		// A results folder with a CSV at the top and a .smv in a subfolder, so the test can check
		// that nesting survives.
		File results = d_dir.resolve("case").toFile();
		Files.createDirectories(results.toPath().resolve("sub"));
		Files.writeString(results.toPath().resolve("case_hrr.csv"), "s,kW\nTime,HRR\n");
		Files.writeString(results.toPath().resolve("sub/case.smv"), "CHID\n case\n");

		ArchiveResultsDlg archive = new ArchiveResultsDlg(null);
		archive.setName("case_results_1");
		// Archives with the dialog's default method and options into d_dir under the name
		// case_results_1.
		archive.getMethod().archive(results, d_dir.toFile(), archive.getName(), archive.getRetainCurrentResults(),
			archive.getOptions());
		// Recorded in the model's results archive, so the restore dialog can list it.
		d_mod.getResultsArchive().addArchive(new ResultsArchive.Record(archive.getName(), archive.getMethod(), 0));
		archive.dispose();
		Files.delete(results.toPath().resolve("case_hrr.csv"));

		RestoreResultsDlg restore = new RestoreResultsDlg(null);
		restore.setDefaultDestination(results);
		restore.load(d_mod.getResultsArchive().getActiveArchives(d_dir.toFile()));
		ResultsArchive.Record rec = restore.getSelectedRecord();
		assertEquals("case_results_1", rec.name);
		File restored = d_dir.resolve("restored").toFile();
		// Restores into a new folder. The last assertion expects the archive to remain afterwards.
		rec.method.restore(d_dir.toFile(), rec.name, restored, restore.getRetainArchive());
		restore.dispose();
		assertEquals("s,kW\nTime,HRR\n", Files.readString(restored.toPath().resolve("case_hrr.csv")));
		assertEquals("CHID\n case\n", Files.readString(restored.toPath().resolve("sub/case.smv")));
		assertTrue(rec.method.exists(d_dir.toFile(), rec.name), "the archive is kept");
	}

	@Test
	void readsTheCloudJobListFromTheService() throws Exception {
		// The loopback address keeps the service on this machine.
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		// Starts a Python service given the host and the one key it accepts; python3 must be on
		// the path.
		Process server = new ProcessBuilder("python3", "stubs/cloud/server.py", host, "key-1").start();
		try {
			// The service's first output line is its URL, so reading it also waits for startup.
			// null means the process ended first.
			String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			assertNotNull(url, "the service started");
			setPref(PyroPrefs.CLOUD_FDS_URL, url);
			JSONArray sims = CloudFDSUtil.getSimsList("key-1");
			List<CloudFDSJobsDlg.CloudFDSJob> jobs = new ArrayList<>();
			for (Object sim : sims) {
				JSONObject obj = (JSONObject) sim;
				// json-simple reads whole numbers as Long, hence the casts; getStatusFromCode
				// turns each status code into an FDS_FEA_STATUS.
				jobs.add(new CloudFDSJobsDlg.CloudFDSJob((String) obj.get("folder"), (Long) obj.get("id"),
					CloudFDSUtil.getStatusFromCode((Long) obj.get("status"))));
			}
			assertEquals(new CloudFDSJobsDlg.CloudFDSJob("office_fire", 101, CloudFDSUtil.FDS_FEA_STATUS.COMPLETED),
				jobs.get(0));
			assertEquals(List.of(CloudFDSUtil.FDS_FEA_STATUS.RUNNING, CloudFDSUtil.FDS_FEA_STATUS.QUEUED),
				List.of(jobs.get(1).status(), jobs.get(2).status()));
			// The jobs dialog is built from the list and disposed at once, without being shown.
			new CloudFDSJobsDlg(null, new ArrayList<>(jobs)).dispose();
			// A wrong key gets HTTP 401 from the service, which surfaces as an HttpException whose
			// message holds the code.
			CloudFDSUtil.HttpException refused = assertThrows(CloudFDSUtil.HttpException.class,
				() -> CloudFDSUtil.getSimsList("wrong"));
			assertTrue(refused.getMessage().contains("401"), refused.getMessage());
		} finally {
			// Stops the service and waits up to 10 s for it to end, whether or not the test
			// failed.
			server.destroy();
			server.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void fuelWeightsAgreeWithFormulasOfAnyCase() {
		List<ExSpec> fuels = new ArrayList<>();
		// Each of these predefined species keeps its own formula and weight, and all are expected
		// to pass the weight rule.
		for (String name : List.of("CHLORINE", "CARBON MONOXIDE", "HYDROGEN BROMIDE", "SOOT", "TOLUENE",
			"SULFUR HEXAFLUORIDE", "ARGON", "HELIUM")) {
			ExSpec predef = ExSpecList.PREDEFINED.get(name);
			fuels.add(fuel(name, predef.getChemFormula(), predef.getMolecularWeight().get(SI.GRAM.divide(SI.MOLE)),
				d_propane));
		}
		// TooLight's 43 disagrees with C3H8. Unknown has an unknown formula and no weight. Given
		// has a weight for an unknown formula and ByFormula a formula without a weight; these last
		// two are accepted.
		ExSpec tooLight = fuel("TooLight", "C3H8", 43.0, d_propane), unknown = fuel("Unknown", "Xy2", null, d_propane);
		fuels.addAll(List.of(tooLight, unknown, fuel("Given", "Xy2", 50.0, d_propane), fuel("ByFormula", "C2H5OH",
			null, d_propane)));
		run("Fuels", undo -> {
			AddTask.add(undo, d_mod.getReactions(), d_propane);
			d_mod.getReactions().taskSetActiveReaction(undo, d_propane);
			AddTask.add(undo, d_mod.getExSpecList(), fuels.toArray(new ExSpec[0]));
		});
		assertFlags(new FuelMolecularWeightValidation(d_app, d_mod), tooLight, unknown);
	}

	@Test
	void okSelectsTheFlaggedObjectsAndStopsWhileIgnoreRuns() throws Exception {
		buildCleanModel();
		ARunFDSValidation rule = new VentCollapseValidation(d_app, d_mod);
		Collection<IPyroObject> flagged = List.of(d_burner);
		// The response for CANCEL completes with true and lets the run go on; 0 and OK complete
		// with false.
		assertTrue(rule.getResponse(guiDialog.CANCEL, flagged).get());
		assertFalse(rule.getResponse(0, flagged).get());
		assertFalse(rule.getResponse(guiDialog.OK, flagged).get());
		// The empty invokeAndWait waits until the event-thread work queued by the OK response, the
		// selection, has run.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(List.of(d_burner), List.copyOf(d_mod.getSelectionModel().getSelection()));
	}

	@Test
	void readsQuotedNamesAndMissingValues() throws IOException {
		Path csv = d_dir.resolve("x_devc.csv");
		// The first row holds units and the second holds quoted names. The third unit is empty,
		// and empty cells are missing values.
		Files.writeString(csv, "s,C,\n\"Time\",\"TC 1\",\"Flow\"\n0.0,20.5,\n1.0,,3\n");
		TimeHistoryData data = new TimeHistoryData(csv.toFile());
		assertEquals(List.of("TC 1", "Flow", ""), List.of(data.getName(1), data.getName(2), data.getUnit(2)));
		// Empty cells read as NaN, and assertArrayEquals for doubles treats NaN as equal to NaN.
		assertArrayEquals(new double[] { 20.5, Double.NaN }, data.getValues(1));
		assertArrayEquals(new double[] { Double.NaN, 3 }, data.getValues(2));
		// A file with a unit row but no name row is refused with an IOException.
		Files.writeString(csv, "s,C\n");
		assertThrows(IOException.class, () -> new TimeHistoryData(csv.toFile()));
	}
}
